/*
 * Tests KafkaTransport against a real broker that is started once for the class on the loopback
 * address, with two single-partition topics, "orders" and "events", created before any test runs.
 * The record helper builds the message shape the transport publishes: the topic goes in the
 * header, and key and value go in the body as byte arrays. The open helper creates a transport
 * through KafkaTransportTemplate, checks that it is available and gives it a messaging context.
 * One test publishes and reads back records directly. The other wires the same transport into
 * KafkaBrokerMonitorDefinitionProvider and checks that a monitor records a published record.
 */
package com.hcl.products.test.it.kafka;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.NewTopic;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.hcl.products.test.it.kafka.nls.GHMessages;
import com.hcl.products.test.it.kafka.recording.KafkaBrokerMonitorDefinitionProvider;
import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.IMonitorDefinition;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;

/** The transport against a real broker on 127.0.0.1. */
class KafkaTransportBrokerTest {

    private static KafkaBroker broker;

    @BeforeAll
    static void startBroker() throws Exception {
        broker = new KafkaBroker();
        try (Admin admin = Admin.create(Map.of("bootstrap.servers", "127.0.0.1:" + broker.port))) {
            // One partition and one replica each, because a single broker can hold no more
            // replicas. The single partition is what lets the first test expect PartitionId 0 and
            // offsets in publish order. all().get() blocks until both topics exist, so no test
            // races their creation.
            admin.createTopics(List.of(new NewTopic("orders", 1, (short) 1), new NewTopic("events", 1, (short) 1))).all().get();
        }
    }

    @AfterAll
    static void stopBroker() {
        // Runs after every test, so the broker outlives each transport the tests open.
        broker.close();
    }

    /**
     * Both byte arrays use the platform default charset, the same one the assertions use, so
     * comparisons match.
     */
    static A3Message record(String topic, String key, String value) {
        DefaultMessage header = new DefaultMessage();
        header.add("Topic", topic);
        DefaultMessage body = new DefaultMessage();
        body.add(new MessageField("key", key.getBytes(), NativeTypes.BYTE_ARRAY.getType()));
        body.add(new MessageField("value", value.getBytes(), NativeTypes.BYTE_ARRAY.getType()));
        return new A3Message(header, body);
    }

    /**
     * Publishing and receiving in the tests only happen on a transport that went through this: it
     * is checked for availability and given a MESSAGING context first.
     */
    private static KafkaTransport open(Config config) throws Exception {
        KafkaTransport transport = (KafkaTransport) new KafkaTransportTemplate().create(config);
        assertTrue(transport.isAvailable());
        transport.createTransportContext(TransportContext.Mode.MESSAGING);
        return transport;
    }

    @Test
    void publishesAndReceivesKeyedRecordsInSimpleMode() throws Exception {
        Config config = new SimpleXMLConfig();
        config.set("Host", "127.0.0.1");
        config.set("Port", String.valueOf(broker.port));
        config.set("ClientId", "test");
        StringBuilder errors = new StringBuilder();
        // A separate transport built from the same config is used only for this connection check;
        // its error text becomes the assertion message.
        assertTrue(new KafkaTransportTemplate().create(config).testTransport(errors), errors.toString());

        KafkaTransport transport = open(config);
        transport.publish(null, record("orders", "k1", "first"), KafkaFormatter.INSTANCE, null);
        transport.publish(null, record("orders", "k2", "second"), KafkaFormatter.INSTANCE, null);
        Config subscription = new SimpleXMLConfig();
        subscription.set("Topic", "orders");
        // Earliest lets the subscription read records published before it subscribed; otherwise
        // the consumer could start past them and wait out the 30 seconds.
        subscription.set("auto.offset.reset", "earliest");
        for (int i = 0; i < 2; i++) {
            A3Message received = transport.receive(null, subscription, KafkaFormatter.INSTANCE, new Wait(30_000));
            // With one partition the order is kept: for i=0 the expected record is offset 0, key
            // "k1", value "first"; for i=1 it is offset 1, key "k2", value "second". The offset is
            // compared as a long.
            assertEquals((long) i, received.getHeader().getChildValue("Offset"));
            assertEquals(0, received.getHeader().getChildValue("PartitionId"));
            assertArrayEquals(("k" + (i + 1)).getBytes(), (byte[]) received.getBody().getChildValue("key"));
            assertArrayEquals((i == 0 ? "first" : "second").getBytes(), (byte[]) received.getBody().getChildValue("value"));
        }
        // "nowhere" was never created, so publishing to it must throw. The message must name the
        // missing topic in brackets after the KafkaTopic_IsNotAvailable text.
        GHException unknown = assertThrows(GHException.class,
                () -> transport.publish(null, record("nowhere", "k", "v"), KafkaFormatter.INSTANCE, null));
        assertTrue(unknown.getMessage().contains(GHMessages.KafkaTopic_IsNotAvailable + " [nowhere]"));
        transport.delete();
    }

    @Test
    void recordsAPublishInAdvancedMode() throws Exception {
        // advanced mode leaves the stub mode unset: recording consumes from the broker
        Config config = new SimpleXMLConfig();
        // Advanced mode is chosen by giving producer and consumer URIs that carry the topic and
        // broker list, instead of Host and Port.
        config.set("ProducerURI", "kafka:events?brokers=127.0.0.1:" + broker.port);
        config.set("ConsumerURI", "kafka:events?brokers=127.0.0.1:" + broker.port);
        KafkaTransport transport = open(config);
        Project project = new Project();
        // Maps the transport id "broker" to "kafka_transport" in the application model; the
        // component's first test endpoint refers to that id.
        project.getApplicationModel().put("broker", "kafka_transport");
        InfrastructureComponentDefinition component = new InfrastructureComponentDefinition();
        component.getProperties().getTestEndpointSetter(0).setTransportID("broker");
        component.getRecordingSettings().set("Topic", "events");
        component.getRecordingSettings().set("auto.offset.reset", "earliest");
        KafkaBrokerMonitorDefinitionProvider provider = new KafkaBrokerMonitorDefinitionProvider();
        // The lambda resolves any transport id to the transport opened above.
        assertTrue(provider.canProvideMonitorDefinition(project, component, id -> transport));

        IMonitorDefinition monitor = provider.getMonitorDetails(component, project, id -> transport, () -> "token");
        BlockingQueue<UnmaskedMonitorEvent> events = new LinkedBlockingQueue<>();
        // The listener queues every event it gets; the monitor is started before the publish so
        // the record is there to be consumed.
        monitor.start("m1", (controller, monitorId, event) -> events.add(event), () -> "token");
        transport.publish(null, record("events", "id", "recorded"), KafkaFormatter.INSTANCE, null);
        // poll returns null if nothing arrives within 30 seconds, and the test then fails on the
        // next line.
        UnmaskedMonitorEvent event = events.poll(30, TimeUnit.SECONDS);
        assertArrayEquals("recorded".getBytes(), (byte[]) event.getMessage().getBody().getChildValue("value"));
        assertEquals("Kafka message on topic events", event.getDescription());
        // The monitor is stopped before the transport it consumes through is deleted.
        monitor.stop("m1");
        transport.delete();
    }
}
