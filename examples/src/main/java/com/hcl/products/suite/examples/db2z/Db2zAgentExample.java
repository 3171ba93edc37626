package com.hcl.products.suite.examples.db2z;

import com.hcl.products.test.it.dbgzagent.DB2zAgentApplication;
import com.ibm.debug.pdt.daas.DAASApplication;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Map;

import org.apache.derby.drda.NetworkServerControl;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * The mainframe DB2 debug agent (015) started as Equinox starts it: the launcher sets eclipse.home.location to the
 * folder of the resource db2z/registration.xml (the virtualisation server stand-in on 127.0.0.1:7819, the debug
 * service on port 8021) and hands DB2zAgentApplication.start a context with the application's arguments (this
 * program's arguments after the first, e.g. skipProcessings). Around it: the rules (resource db2z/vie-configuration.txt)
 * written to the file the stand-in server reads (the first argument), the simulation database (Derby in this JVM,
 * resource db2z/simulation.sql, served on 127.0.0.1:1527), and the program the stand-in debug service plays (resource
 * db2z/program.json). When the debug service has played the program and ended, the agent's start returns; the
 * launcher shows what the debug service was sent and what the virtualisation server kept, then removes the rules and
 * shows that the agent deleted the debug profile it had made on the profile service stand-in (127.0.0.1:7821).
 */
public final class Db2zAgentExample {

    private static final String STAND_IN = "http://127.0.0.1:7819/stand-in/";

    private Db2zAgentExample() {
    }

    public static void main(String[] args) throws Exception {
        // Made absolute so that getParent() below is never null, even for a bare file name such as
        // "rules.txt".
        Path rules = Path.of(args.length > 0 ? args[0] : "target/db2z-vie.txt").toAbsolutePath();
        // Math.min keeps the range in bounds: no arguments gives an empty array; ["r.txt",
        // "skipProcessings"] gives ["skipProcessings"].
        String[] applicationArgs = Arrays.copyOfRange(args, Math.min(1, args.length), args.length);

        // An in-memory Derby database lives only in this JVM, so the network server that serves it
        // on 1527 has to run here too.
        new NetworkServerControl(InetAddress.getLoopbackAddress(), 1527).start(null);
        try (Connection setup = DriverManager.getConnection("jdbc:derby:memory:db2zsim;create=true")) {
            // Comments are cut from "--" to the end of the line, then statements are split on ";".
            // Neither may appear inside a string literal in simulation.sql.
            for (String sql : resource("simulation.sql").replaceAll("--.*", "").split(";")) {
                // Skips the empty piece after the last semicolon.
                if (!sql.isBlank()) {
                    setup.createStatement().execute(sql);
                }
            }
        }
        Files.createDirectories(rules.getParent());
        // Written before the agent starts, so its first poll already finds the rules.
        Files.writeString(rules, resource("vie-configuration.txt"));

        // Equinox's part
        System.setProperty("eclipse.home.location", Db2zAgentExample.class.getResource("/db2z").toString());
        // Path.of(URI) needs program.json as a plain file. Run from inside a jar it throws.
        System.setProperty("daas.script", Path.of(Db2zAgentExample.class.getResource("/db2z/program.json").toURI()).toString());
        System.setProperty("zaldarex.serverpoller.waitForRules", "20000");
        // The proxy answers getArguments only. Every other method returns null, so one with a
        // primitive return type would throw NullPointerException.
        IApplicationContext context = (IApplicationContext) Proxy.newProxyInstance(Db2zAgentExample.class.getClassLoader(),
                new Class<?>[] { IApplicationContext.class }, (proxy, method, arguments) -> method.getName().equals("getArguments")
                        ? Map.of(IApplicationContext.APPLICATION_ARGS, applicationArgs) : null);
        // Blocks until the debug service has played the program and ended.
        Object exit = new DB2zAgentApplication().start(context);

        System.out.println("The agent's start returned " + exit + " when the debug service ended. The debug service was sent:");
        DAASApplication.getInstance().kept().forEach(line -> System.out.println("  " + line));
        // Gives the agent 2 seconds to deliver its events before the server on 7819 is queried.
        Thread.sleep(2000);
        System.out.println("The virtualisation server keeps these recorded events and log events:");
        System.out.println(read(STAND_IN + "events") + "\n" + read(STAND_IN + "logs"));

        // Leaves a comment and no rules, which the agent answers by deleting its debug profile.
        Files.writeString(rules, "# no rules\n");
        // Polls at most 30 times, 500 ms apart (about 15 s). If no DELETE arrives, the requests
        // are printed anyway.
        for (int i = 0; i < 30 && !read("http://127.0.0.1:7821/stand-in/requests").contains("DELETE"); i++) {
            Thread.sleep(500);
        }
        System.out.println("Rules removed; the profile service was sent:\n" + read("http://127.0.0.1:7821/stand-in/requests"));
        // the agent's threads would keep the program running
        System.exit(0);
    }

    private static String resource(String name) throws Exception {
        try (InputStream in = Db2zAgentExample.class.getResourceAsStream("/db2z/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * For an HTTP error status, openStream throws instead of returning a body.
     */
    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
