/*
 * Runs perf-test and webui-test of 021_plugin through Maven in this JVM, reusing MavenRun from
 * 018_plugin's test jar. A perfproj folder holds two suites whose files set PASS and FAIL. The run
 * function builds one execution per goal, pointing perf-test at pass.testsuite and webui-test at
 * fail.testsuite through pt_config_xml. The output is then cut at each goal's header, so that each
 * verdict and count is checked only within its own goal's section.
 */
package com.hcl.products.test.pt.maven.plugin;

import static com.hcl.products.test.it.maven.plugin.MavenRun.maven;
import static com.hcl.products.test.it.maven.plugin.MavenRun.repository;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Function;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** perf-test and webui-test of this build's plug-in, run by Maven on suites of the stand-in workbench command line. */
class GoalsTest {

    @Test
    void eachGoalRunsItsSuiteAndReportsTheVerdict(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("perfproj"));
        Files.writeString(dir.resolve("perfproj/pass.testsuite"), "verdict=PASS");
        Files.writeString(dir.resolve("perfproj/fail.testsuite"), "verdict=FAIL");
        // The execution id equals the goal name, which is why the header lines searched later end
        // in "(perf-test)" and "(webui-test)".
        Function<String, String> run = goal -> "<execution><id>" + goal + "</id><goals><goal>" + goal + "</goal></goals>"
                + "<configuration><properties><property><name>pt_config_xml</name><value><![CDATA[<tests><test workspace='"
                + dir + "' project='perfproj' suite='" + (goal.equals("perf-test") ? "pass" : "fail")
                + ".testsuite'/></tests>]]></value></property></properties></configuration></execution>";
        // argLine and TMPDIR send temporary files into the test folder. TEST_WORKBENCH_HOME is
        // made absolute from the module folder that Maven is run from.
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
        // 0 < perf < webui proves both goals ran, perf-test first, as executions in one phase run
        // in pom order. The build still succeeds although webui-test reports a failure.
        assertTrue(out.contains("BUILD SUCCESS") && 0 < perf && perf < webui, out);
        // The substring between the two headers holds only perf-test's output, so its PASS cannot
        // be confused with webui-test's FAIL.
        assertTrue(out.substring(perf, webui).contains("Run verdict: PASS"), out);
        assertTrue(out.substring(perf, webui).contains("Tests run: 1, Failures: 0, Errors: 0, Skipped: 0\n"), out);
        // From the webui-test header to the end, the FAIL suite must show one run and one failure.
        assertTrue(out.substring(webui).contains("Run verdict: FAIL"), out);
        assertTrue(out.substring(webui).contains("Tests run: 1, Failures: 1, Errors: 0, Skipped: 0\n"), out);
    }
}
