package com.hcl.products.suite.examples.kafka;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.apache.kafka.common.protocol.ApiKeys;
import org.apache.kafka.common.requests.ProduceRequest;
import org.apache.kafka.common.requests.RequestHeader;

import com.talnoro.a3.a3core.ActivityContributionResult;
import com.zaldarex.vie.comms.proxy.Proxy;

/**
 * The virtualisation server's proxy, in short (the host's part): clients reach the broker through
 * it; it forwards each request to the broker, except those the routing rule's condition matches,
 * which go to the rule's activity (the stub server). The condition is evaluated on the broker the
 * proxy stands for ("host:port") and, per request, its api_key, ClientId and (produce) Topic.
 */
final class RoutingProxy implements AutoCloseable {

    private final ServerSocket server;
    private final String broker;
    private final int forwardPort;
    /**
     * Both routing fields are volatile because route() runs on the caller's thread while relay
     * threads read them.
     */
    private volatile Proxy.Condition condition;
    private volatile ActivityContributionResult activity;

    RoutingProxy(int port, String broker, int forwardPort) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.broker = broker;
        this.forwardPort = forwardPort;
        // The accept loop ends when accept throws, which happens once close() closes the server
        // socket.
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    daemon(() -> relay(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    void route(Proxy.Condition condition, ActivityContributionResult activity) {
        // activity is written before condition: a relay thread that reads the new non-null
        // condition is then guaranteed to see the matching activity.
        this.activity = activity;
        this.condition = condition;
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    private void relay(Socket client) {
        Socket stub = null;
        // The broker connection is per client and closes with it; the stub socket is opened
        // lazily, so it is closed in finally.
        try (client; Socket target = new Socket("127.0.0.1", forwardPort)) {
            for (byte[] request; (request = frame(client)) != null;) {
                Socket to = target;
                if (condition != null && matches(condition, properties(request))) {
                    // The stub connection opens on the first matching request and is reused for
                    // later matches on this client connection.
                    to = stub != null ? stub : (stub = new Socket(activity.getHost(), activity.getPort()));
                }
                to.getOutputStream().write(request);
                // With no response expected, nothing is read back; reading would block this client
                // forever.
                if (expectsResponse(request)) {
                    client.getOutputStream().write(frame(to));
                }
            }
        } catch (IOException e) {
            // the client or a server went away
        } finally {
            try {
                if (stub != null) {
                    stub.close();
                }
            } catch (IOException e) {
                // closing anyway
            }
        }
    }

    /** The next size-prefixed frame, null at the end of the stream. */
    private static byte[] frame(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        int size;
        try {
            // The size is a 4-byte big-endian int; end of stream before it means the peer closed
            // between frames. End of stream mid-frame makes readFully throw EOFException, which
            // ends the relay.
            size = in.readInt();
        } catch (EOFException e) {
            return null;
        }
        // The frame keeps its size prefix so it can be written on unchanged; for a size of 10 the
        // array is 14 bytes.
        byte[] frame = new byte[4 + size];
        ByteBuffer.wrap(frame).putInt(size);
        in.readFully(frame, 4, size);
        return frame;
    }

    private static boolean expectsResponse(byte[] request) {
        ByteBuffer buffer = ByteBuffer.wrap(request, 4, request.length - 4);
        // Parsing the header advances the buffer past it, so ProduceRequest.parse starts at the
        // request body.
        RequestHeader header = RequestHeader.parse(buffer);
        // Kafka sends no response to a produce request with acks 0; every other request gets one.
        return header.apiKey() != ApiKeys.PRODUCE || ProduceRequest.parse(buffer, header.apiVersion()).acks() != 0;
    }

    private Map<String, String> properties(byte[] request) {
        ByteBuffer buffer = ByteBuffer.wrap(request, 4, request.length - 4);
        RequestHeader header = RequestHeader.parse(buffer);
        Map<String, String> properties = new HashMap<>();
        // The key is the numeric API id as text, so a produce request gives "0".
        properties.put("api_key", String.valueOf(header.apiKey().id));
        properties.put("ClientId", header.clientId());
        if (header.apiKey() == ApiKeys.PRODUCE) {
            // Each topic overwrites "Topic", so a request naming several topics keeps only the
            // last one.
            ProduceRequest.parse(buffer, header.apiVersion()).data().topicData().forEach(topic -> properties.put("Topic", topic.name()));
        }
        return properties;
    }

    private boolean matches(Proxy.Condition condition, Map<String, String> properties) {
        switch (condition.getType()) {
            case AND:
                return matches(condition.getFirstCondition(), properties) && matches(condition.getSecondCondition(), properties);
            case HOST:
                return broker.equals(condition.getStringCondition());
            case CONNECTION_PROPERTY:
                // A property the request lacks reads as null, so the equals test fails and the
                // request goes to the broker.
                return condition.getStringCondition().equals(properties.get(condition.getPropertyName()));
            default:
                return false;
        }
    }

    @Override
    public void close() throws IOException {
        // Only the listening socket is closed; relay threads are daemons and end when their own
        // sockets close.
        server.close();
    }
}
