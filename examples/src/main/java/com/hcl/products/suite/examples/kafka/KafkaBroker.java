package com.hcl.products.suite.examples.kafka;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

import kafka.server.KafkaConfig;
import kafka.server.KafkaRaftServer;
import kafka.utils.ShutdownableThread;

import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.utils.Time;

/**
 * A one-node KRaft Kafka broker on 127.0.0.1, in this JVM, stopped by close() or by itself after
 * five minutes (started by {@link #main}: when the JVM ends). Clients that bootstrap at {@link #port}
 * talk to it directly; those that bootstrap at {@link #proxiedPort} are told to reach it at the proxy's port.
 */
public final class KafkaBroker implements AutoCloseable {

    private final KafkaRaftServer server;
    private final Thread stopper;
    final int port;
    final int proxiedPort;

    KafkaBroker(int proxyPort) throws IOException {
        this(freePort(), proxyPort);
    }

    KafkaBroker(int port, int proxyPort) throws IOException {
        this.port = port;
        // Clients that bootstrap at proxiedPort are given proxyPort in metadata, so their later
        // requests go through the proxy.
        proxiedPort = freePort();
        int controller = freePort();
        File logs = Files.createTempDirectory("kafka-logs").toFile();
        // The log directory is formatted here. node.id must match the node.id property (1), and
        // the cluster id is new on every run.
        try (FileWriter meta = new FileWriter(new File(logs, "meta.properties"))) {
            meta.write("version=1\ncluster.id=" + Uuid.randomUuid() + "\nnode.id=1\n");
        }
        Properties props = new Properties();
        props.put("process.roles", "broker,controller");
        props.put("node.id", "1");
        // A single voter, this node, on the controller port.
        props.put("controller.quorum.voters", "1@127.0.0.1:" + controller);
        props.put("listeners", "PLAINTEXT://127.0.0.1:" + port + ",PROXIED://127.0.0.1:" + proxiedPort
                + ",CONTROLLER://127.0.0.1:" + controller);
        props.put("advertised.listeners", "PLAINTEXT://127.0.0.1:" + port + ",PROXIED://127.0.0.1:" + proxyPort);
        props.put("controller.listener.names", "CONTROLLER");
        props.put("inter.broker.listener.name", "PLAINTEXT");
        // PROXIED and CONTROLLER are custom listener names, so each must be mapped to a protocol.
        props.put("listener.security.protocol.map", "PLAINTEXT:PLAINTEXT,PROXIED:PLAINTEXT,CONTROLLER:PLAINTEXT");
        props.put("log.dirs", logs.getPath());
        // Only one broker exists, so a higher factor would prevent creating the offsets topic.
        props.put("offsets.topic.replication.factor", "1");
        // Consumer groups form at once instead of after Kafka's default delay.
        props.put("group.initial.rebalance.delay.ms", "0");
        server = new KafkaRaftServer(KafkaConfig.fromProps(props), Time.SYSTEM, scala.Option.empty());
        server.startup();
        // Stops the broker after 300 000 ms (five minutes) unless it is interrupted first. As a
        // daemon, it does not keep the JVM alive.
        stopper = new Thread(() -> {
            try {
                Thread.sleep(300_000);
            } catch (InterruptedException e) {
                return;
            }
            server.shutdown();
        });
        stopper.setDaemon(true);
        stopper.start();
    }

    /** A broker for other programs (README), on the port given (9092 by default). */
    public static void main(String[] args) throws IOException {
        // Interrupting the stopper leaves the broker running until the JVM ends. The proxy port is
        // any free one.
        KafkaBroker broker = new KafkaBroker(args.length > 0 ? Integer.parseInt(args[0]) : 9092, freePort());
        broker.stopper.interrupt();
        System.out.println("Kafka broker on 127.0.0.1:" + broker.port);
        broker.server.awaitShutdown();
    }

    /**
     * The port is free only when checked; the socket is closed before the broker binds it.
     */
    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Override
    public void close() {
        // The stopper is interrupted first so it does not also call shutdown.
        stopper.interrupt();
        server.shutdown();
        server.awaitShutdown();
        // the raft expiration reaper outlives the server's shutdown in this Kafka version
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof ShutdownableThread) {
                ((ShutdownableThread) thread).shutdown();
            }
        }
    }
}
