package com.hcl.products.test.pt.maven.plugin;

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
import java.util.function.Function;
import java.util.spi.ToolProvider;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** perf-test and webui-test of this build's plug-in, run by Maven on suites of the stand-in workbench command line. */
class GoalsTest {

    @Test
    void eachGoalRunsItsSuiteAndReportsTheVerdict(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("perfproj"));
        Files.writeString(dir.resolve("perfproj/pass.testsuite"), "verdict=PASS");
        Files.writeString(dir.resolve("perfproj/fail.testsuite"), "verdict=FAIL");
        Function<String, String> run = goal -> "<execution><id>" + goal + "</id><goals><goal>" + goal + "</goal></goals>"
                + "<configuration><properties><property><name>pt_config_xml</name><value><![CDATA[<tests><test workspace='"
                + dir + "' project='perfproj' suite='" + (goal.equals("perf-test") ? "pass" : "fail")
                + ".testsuite'/></tests>]]></value></property></properties></configuration></execution>";
        Files.writeString(dir.resolve("pom.xml"), "<project><modelVersion>4.0.0</modelVersion><groupId>t</groupId>"
                + "<artifactId>t</artifactId><version>1</version><packaging>pom</packaging><dependencies><dependency>"
                + "<groupId>com.hcl.products.test</groupId><artifactId>surefire-boot</artifactId><version>1.0.0-SNAPSHOT</version>"
                + "<scope>test</scope></dependency></dependencies><build><plugins><plugin><groupId>com.hcl.products.suite</groupId>"
                + "<artifactId>021_plugin</artifactId><version>1.0.0-SNAPSHOT</version><configuration><argLine>-Djava.io.tmpdir="
                + dir + "</argLine><environmentVariables><TMPDIR>" + dir + "</TMPDIR><TEST_WORKBENCH_HOME>"
                + Path.of("../stubs/workbench-cmdline").toAbsolutePath() + "</TEST_WORKBENCH_HOME></environmentVariables>"
                + "</configuration><executions>" + run.apply("perf-test") + run.apply("webui-test")
                + "</executions></plugin></plugins></build></project>");

        String out = maven(dir, "-B", "-Dmaven.repo.local=" + repository(dir.resolve("repo")), "verify");
        int perf = out.indexOf("--- 021_plugin:1.0.0-SNAPSHOT:perf-test (perf-test)");
        int webui = out.indexOf("--- 021_plugin:1.0.0-SNAPSHOT:webui-test (webui-test)");
        assertTrue(out.contains("BUILD SUCCESS") && 0 < perf && perf < webui, out);
        assertTrue(out.substring(perf, webui).contains("Run verdict: PASS"), out);
        assertTrue(out.substring(perf, webui).contains("Tests run: 1, Failures: 0, Errors: 0, Skipped: 0\n"), out);
        assertTrue(out.substring(webui).contains("Run verdict: FAIL"), out);
        assertTrue(out.substring(webui).contains("Tests run: 1, Failures: 1, Errors: 0, Skipped: 0\n"), out);
    }

    /** Runs Maven of the Maven home the build runs in, in this JVM. */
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
        for (String part : "com/hcl/products/suite/021_plugin".split("/")) {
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
        Files.copy(Path.of("pom.xml"), version.resolve("021_plugin-1.0.0-SNAPSHOT.pom"));
        assertEquals(0, ToolProvider.findFirst("jar").orElseThrow().run(System.out, System.err, "cf",
                version.resolve("021_plugin-1.0.0-SNAPSHOT.jar").toString(), "-C", "target/classes", "."));
        return repo;
    }
}
