/*
 * Runs ITProvider directly on a temporary project holding one stub and two test resources, and
 * captures what it reports. A dynamic proxy serves as both RunListener and ConsoleOutputReceiver.
 * It records only testSucceeded, testFailed and testError calls, as method name, entry name and
 * message. The ReporterFactory hands out that proxy, and its close counts the recorded results.
 * The expected list shows that the stub produces no entry and that the tests are reported in run
 * order.
 */
package com.hcl.products.test.it.maven.surefireprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.maven.surefire.booter.BaseProviderFactory;
import org.apache.maven.surefire.report.ConsoleOutputReceiver;
import org.apache.maven.surefire.report.ReportEntry;
import org.apache.maven.surefire.report.ReporterConfiguration;
import org.apache.maven.surefire.report.ReporterFactory;
import org.apache.maven.surefire.report.RunListener;
import org.apache.maven.surefire.suite.RunResult;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ITProviderTest {

    @Test
    void reportsEachTestResourceWithItsVerdict(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("Sample.ghp"), "");
        Files.createDirectories(dir.resolve("Tests"));
        Files.writeString(dir.resolve("Tests/Stub.stub"), "type=stub_resource");
        Files.writeString(dir.resolve("Tests/Login.it"), "verdict=PASS");
        Files.writeString(dir.resolve("Tests/Pay.it"), "verdict=FAIL");
        List<String> results = new ArrayList<>();
        // Every proxied method returns null, which is enough for the void listener and console
        // methods the provider calls.
        Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RunListener.class, ConsoleOutputReceiver.class}, (proxy, method, args) -> {
                    // Other listener calls, such as test starts or console output, are ignored so
                    // that only verdicts are compared.
                    if (method.getName().matches("test(Succeeded|Failed|Error)")) {
                        ReportEntry entry = (ReportEntry) args[0];
                        results.add(method.getName() + " " + entry.getName() + " " + entry.getMessage());
                    }
                    return null;
                });
        BaseProviderFactory parameters = new BaseProviderFactory(new ReporterFactory() {
            public RunListener createReporter() {
                return (RunListener) listener;
            }

            public RunResult close() {
                return new RunResult(results.size(), 0, 0, 0);
            }
        }, false);
        // Report files go to the temporary folder, not to the working directory.
        parameters.setReporterConfiguration(new ReporterConfiguration(dir.toFile(), true));
        // The project file is given by its absolute path; the three resources are run in the
        // listed order.
        parameters.setProviderProperties(Map.of("it_config_xml", "<projects><project file=\"" + dir.resolve("Sample.ghp")
                + "\" run=\"Tests/Stub.stub;Tests/Login.it;Tests/Pay.it\"/></projects>"));
        // The streams are restored in finally even if invoke throws, so any redirection made
        // during the run does not outlive it.
        PrintStream out = System.out, err = System.err;
        try {
            new ITProvider(parameters).invoke(null);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        // Login passes with no message; Pay fails with the verdict text; the stub has no entry.
        assertEquals(List.of("testSucceeded Default(Tests.Login.it) null",
                "testFailed Default(Tests.Pay.it) The test resource ended with verdict FAIL."), results);
    }
}
