/*
 * Tests MongoTransport against an in-memory MongoServer that is bound once to a free loopback
 * port. The backend wraps handleCommand to log each saslStart (database, mechanism, first payload)
 * into saslStarts, then runs the command normally. This lets the credential test see what the
 * client sent even though authentication then fails. The transport helper builds a transport for
 * database "shop" with no authentication, plus extra name/value settings. The publish helper sends
 * a producer operation on collection "fruit" and returns the header, which the transport fills
 * with its result. The receive helper runs a consumer operation and returns the body's "text".
 */
package com.hcl.products.test.it.mongo;

import static org.junit.jupiter.api.Assertions.*;

import com.hcl.products.test.it.mongo.gui.MongoMessagingPane;
import com.hcl.products.test.it.mongo.nls.GHMessages;
import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.TextMessageFormatter;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.throwable.GHException;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;

import io.netty.channel.Channel;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MongoTransportTest {

    static MongoServer server;
    /**
     * Written from the server's network threads and read by the test thread, hence a copy-on-write
     * list.
     */
    static final List<String> saslStarts = new CopyOnWriteArrayList<>(); // database, mechanism, first message

    @BeforeAll
    static void start() {
        server = new MongoServer(new MemoryBackend() {
            @Override
            public Document handleCommand(Channel channel, String database, String command, Document query) {
                if (command.equals("saslStart")) {
                    // The payload bytes become a string so that the test can match the client's
                    // first message by prefix.
                    saslStarts.add(database + " " + query.get("mechanism") + " " + new String(((BinData) query.get("payload")).getData()));
                }
                // Always delegates, so every command, saslStart included, behaves as in an
                // unmodified memory backend.
                return super.handleCommand(channel, database, command, query);
            }
        });
        // Port 0 takes any free port; each test reads the actual port back from getLocalAddress.
        server.bind("127.0.0.1", 0);
    }

    @AfterAll
    static void stop() {
        server.shutdownNow();
    }

    static MongoTransport transport(int port, String... settings) throws GHException {
        Config config = new SimpleXMLConfig();
        config.set("Host", "127.0.0.1");
        config.set("Port", port);
        config.set("DB", "shop");
        config.set("Auth", MongoAuthType.None);
        // Settings are read in name/value pairs and override the defaults above. For example,
        // "servSelTO", "300" sets servSelTO to 300; an odd count throws on the missing value.
        for (int i = 0; i < settings.length; i += 2) {
            config.set(settings[i], settings[i + 1]);
        }
        return (MongoTransport) new MongoTransportTemplate().create(config);
    }

    static Message publish(MongoTransport transport, String operation, String query, String body) throws GHException {
        DefaultMessage header = new DefaultMessage();
        header.add("operation", operation);
        header.add("collection", "fruit");
        header.add("query", query);
        // publish must report success; the body text is parsed into the message the operation
        // sends.
        assertTrue(transport.publish(null, new A3Message(header, TextMessageFormatter.createMessageFromText(body)), null, null));
        return header;
    }

    static String receive(MongoTransport transport, String operation, String query) throws GHException {
        Config config = new SimpleXMLConfig();
        config.set("operation", operation);
        config.set("collection", "fruit");
        config.set("query", query);
        return transport.receive(null, config, null, null).getBody().getChildString("text");
    }

    @Test
    void runsProducerAndConsumerOperations() throws GHException {
        MongoTransport transport = transport(server.getLocalAddress().getPort());
        StringBuilder buffer = new StringBuilder();
        assertTrue(transport.testTransport(buffer), buffer.toString());
        assertTrue(transport.isAvailable());
        // Inserts ids 1, 2 and 3, so the later count, after one removal, is 2.
        for (String fruit : new String[] { "{_id: 1, name: 'apple'}", "{_id: 2, name: 'pear'}", "{_id: 3, name: 'fig'}" }) {
            publish(transport, "insert", null, fruit);
        }
        Message updated = publish(transport, "update", "{_id: 2}", "{$set: {qty: 9}}");
        // The update result is read back from the header that was passed in, under
        // AcknowledgedUpdateResult.
        assertEquals(1L, updated.getChildMessage("AcknowledgedUpdateResult").getChildValue("modifiedCount"));
        // findById takes the bare id "2"; the returned JSON text must show the field set by the
        // update.
        assertTrue(receive(transport, "findById", "2").contains("\"qty\": 9"));
        assertTrue(receive(transport, "findOneByQuery", "{name: 'fig'}").contains("\"_id\": 3"));
        // For remove the filter travels in the body, not in the query header field.
        Message removed = publish(transport, "remove", null, "{_id: 1}");
        assertEquals(1L, removed.getChildMessage("AcknowledgedDeleteResult").getChildValue("deletedCount"));
        assertEquals("2", receive(transport, "count", null));
        // A raw command goes through the query field; ping answers with "ok": 1.
        assertTrue(receive(transport, "command", "{ping: 1}").contains("\"ok\": 1"));
        transport.delete();
    }

    @Test
    void sendsCredentialsWithoutSsl() throws GHException {
        MongoTransport transport = transport(server.getLocalAddress().getPort(), "Auth", "ScramSha256", "User", "u", "Pwd", "cA==");
        // The result is ignored; only the saslStart the client sends before failing matters.
        transport.testTransport(new StringBuilder()); // fails after that: the in-memory server has no authentication
        // Expects database shop, mechanism SCRAM-SHA-256 and user u. The nonce after r= differs on
        // each run, so only the prefix is matched.
        assertTrue(saslStarts.stream().anyMatch(s -> s.startsWith("shop SCRAM-SHA-256 n,,n=u,r=")), saslStarts.toString());
    }

    @Test
    void appliesTheServerSelectionTimeout() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket leaves a port number with nothing listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        MongoTransport transport = transport(closedPort, "servSelTO", "300");
        // testTransport must return false within 10 seconds; assertTimeoutPreemptively aborts the
        // call if it takes longer.
        assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(10), () -> transport.testTransport(new StringBuilder())));
    }

    @Test
    void isNotAvailableWhenTheServerCannotBeReached() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The same unreachable setup must make isAvailable report false instead of throwing.
        assertFalse(transport(closedPort, "servSelTO", "300").isAvailable());
    }

    @Test
    void refusesAFindWithoutQuery() throws GHException {
        MongoTransport transport = transport(server.getLocalAddress().getPort());
        assertTrue(transport.isAvailable());
        // A query of just a space counts as missing and is refused with the queryNotSpecified
        // message.
        GHException e = assertThrows(GHException.class, () -> receive(transport, "findOneByQuery", " "));
        assertEquals(GHMessages.MongoOperation_queryNotSpecified, e.getMessage());
        transport.delete();
    }

    @Test
    void messagingPaneRestoresItsParameters() {
        DefaultMessage message = new DefaultMessage();
        message.addChildMessage("Parameters", null).add("readPreference", "nearest");
        MongoMessagingPane pane = new MongoMessagingPane(new TagSupport(), MongoOperation.getConsumers());
        pane.setMessage(message);
        Config saved = new SimpleXMLConfig();
        // Saving to a Config and restoring into a fresh pane must carry readPreference across; the
        // final read proves the round trip.
        pane.saveState(saved);
        MongoMessagingPane restored = new MongoMessagingPane(new TagSupport(), MongoOperation.getConsumers());
        restored.restoreState(saved);
        DefaultMessage out = new DefaultMessage();
        restored.getMessage(out);
        assertEquals("nearest", out.getChildMessage("Parameters").getChildString("readPreference"));
    }
}
