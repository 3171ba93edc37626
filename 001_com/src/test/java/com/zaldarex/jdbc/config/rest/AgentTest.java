/*
 * Tests the agent against an HTTP server given configuration.txt as its rules, which keeps what it
 * receives and reads it back by name through kept. The first test bootstraps the agent and runs
 * SQL through DriverManager against an H2 TCP server that the rules match. It then waits for the
 * server to keep events and logs, and checks the learned row in Derby. The other tests cover a
 * refused token, posting log events, and the poller without a server logger. Each test writes its
 * registration file through start, and the properties are cleared after each test.
 */
package com.zaldarex.jdbc.config.rest;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.impl.LogEvent;
import com.ibm.greenhat.logging.net.protobuf.HttpLoggingClient;
import com.zaldarex.jdbc.config.DriverConfigurationFactory;
import com.zaldarex.vie.comms.logger.Logger;
import com.zaldarex.vie.comms.logger.util.ServerLogger;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.zaldarex.vie.comms.proxy.util.ProxyRegistrationFactory;
import com.zaldarex.vie.comms.proxy.util.ServerPoller;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.h2.tools.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.servers.vie.VieServer;

/** The driver registered with the stand-in virtualisation server, following its rules. */
class AgentTest {

    @TempDir
    Path dir;
    /**
     * Base URL of the server from the last start call, used to post logs directly.
     */
    String base;

    @AfterEach
    void clear() {
        for (String setting : new String[] { "com.zaldarex.jdbc.agent", Agent.REGISTRATION_PROPERTY, "com.zaldarex.jdbc.includes",
                "zaldarex.serverpoller.waitForRules" }) {
            System.clearProperty(setting);
        }
    }

    @Test
    void learnsByTheServersRuleAndSendsItsEventsAndLog() throws Exception {
        Class.forName("com.zaldarex.jdbc.Driver");
        VieServer vie = start("secret");
        // Port 0 lets H2 pick a free port, which is read back by getPort; -ifNotExists lets the
        // remote URL create the in-memory database.
        Server real = Server.createTcpServer("-tcpPort", "0", "-ifNotExists").start();
        // The %s is filled with a host name; DB_CLOSE_DELAY=-1 keeps the in-memory database, and
        // the table made by setup, alive after that connection closes.
        String url = "jdbc:h2:tcp://%s:" + real.getPort() + "/mem:vie;DB_CLOSE_DELAY=-1";
        try (Connection setup = new org.h2.Driver().connect(String.format(url, "127.0.0.1"), new Properties())) {
            setup.createStatement().execute("CREATE TABLE ITEM (ID INT PRIMARY KEY, NAME VARCHAR(9))");
        }
        // the rules name the database by another name of its host than the application's URL does
        String condition = "condition { type: URL string_condition: '" + String.format(url, "localhost") + "' }";
        // The same condition guards a stub that learns into in-memory Derby and a recorder, so
        // statements on the matching URL are both learned and recorded.
        Files.writeString(dir.resolve("configuration.txt"), "stubs { " + condition + " activities { type: JDBC jdbc_activity {"
                + " id: 'learn' mode: LEARN simulationURL: 'jdbc:derby:memory:vie;create=true' } } }"
                + " recorders { " + condition + " activities { type: RECORDING recording { id: 'rec' } } }");
        System.setProperty("com.zaldarex.jdbc.agent", Agent.class.getName());
        System.setProperty("com.zaldarex.jdbc.includes", "jdbc:h2:tcp:");
        System.setProperty("zaldarex.serverpoller.waitForRules", "10000");
        // Bootstrapped only after the properties above are set.
        DriverConfigurationFactory.getAgent().bootstrap();
        try (Connection connection = DriverManager.getConnection(String.format(url, "127.0.0.1"));
                Statement statement = connection.createStatement()) {
            statement.execute("INSERT INTO ITEM VALUES (1, 'pen')");
            statement.executeQuery("SELECT NAME FROM ITEM").close();
        }
        // Events and logs arrive asynchronously, so this polls instead of checking once.
        eventually(() -> vie.kept("events").toString().contains("SELECT NAME FROM ITEM") && vie.kept("logs").toString().contains("Set up virtual table"));
        // Connects without create=true, so Derby fails unless the learning run created the
        // database named in the rule.
        try (Connection simulation = DriverManager.getConnection("jdbc:derby:memory:vie");
                ResultSet learned = simulation.createStatement().executeQuery("SELECT NAME FROM ITEM")) {
            assertTrue(learned.next() && learned.getString(1).equals("pen"));
        }
        assertTrue(vie.kept("registrations").get(0).contains("type: JDBC"));
        assertTrue(vie.kept("logs").toString().contains("Connection attempted"));
        real.stop();
        vie.stop();
    }

