package com.hcl.products.test.it.maven.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.spi.ToolProvider;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** start-stubs, run-tests and stop-stubs of this build's plug-in, run by Maven (in this JVM) on a tester project. */
class GoalsTest {

    @Test
    void stubRunsWhileTheTestsRunAndTheirVerdictsAreReported(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("Stubs"));
        Files.createDirectories(dir.resolve("Tests"));
        Files.writeString(dir.resolve("Sample.ghp"), "");
        Files.writeString(dir.resolve("Stubs/Accounts.stub"), "type=stub_resource\noutput=Accounts stub ready");
        Files.writeString(dir.resolve("Tests/Login.it"), "verdict=PASS");
        Files.writeString(dir.resolve("Tests/Checkout.it"), "verdict=FAIL");
        Files.writeString(dir.resolve("pom.xml"), "<project><modelVersion>4.0.0</modelVersion><groupId>t</groupId>"
                + "<artifactId>t</artifactId><version>1</version><packaging>pom</packaging><dependencies><dependency>"
                + "<groupId>com.hcl.products.test.it</groupId><artifactId>it-plugin-boot</artifactId><version>1.0.0-SNAPSHOT</version>"
                + "<scope>test</scope></dependency></dependencies><build><plugins><plugin><groupId>com.hcl.products.suite</groupId>"
                + "<artifactId>018_plugin</artifactId><version>1.0.0-SNAPSHOT</version><configuration><forkCount>0</forkCount>"
                + "<properties><property><name>it_config_xml</name><value><![CDATA[<projects><project file='" + dir
                + "/Sample.ghp' environment='Local' run='Stubs/Accounts.stub;Tests/Login.it;Tests/Checkout.it'/></projects>]]>"
                + "</value></property></properties></configuration><executions><execution><goals><goal>start-stubs</goal>"
                + "<goal>run-tests</goal><goal>stop-stubs</goal></goals></execution></executions></plugin></plugins></build></project>");

        String out = maven(dir, "-B", "-X", "-Dmaven.repo.local=" + repository(dir.resolve("repo")), "verify");
        assertTrue(out.contains("BUILD SUCCESS"), out);
        int started = out.indexOf("Running Stubs/Accounts.stub in environment Local\nAccounts stub ready");
        assertTrue(started > 0 && started < out.indexOf("--- 018_plugin:1.0.0-SNAPSHOT:run-tests"), out);
        assertTrue(out.contains("Tests run: 2, Failures: 1, Errors: 0, Skipped: 0\n"), out);
        assertTrue(out.contains("<<< FAILURE! - in Tests.Checkout.it\n"), out);
        for (ProcessHandle runner : ProcessHandle.current().children().toList()) { // the stub: stopped, not left running
            runner.onExit().get(10, TimeUnit.SECONDS);
        }
    }

    /** Runs Maven of the Maven home the build runs in, in this JVM, so the runners it starts are this JVM's children. */
    static String maven(Path dir, String... args) throws Exception {
        Path home = Path.of(System.getProperty("maven.home"));
        List<URL> jars = new ArrayList<>(List.of(home.resolve("conf/logging").toUri().toURL()));
        try (Stream<Path> files = Stream.concat(Files.list(home.resolve("boot")), Files.list(home.resolve("lib")))) {
            for (Path jar : files.filter(f -> f.toString().endsWith(".jar")).toList()) {
                jars.add(jar.toUri().toURL());
            }
        }
        ClassLoader loader = new URLClassLoader(jars.toArray(URL[]::new), ClassLoader.getPlatformClassLoader());
        Thread.currentThread().setContextClassLoader(loader);
        System.setProperty("maven.multiModuleProjectDirectory", dir.toString());
        System.setProperty("maven.conf", home.resolve("conf").toString());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream print = new PrintStream(out, true);
        Class<?> cli = loader.loadClass("org.apache.maven.cli.MavenCli");
        int code = (int) cli.getMethod("doMain", String[].class, String.class, PrintStream.class, PrintStream.class)
                .invoke(cli.getConstructor().newInstance(), args, dir.toString(), print, print);
        return out.toString().replaceAll("\\[\\w+\\] ", "") + "\nexit " + code;
    }

    /** The build's local repository, linked, but for this plug-in: the jar of target/classes. */
    static Path repository(Path repo) throws Exception {
        Path from = Path.of(System.getProperty("localRepository")), to = repo;
        for (String part : "com/hcl/products/suite/018_plugin".split("/")) {
            Files.createDirectories(to);
            try (Stream<Path> entries = Files.list(from)) {
                for (Path entry : entries.filter(e -> !e.getFileName().toString().equals(part)).toList()) {
                    Files.createSymbolicLink(to.resolve(entry.getFileName().toString()), entry);
                }
            }
            from = from.resolve(part);
            to = to.resolve(part);
        }
        Path version = Files.createDirectories(to.resolve("1.0.0-SNAPSHOT"));
        Files.copy(Path.of("pom.xml"), version.resolve("018_plugin-1.0.0-SNAPSHOT.pom"));
        assertEquals(0, ToolProvider.findFirst("jar").orElseThrow().run(System.out, System.err, "cf",
                version.resolve("018_plugin-1.0.0-SNAPSHOT.jar").toString(), "-C", "target/classes", "."));
        return repo;
    }
}
