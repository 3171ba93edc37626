/*
 * Runs one Kafka transport through its main uses against a local broker, then a second, stubbing
 * transport behind a proxy. main takes the transport template and the GUI factory from the
 * plug-in's extensions. It starts a KafkaBroker and a RoutingProxy that forwards to the broker's
 * proxiedPort. One transport publishes, receives, feeds a recording monitor and supplies the host
 * and port for observe(); it is deleted before the proxy-mode transport is made. The proxy's
 * routing rule then sends a plain KafkaProducer's produce request to the stub server, whose
 * listener queues it, and the configuration pane is shown last.
 */
package com.hcl.products.suite.examples.kafka;

import com.hcl.products.test.it.kafka.KafkaFormatter;
import com.hcl.products.test.it.kafka.KafkaPlugin;
import com.hcl.products.test.it.kafka.KafkaProxyRoutingRuleContributor;
import com.hcl.products.test.it.kafka.StubbingType;
import com.hcl.products.test.it.kafka.observation.KafkaDetailsRendererFactory;
import com.hcl.products.test.it.kafka.observation.KafkaDynamicFormatter;
import com.hcl.products.test.it.kafka.observation.KafkaObservationConstants;
import com.hcl.products.test.it.kafka.observation.KafkaObservationModeller;
import com.hcl.products.test.it.kafka.recording.KafkaBrokerMonitorDefinitionProvider;
import com.ibm.rational.rit.observation.model.ObservationResource;
import com.ibm.rational.rit.observation.model.ObservationResourceInvocation;
import com.ibm.rational.rit.observation.ui.summary.ObservationResourceRenderer;
import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.IMonitorDefinition;
import com.talnoro.tags.TagSupport;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.serialization.StringSerializer;

/**
 * The desktop tester's part for the Kafka transport (017), against a real broker it starts on
 * 127.0.0.1: configures a transport in simple mode, tests it, publishes two keyed records and
 * receives them, records a publish through the recorder, is refused an unknown topic, models the
 * broker and its two topics as observed traffic (resource, operations, rendered details), then stubs the
 * topic through a routing proxy (a Kafka producer's produce request reaches the stub server and its
 * listener), and shows the transport configuration pane for a few seconds (an argument names a PNG
 * file the window is painted to).
 */
public class KafkaExample {