    @Test
    void aRefusedTokenIsTriedTwiceAndTheAgentKeepsToItsSettings() throws Exception {
        // The server expects a token other than the one the registration file carries, so its
        // requests are refused.
        VieServer vie = start("other");
        Agent agent = new Agent();
        agent.bootstrap();
        agent.log("jdbc:h2:mem:x", Logger.LogEvent.Level.WARN, "refused", null, null, null);
        eventually(() -> vie.kept("refused").size() == 4);
        // Of the four refused requests, exactly two went to the registration path.
        assertEquals(2, vie.kept("refused").stream().filter(line -> line.endsWith("/virtualization/register")).count());
        // Once refused, the configuration handed to a listener carries the INACTIVE mode.
        agent.addListener("jdbc:h2:mem:x", configuration -> assertEquals("INACTIVE", configuration.getMode().name()));
        vie.stop();
    }

    @Test
    void httpLoggingClientPostsItsEventsAsProtocolBuffers() throws Exception {
        VieServer vie = start(null);
        new HttpLoggingClient(base, "rest/virtualization/container/log").post(List.of(new LogEvent(1, Level.INFO, "test", "hello", null)));
        // The message text appears, quoted, in what the server kept under logs.
        assertTrue(vie.kept("logs").toString().contains("\"hello\""));
        vie.stop();
    }

    @Test
    void metricsBeforeRegistrationAndStopWithoutServerLogger() throws Exception {
        // Starts a server only to write the registration file and set its property, then stops it,
        // so nothing answers the factory.
        start(null).stop();
        ProxyRegistrationFactory factory = new ProxyRegistrationFactory(System.getProperty(Agent.REGISTRATION_PROPERTY)) {
            protected Logger.LogEvent.SourceType getSourceType() {
                return Logger.LogEvent.SourceType.JDBC;
            }

            protected Proxy.Registration.Builder createSpecificRegistration() {
                return Proxy.Registration.newBuilder();
            }

            public ServerLogger getServerLogger() {
                return null;
            }
        };
        factory.init();
        ServerPoller poller = new ServerPoller(factory, configuration -> {}, null);
        // Adding and clearing metrics before any registration, then stopping with a null server
        // logger, must not throw.
        assertDoesNotThrow(() -> {
            poller.addMetrics("activity", 1);
            poller.clearMetrics();
            poller.stop();
        });
    }

    /** A stand-in server and a registration file naming it with the token "secret". */
    private VieServer start(String token) throws Exception {
        VieServer vie = new VieServer(dir.resolve("configuration.txt"), token);
        base = "http://127.0.0.1:" + vie.start(0) + "/";
        // The file carries the same token whatever token the server was given, which is how a
        // different token makes the server refuse.
        Path registration = Files.writeString(dir.resolve("registration.xml"),
                "<registration><server base-url='" + base + "' security-token='secret'/></registration>");
        System.setProperty(Agent.REGISTRATION_PROPERTY, registration.toUri().toString());
        return vie;
    }

    private static void eventually(Callable<Boolean> condition) throws Exception {
        // Polls every 100 ms for up to 10 seconds and fails with "not in time" once the deadline
        // passes.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < end, "not in time");
            Thread.sleep(100);
        }
    }
}
