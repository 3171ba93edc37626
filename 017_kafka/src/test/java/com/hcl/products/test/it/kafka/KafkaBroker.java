/*
 * Starts a single Kafka node in KRaft mode inside the test JVM, acting as both broker and
 * controller on two free loopback ports, with its logs in a fresh temporary directory. A daemon
 * thread shuts the server down after two minutes unless close() interrupts it first; close() then
 * shuts the server down and waits for it. Tests connect through the package-visible port.
 */
package com.hcl.products.test.it.kafka;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

import kafka.server.KafkaConfig;
import kafka.server.KafkaRaftServer;

import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.utils.Time;

/** A one-node KRaft Kafka broker on 127.0.0.1, in this JVM; it stops itself after two minutes. */
final class KafkaBroker implements AutoCloseable {

    private final KafkaRaftServer server;
    private final Thread stopper;
    final int port;

    KafkaBroker() throws IOException {
        port = freePort();
        int controller = freePort();
        File logs = Files.createTempDirectory("kafka-logs").toFile();
        // The metadata file gives the log directory a random cluster id and node id 1, which must
        // match node.id in the config below.
        try (FileWriter meta = new FileWriter(new File(logs, "meta.properties"))) {
            meta.write("version=1\ncluster.id=" + Uuid.randomUuid() + "\nnode.id=1\n");
        }
        Properties props = new Properties();
        props.put("process.roles", "broker,controller");
        props.put("node.id", "1");
        // The only voter is this node, on the controller port.
        props.put("controller.quorum.voters", "1@127.0.0.1:" + controller);
        props.put("listeners", "PLAINTEXT://127.0.0.1:" + port + ",CONTROLLER://127.0.0.1:" + controller);
        props.put("controller.listener.names", "CONTROLLER");
        props.put("listener.security.protocol.map", "PLAINTEXT:PLAINTEXT,CONTROLLER:PLAINTEXT");
        props.put("log.dirs", logs.getPath());
        // One node allows a replication factor of only 1; the zero rebalance delay lets a consumer
        // group form without waiting.
        props.put("offsets.topic.replication.factor", "1");
        props.put("group.initial.rebalance.delay.ms", "0");
        server = new KafkaRaftServer(KafkaConfig.fromProps(props), Time.SYSTEM, scala.Option.empty());
        server.startup();
        // Backstop for a test that never calls close(); being a daemon, it does not keep the JVM
        // alive.
        stopper = new Thread(() -> {
            try {
                Thread.sleep(120_000);
            } catch (InterruptedException e) {
                // An interrupt from close() ends the thread here, so it does not shut the server
                // down a second time.
                return;
            }
            server.shutdown();
        });
        stopper.setDaemon(true);
        stopper.start();
    }

    private static int freePort() throws IOException {
        // Binding port 0 and closing the socket yields a port the system had free.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Override
    public void close() {
        stopper.interrupt();
        server.shutdown();
        server.awaitShutdown();
    }
}