    public static void main(String[] args) throws Exception {
        KafkaPlugin plugin = new KafkaPlugin();
        TransportTemplate template = null;
        A3GUIFactory guiFactory = null;
        // Each extension's instance is checked by type; if the plug-in offers no template or GUI
        // factory, the variable stays null and the first call on it throws NullPointerException.
        for (A3Extension extension : plugin.getExtensions()) {
            Object instance = plugin.getInstance(extension.getID());
            if (instance instanceof TransportTemplate) {
                template = (TransportTemplate) instance;
            } else if (instance instanceof A3GUIFactory) {
                guiFactory = (A3GUIFactory) instance;
            }
        }
        // The port is picked before the broker exists because both the broker and the proxy take
        // it; the proxy listens on it and forwards to broker.proxiedPort.
        int proxyPort = KafkaBroker.freePort();
        // try-with-resources closes admin, proxy and broker in that order, the reverse of opening,
        // even when a step below throws.
        try (KafkaBroker broker = new KafkaBroker(proxyPort);
                RoutingProxy proxy = new RoutingProxy(proxyPort, "127.0.0.1:" + broker.port, broker.proxiedPort);
                Admin admin = Admin.create(Map.<String, Object>of("bootstrap.servers", "127.0.0.1:" + broker.port))) {
            // Both topics get one partition and replication factor 1; all().get() blocks until
            // both exist, so the publishes below never race topic creation.
            admin.createTopics(List.of(new NewTopic("orders", 1, (short) 1), new NewTopic("audit", 1, (short) 1))).all().get();
            System.out.println("broker on 127.0.0.1:" + broker.port);

            Config config = new SimpleXMLConfig();
            config.set("Host", "127.0.0.1");
            config.set("Port", String.valueOf(broker.port));
            config.set("ClientId", "example");
            Transport transport = template.create(config);
            System.out.println("transport: " + transport.getDescription());
            StringBuilder errors = new StringBuilder();
            // testTransport returns its verdict and appends any error text to the builder, printed
            // beside it.
            System.out.println("testTransport: " + transport.testTransport(errors) + " " + errors);
            transport.isAvailable();
            transport.createTransportContext(TransportContext.Mode.MESSAGING);
            // The record helper puts the topic in the header and the key and value as bytes in the
            // body; KafkaFormatter turns that message into the record sent.
            transport.publish(null, record("orders", "k1", "first order"), KafkaFormatter.INSTANCE, null);
            transport.publish(null, record("orders", "k2", "second order"), KafkaFormatter.INSTANCE, null);
            Config subscription = new SimpleXMLConfig();
            subscription.set("Topic", "orders");
            // Kafka's default reset is "latest", which would skip the two records published before
            // this subscription; "earliest" lets both be read.
            subscription.set("auto.offset.reset", "earliest");
            // Two receives for the two published records; each waits no longer than the given Wait
            // of 30_000.
            for (int i = 0; i < 2; i++) {
                A3Message received = transport.receive(null, subscription, KafkaFormatter.INSTANCE, new Wait(30_000));
                System.out.println("received: offset " + received.getHeader().getChildValue("Offset") + ", partition "
                        + received.getHeader().getChildValue("PartitionId") + ", key " + text(received, "key") + ", value " + text(received, "value"));
            }
            try {
                // "nowhere" was never created, so this publish is expected to fail with
                // GHException; any other exception type propagates out of main.
                transport.publish(null, record("nowhere", "k", "lost"), KafkaFormatter.INSTANCE, null);
            } catch (GHException e) {
                System.out.println("unknown topic refused: " + e.getMessage());
            }

            Project project = new Project();
            project.getApplicationModel().put("broker", "kafka_transport");
            InfrastructureComponentDefinition component = new InfrastructureComponentDefinition();
            component.getProperties().getTestEndpointSetter(0).setTransportID("broker");
            component.getRecordingSettings().set("Topic", "audit");
            component.getRecordingSettings().set("auto.offset.reset", "earliest");
            // The transport lookup passed in returns this one transport for any id, so the monitor
            // records through the transport already tested above.
            IMonitorDefinition monitor = new KafkaBrokerMonitorDefinitionProvider().getMonitorDetails(component, project, id -> transport, () -> null);
            BlockingQueue<UnmaskedMonitorEvent> events = new LinkedBlockingQueue<>();
            // The listener queues every event; the monitor is started and later stopped under the
            // same key, "recording".
            monitor.start("recording", (controller, id, event) -> events.add(event), () -> null);
            transport.publish(null, record("audit", "k3", "audited order"), KafkaFormatter.INSTANCE, null);
            // poll returns null after 60 seconds without an event, and the next line would then
            // throw NullPointerException.
            UnmaskedMonitorEvent event = events.poll(60, TimeUnit.SECONDS);
            System.out.println("recorded: " + event.getDescription() + ", value " + text(event.getMessage(), "value"));
            monitor.stop("recording");
            // observe reads only Host and Port from config; the transport is deleted only after it
            // returns.
            observe(config);
            transport.delete();

            Config stubConfig = new SimpleXMLConfig();
            // copyTo carries Host, Port and ClientId over, so the stubbing transport targets the
            // same broker with proxy settings added.
            config.copyTo(stubConfig);
            stubConfig.set("ProxyHost", "127.0.0.1");
            stubConfig.set("ProxyPort", String.valueOf(proxyPort));
            stubConfig.set("StubMode", StubbingType.PROXY);
            Transport stubbing = template.create(stubConfig);
            Config stubbed = new SimpleXMLConfig();
            stubbed.set("Topic", "orders");
            BlockingQueue<A3Message> requests = new LinkedBlockingQueue<>();
            stubbing.addRequestMessageListener(null, e -> requests.add(e.getMessage()), stubbed, KafkaFormatter.INSTANCE);
            // The bind address is set before the contributor is made and asked for its condition
            // and activity, so any code reading the property during those calls sees 127.0.0.1.
            System.setProperty("com.ibm.rational.rit.icon.server.bindaddress", "127.0.0.1");
            KafkaProxyRoutingRuleContributor contributor = new KafkaProxyRoutingRuleContributor();
            // From now on, any request that matches the condition goes to the activity's host and
            // port; others still go to the broker.
            proxy.route(contributor.getCondition(stubbing, stubbed), contributor.getActivity(stubbing));
            // The producer bootstraps through the proxy port. acks=1 makes the produce request
            // expect a response, which the proxy then relays. Kafka refuses idempotence with acks
            // other than "all", so idempotence is turned off.
            try (KafkaProducer<String, String> producer = new KafkaProducer<>(Map.<String, Object>of("bootstrap.servers",
                    "127.0.0.1:" + proxyPort, "enable.idempotence", "false", "acks", "1"), new StringSerializer(), new StringSerializer())) {
                // The answer comes back through the proxy from whichever server took the produce
                // request; the get gives up after 30 seconds.
                RecordMetadata answer = producer.send(new ProducerRecord<>("orders", "k4", "stubbed order")).get(30, TimeUnit.SECONDS);
                System.out.println("producer's send answered: topic " + answer.topic() + ", offset " + answer.offset());
            }
            // A null here, after 10 seconds without a request, makes the print below throw
            // NullPointerException.
            A3Message request = requests.poll(10, TimeUnit.SECONDS);
            System.out.println("stub listener got: topic " + request.getHeader().getChildValue("Topic") + ", key "
                    + text(request, "key") + ", value " + text(request, "value"));
            stubbing.delete();

            A3GUIPane pane = guiFactory.getTransportConfigPane(new TagSupport());
            // Restoring from stubConfig makes the pane show the proxy host, port and stub mode
            // along with the broker settings.
            pane.restoreState(stubConfig);
            show(pane, args.length > 0 ? new File(args[0]) : null);
        }
    }

