/*
 * Builds a small tester project in a temporary folder: an empty .ghp file, one stub resource and
 * two test resources whose files set PASS and FAIL verdicts. It also writes a pom that binds
 * start-stubs, run-tests and stop-stubs of 018_plugin in one execution. Maven verify then runs in
 * this JVM through MavenRun, against a local repository made by MavenRun.repository. All checks
 * read the captured Maven output and the child processes of this JVM.
 */
package com.hcl.products.test.it.maven.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** start-stubs, run-tests and stop-stubs of this build's plug-in, run by Maven (in this JVM) on a tester project. */
class GoalsTest {

    @Test
    void stubRunsWhileTheTestsRunAndTheirVerdictsAreReported(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("Stubs"));
        Files.createDirectories(dir.resolve("Tests"));
        Files.writeString(dir.resolve("Sample.ghp"), "");
        // The stub's file gives its resource type and the line it prints once running, which the
        // output check searches for.
        Files.writeString(dir.resolve("Stubs/Accounts.stub"), "type=stub_resource\noutput=Accounts stub ready");
        Files.writeString(dir.resolve("Tests/Login.it"), "verdict=PASS");
        Files.writeString(dir.resolve("Tests/Checkout.it"), "verdict=FAIL");
        // The run attribute lists the stub before both tests, separated by ';', in environment
        // Local. forkCount 0 and the CDATA-wrapped it_config_xml are passed to the plug-in as
        // configuration.
        Files.writeString(dir.resolve("pom.xml"), "<project><modelVersion>4.0.0</modelVersion><groupId>t</groupId>"
                + "<artifactId>t</artifactId><version>1</version><packaging>pom</packaging><dependencies><dependency>"
                + "<groupId>com.hcl.products.test.it</groupId><artifactId>it-plugin-boot</artifactId><version>1.0.0-SNAPSHOT</version>"
                + "<scope>test</scope></dependency></dependencies><build><plugins><plugin><groupId>com.hcl.products.suite</groupId>"
                + "<artifactId>018_plugin</artifactId><version>1.0.0-SNAPSHOT</version><configuration><forkCount>0</forkCount>"
                + "<properties><property><name>it_config_xml</name><value><![CDATA[<projects><project file='" + dir
                + "/Sample.ghp' environment='Local' run='Stubs/Accounts.stub;Tests/Login.it;Tests/Checkout.it'/></projects>]]>"
                + "</value></property></properties></configuration><executions><execution><goals><goal>start-stubs</goal>"
                + "<goal>run-tests</goal><goal>stop-stubs</goal></goals></execution></executions></plugin></plugins></build></project>");

        // -X turns on debug output; the goal header lines checked below come from that output.
        String out = MavenRun.maven(dir, "-B", "-X", "-Dmaven.repo.local=" + MavenRun.repository(dir.resolve("repo")), "verify");
        assertTrue(out.contains("BUILD SUCCESS"), out);
        int started = out.indexOf("Running Stubs/Accounts.stub in environment Local\nAccounts stub ready");
        // indexOf gives -1 when text is missing, so started > 0 fails if the stub never printed.
        // The second bound requires the stub output to come before run-tests begins.
        assertTrue(started > 0 && started < out.indexOf("--- 018_plugin:1.0.0-SNAPSHOT:run-tests"), out);
        // Only the two .it resources count as tests; Checkout's FAIL verdict is the one failure.
        assertTrue(out.contains("Tests run: 2, Failures: 1, Errors: 0, Skipped: 0\n"), out);
        assertTrue(out.contains("<<< FAILURE! - in Tests.Checkout.it\n"), out);
        // Each child process must exit within 10 seconds, otherwise get throws a TimeoutException
        // and the test fails.
        for (ProcessHandle runner : ProcessHandle.current().children().toList()) { // the stub: stopped, not left running
            runner.onExit().get(10, TimeUnit.SECONDS);
        }
    }
}
