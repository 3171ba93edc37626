/*
 * Builds Kafka produce requests as wire frames with the Kafka client's own message classes and
 * feeds them to the product's Kafka code: the v9 and pre-v9 response builders, the A3 message
 * builder, a proxy-mode stub server reached over a real socket, and the broker monitor's recording
 * source. produceFrame and topicData make the frames, answeredTopic decodes the topic from a stub
 * answer, and proxyModeTransport builds the transport the last two tests share. Two tests set
 * system properties that stay set for the rest of the JVM.
 */
package com.hcl.products.test.it.kafka;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.common.message.ProduceRequestData;
import org.apache.kafka.common.message.ProduceResponseData;
import org.apache.kafka.common.protocol.ByteBufferAccessor;
import org.apache.kafka.common.protocol.ApiKeys;
import org.apache.kafka.common.record.CompressionType;
import org.apache.kafka.common.record.MemoryRecords;
import org.apache.kafka.common.record.SimpleRecord;
import org.apache.kafka.common.requests.ProduceRequest;
import org.apache.kafka.common.requests.RequestHeader;
import org.junit.jupiter.api.Test;

import com.google.protobuf.ByteString;
import com.hcl.products.test.it.kafka.recording.KafkaBrokerMonitorDefinitionProvider;
import com.hcl.products.test.it.kafka.response.KafkaResponseV9;
import com.hcl.products.test.it.kafka.response.KafkaResponseV9Below;
import com.hcl.products.test.it.kafka.response.RITKafkaResponse;
import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.ActivityContributionResult;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.MonitorDefinition;
import com.talnoro.ghTester.recordingstudio.providers.VIEMonitorEventSource;
import com.zaldarex.vie.comms.proxy.Proxy;

import io.netty.buffer.Unpooled;

/** Stub mode: produce requests the proxy routes to the stub server, and proxy recording. */
class KafkaStubServerTest {

    /** A produce request (v9) of one record, framed as on the wire (size first). */
    static byte[] produceFrame(String topic, String key, String value, int correlationId) {
        // Default framing: version 9, no transactional id, a single topic.
        return produceFrame((short) 9, null, correlationId, topicData(topic, key, value));
    }

    /** One record (a null value is a tombstone) for partition 0 of the topic. */
    static ProduceRequestData.TopicProduceData topicData(String topic, String key, String value) {
        // One record with timestamp 0; key must be non-null, while a null value passes through to
        // SimpleRecord as a tombstone.
        MemoryRecords records = MemoryRecords.withRecords(CompressionType.NONE, new SimpleRecord(0L, key.getBytes(), value == null ? null : value.getBytes()));
        // Every record goes to partition index 0.
        return new ProduceRequestData.TopicProduceData().setName(topic)
                .setPartitionData(List.of(new ProduceRequestData.PartitionProduceData().setIndex(0).setRecords(records)));
    }

    static byte[] produceFrame(short version, String transactionalId, int correlationId, ProduceRequestData.TopicProduceData... topics) {
        // acks 1 and a 1000 ms timeout; a null transactionalId makes the request
        // non-transactional.
        ProduceRequestData data = new ProduceRequestData().setAcks((short) 1).setTimeoutMs(1000).setTransactionalId(transactionalId)
                .setTopicData(new ProduceRequestData.TopicProduceDataCollection(List.of(topics).iterator()));
        // Lowest and highest version are both the given one, so the builder yields exactly that
        // version; the header carries API key, version, client id and correlation id ahead of the
        // body.
        ByteBuffer request = new ProduceRequest.Builder(version, version, data).build(version)
                .serializeWithHeader(new RequestHeader(ApiKeys.PRODUCE, version, "test", correlationId));
        // Prefixes the four-byte big-endian size a Kafka frame starts with: a 60-byte request
        // gives a 64-byte array beginning with 60.
        return ByteBuffer.allocate(4 + request.remaining()).putInt(request.remaining()).put(request).array();
    }

    /** The topic the stub's answer names; the answer is size, correlation id, (v9: header tags), body. */
    private static String answeredTopic(RITKafkaResponse response, byte[] frame, short version) {
        // The builder takes the whole frame, size included, wrapped in a Netty buffer.
        ByteBuffer answer = ByteBuffer.wrap(response.createKafkaResponseBytes(Unpooled.wrappedBuffer(frame), version));
        // Skips the 4-byte size and 4-byte correlation id, plus for v9 the one byte of empty
        // tagged fields in the flexible response header: 9 against 8.
        answer.position(version >= 9 ? 9 : 8);
        // Only the first topic response is read, so the tests accept either topic rather than fix
        // an order.
        return new ProduceResponseData(new ByteBufferAccessor(answer), version).responses().iterator().next().name();
    }

    @Test
    void answersAFlexibleProduceRequestOfATransactionWithTwoTopics() {
        // Flexible v9 encoding with a transactional id and two topics in one request.
        byte[] frame = produceFrame((short) 9, "tx-1", 3, topicData("orders", "k", "a"), topicData("audit", "k", "b"));
        assertTrue(Set.of("orders", "audit").contains(answeredTopic(new KafkaResponseV9(), frame, (short) 9)));
    }