    /**
     * The host's observation of the transport's broker: the traffic seen on it (the two topics published
     * to) as an observed resource, rendered for the summary and modelled as a resource with an operation
     * per topic.
     */
    private static void observe(Config config) {
        // Map.of rejects null values, so a config without Host or Port makes this constructor call
        // throw NullPointerException.
        ObservationResource observed = new ObservationResource(Map.of(KafkaObservationConstants.PROPERTY_HOST, config.getString("Host"),
                KafkaObservationConstants.PROPERTY_PORT, config.getString("Port"), KafkaObservationConstants.PROPERTY_TYPE, "kafka"));
        for (String topic : new String[] { "orders", "audit" }) {
            // One invocation per published topic, each keyed by the topic property; the resource
            // then stands for the broker seen carrying both topics.
            observed.getInvocations().add(new ObservationResourceInvocation(Map.of(KafkaObservationConstants.PROPERTY_TOPIC, topic), true));
        }
        KafkaDetailsRendererFactory renderers = new KafkaDetailsRendererFactory();
        // The renderer is used only if the factory accepts this resource; otherwise nothing is
        // printed for it.
        if (renderers.canWorkWithResource(observed)) {
            ObservationResourceRenderer renderer = renderers.getRenderer();
            System.out.println("observed: " + renderer.getDescriptionForResource(observed));
            for (ObservationResourceInvocation invocation : observed.getInvocations().elementSet()) {
                System.out.println("observed: " + renderer.getDescriptionForInvocation(observed, invocation));
            }
        }
        KafkaObservationModeller modeller = new KafkaObservationModeller();
        if (modeller.canWorkWithResource(observed)) {
            // build must run first: getResources and getOperations below read what it produced
            // under the name "observed traffic".
            modeller.build(observed, "observed traffic");
            modeller.getResources().values().forEach(resource -> System.out.println("modelled " + modeller.getInfrastructureType(observed) + ": "
                    + resource.name + " (Host " + resource.config.getString("Host") + ", Port " + resource.config.getString("Port") + ")"));
            for (MessagingOperationDefinition operation : modeller.getOperations().values()) {
                // Each operation's first stub endpoint carries the topic in its header config and
                // the formatter id used to stub it.
                MEPProperties.EndpointGetter stub = operation.getProperties().getStubEndpointGetter(0);
                System.out.println("modelled operation: topic " + stub.getHeaderConfig().getString("Topic") + ", formatter " + stub.getFormatterID());
            }
        }
        KafkaDynamicFormatter formatter = new KafkaDynamicFormatter();
        System.out.println("observed messages formatted by " + formatter.getDescription() + " (" + formatter.getID() + ")");
    }

    /** A record to publish: the topic in the header, key and value (bytes) in the body. */
    private static A3Message record(String topic, String key, String value) {
        DefaultMessage header = new DefaultMessage();
        header.add("Topic", topic);
        DefaultMessage body = new DefaultMessage();
        // getBytes uses the platform charset, as text() does when decoding, so these ASCII keys
        // and values read back unchanged.
        body.add(new MessageField("key", key.getBytes(), NativeTypes.BYTE_ARRAY.getType()));
        body.add(new MessageField("value", value.getBytes(), NativeTypes.BYTE_ARRAY.getType()));
        return new A3Message(header, body);
    }

    private static String text(A3Message message, String field) {
        // An absent field gives null; a present one is assumed to hold a byte array, and any other
        // value type throws ClassCastException.
        Object bytes = message.getBody().getChildValue(field);
        return bytes == null ? null : new String((byte[]) bytes);
    }

    private static void show(A3GUIPane pane, File png) throws Exception {
        JFrame frame = new JFrame("Kafka transport");
        // The frame is built and shown on the event thread; invokeAndWait returns only once it is
        // visible.
        SwingUtilities.invokeAndWait(() -> {
            frame.setContentPane(pane.getComponent());
            frame.setSize(620, 560);
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.setVisible(true);
        });
        // The pause on the calling thread keeps the window up three seconds before it is painted
        // and disposed.
        Thread.sleep(3000);
        SwingUtilities.invokeAndWait(() -> {
            if (png != null) {
                // The image takes the frame's current size, so the PNG captures the whole window,
                // borders included.
                BufferedImage image = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_RGB);
                frame.paint(image.getGraphics());
                try {
                    ImageIO.write(image, "png", png);
                } catch (java.io.IOException e) {
                    // A Runnable cannot throw IOException, so it is wrapped; invokeAndWait
                    // rethrows it as InvocationTargetException, and dispose is then skipped.
                    throw new java.io.UncheckedIOException(e);
                }
                System.out.println("window painted to " + png);
            }
            frame.dispose();
        });
    }
}