    @Test
    void answersAnOlderProduceRequestWithTwoTopics() {
        byte[] frame = produceFrame((short) 8, null, 3, topicData("orders", "k", "a"), topicData("audit", "k", "b"));
        // Version 8 uses the older non-flexible encoding, which the pre-v9 builder answers and
        // whose body starts at offset 8.
        assertTrue(Set.of("orders", "audit").contains(answeredTopic(new KafkaResponseV9Below(), frame, (short) 8)));
    }

    @Test
    void readsATombstoneRecord() {
        // One record gives one A3Message, and its null value stays null in the body.
        List<A3Message> messages = KafkaA3MessageBuilder.fromMessageFrame(produceFrame("orders", "k", null, 1));
        assertEquals(1, messages.size());
        assertNull(messages.get(0).getBody().getChildValue("value"));
    }

    private static KafkaTransport proxyModeTransport() throws Exception {
        Config config = new SimpleXMLConfig();
        config.set("Host", "127.0.0.1");
        config.set("Port", "9092");
        // PROXY stub mode makes the transport take produce requests routed to it by the proxy.
        config.set("StubMode", StubbingType.PROXY);
        return (KafkaTransport) new KafkaTransportTemplate().create(config);
    }

    @Test
    void stubServerHandsAProduceRequestToTheListenerAndAnswersIt() throws Exception {
        KafkaTransport transport = proxyModeTransport();
        Config subscription = new SimpleXMLConfig();
        subscription.set("Topic", "orders");
        BlockingQueue<TransportEvent> requests = new LinkedBlockingQueue<>();
        // The listener queues each incoming request event; the subscription limits it to topic
        // orders.
        transport.addRequestMessageListener(null, requests::add, subscription, KafkaFormatter.INSTANCE);
        KafkaProxyRoutingRuleContributor contributor = new KafkaProxyRoutingRuleContributor();
        Proxy.Condition rule = contributor.getCondition(transport, subscription);
        // The routing rule pairs a check on the api_key property with a topic condition holding
        // orders.
        assertEquals("api_key", rule.getSecondCondition().getPropertyName());
        assertEquals("orders", rule.getFirstCondition().getSecondCondition().getStringCondition());
        // Set before getActivity so the stub server binds to loopback; the property stays set in
        // this JVM.
        System.setProperty("com.ibm.rational.rit.icon.server.bindaddress", "127.0.0.1");
        // The activity gives the host and port where the stub server listens.
        ActivityContributionResult route = contributor.getActivity(transport);

        try (Socket socket = new Socket(route.getHost(), route.getPort())) {
            // The frame, correlation id 7, is written straight to the stub server as the proxy
            // would forward it.
            new DataOutputStream(socket.getOutputStream()).write(produceFrame("orders", "k", "hello", 7));
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // The first int is the response size and is discarded; the next must echo correlation
            // id 7.
            in.readInt();
            assertEquals(7, in.readInt());
        }
        // poll waits up to 10 seconds; if no request arrives it returns null and the test fails on
        // getMessage.
        A3Message request = requests.poll(10, TimeUnit.SECONDS).getMessage();
        assertEquals("orders", request.getHeader().getChildValue("Topic"));
        // Key and value reach the body as raw byte arrays.
        assertArrayEquals("k".getBytes(), (byte[]) request.getBody().getChildValue("key"));
        assertArrayEquals("hello".getBytes(), (byte[]) request.getBody().getChildValue("value"));
        transport.delete();
    }

    @Test
    void proxyRecordingMakesAnEventOfARecordedProduceRequest() throws Exception {
        KafkaTransport transport = proxyModeTransport();
        Project project = new Project();
        // The model maps transport id broker to a name, the component's test endpoint points at
        // broker, and recording is limited to topic orders.
        project.getApplicationModel().put("broker", "kafka_transport");
        InfrastructureComponentDefinition component = new InfrastructureComponentDefinition();
        component.getProperties().getTestEndpointSetter(0).setTransportID("broker");
        component.getRecordingSettings().set("Topic", "orders");
        // Set before the monitor is built from the provider.
        System.setProperty("vie.server.url", "http://127.0.0.1:7819/");

        MonitorDefinition monitor = (MonitorDefinition) new KafkaBrokerMonitorDefinitionProvider()
                .getMonitorDetails(component, project, id -> transport, () -> "token");
        VIEMonitorEventSource source = (VIEMonitorEventSource) monitor.getSources().get(0).getFirst();
        // The source's condition matches on host:port taken from the transport's config.
        assertEquals("127.0.0.1:9092", source.getCondition().getFirstCondition().getFirstCondition().getStringCondition());
        BlockingQueue<UnmaskedMonitorEvent> events = new LinkedBlockingQueue<>();
        // The callback collects every event the monitor emits.
        monitor.start("m1", (controller, monitorId, event) -> events.add(event), () -> "token");
        // recorded is called directly with a TCP recorded event holding a produce frame, as the
        // proxy would deliver it.
        source.recorded(Proxy.RecordedEvent.newBuilder().setTcpRecordedEvent(Proxy.TcpRecordedEvent.newBuilder()
                .setData(ByteString.copyFrom(produceFrame("orders", "k", "seen", 1)))).build());
        // poll does not wait, so the event has to be queued by the time recorded returns.
        UnmaskedMonitorEvent event = events.poll();
        // The description names the record's topic.
        assertEquals("Kafka message on topic orders", event.getDescription());
        assertArrayEquals("seen".getBytes(), (byte[]) event.getMessage().getBody().getChildValue("value"));
    }
}
