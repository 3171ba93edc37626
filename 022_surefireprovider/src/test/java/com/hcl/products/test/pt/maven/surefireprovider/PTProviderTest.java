/*
 * Tests PTProvider without a Maven run. One dynamic proxy takes the place of the provider
 * parameters, console stream, reporter factory, run listener and output receiver. It records
 * printed lines and test outcome events in a buffer that the assertions then read. Tests that
 * touch the run log point java.io.tmpdir at their own temporary directory.
 */
package com.hcl.products.test.pt.maven.surefireprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.apache.maven.surefire.providerapi.ProviderParameters;
import org.apache.maven.surefire.report.ConsoleOutputReceiver;
import org.apache.maven.surefire.report.ConsoleStream;
import org.apache.maven.surefire.report.ReporterConfiguration;
import org.apache.maven.surefire.report.ReporterFactory;
import org.apache.maven.surefire.report.RunListener;
import org.apache.maven.surefire.suite.RunResult;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PTProviderTest
{
	/**
	 * Shared by the proxy and the assertions; JUnit Jupiter creates a new test instance per method
	 * by default, so each test starts with an empty buffer.
	 */
	private final StringBuilder console = new StringBuilder();

	private PTProvider provider(String configXml)
	{
		// Dispatches on method name only, whatever interface declares it; the getters answering p
		// return this same proxy, so logger, factory and reporter are all one object.
		InvocationHandler h = (p, m, a) -> switch (m.getName())
		{
			case "getConsoleLogger", "getReporterFactory", "createReporter" -> p;
			// The configuration XML reaches the provider under the pt_config_xml key.
			case "getProviderProperties" -> Map.of("pt_config_xml", configXml);
			case "getReporterConfiguration" -> new ReporterConfiguration(new File("target"), true);
			case "println" -> console.append(a[0]).append('\n');
			case "testSucceeded", "testFailed", "testError" -> console.append(m.getName()).append('\n');
			default -> null;
		};
		return new PTProvider((ProviderParameters) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ProviderParameters.class, ConsoleStream.class, ReporterFactory.class, RunListener.class,
						ConsoleOutputReceiver.class }, h));
	}

	@Test
	void verdictIsReadFromTheLogTheRunNames(@TempDir Path dir) throws Exception
	{
		System.setProperty("java.io.tmpdir", dir.toString()); // no CommandLineLog.txt here
		PTProvider provider = provider("");
		// Each pair is the log line and the expected RunVerdict name; the last line has no VERDICT
		// marker and is expected to give UNKNOWN.
		String[][] cases = { { "--VERDICT=PASS - test finished", "PASS" },
				{ "--VERDICT=INCONCLUSIVE - test finished", "INCONCLUSIVE" },
				{ "--VERDICT=FAIL - test finished", "FAIL" }, { "test stopped", "UNKNOWN" } };
		for (String[] c : cases)
		{
			// Each case writes its own log file, named after the expected verdict.
			Path log = Files.writeString(dir.resolve(c[1] + ".log"), "started\n" + c[0] + "\n");
			// The captured output names the log path after the 'can be found in :' text, and the
			// verdict is expected to come from that file.
			StringBuilder output = new StringBuilder(
					"[stdout] Further information about execution can be found in : " + log + "\n");
			assertEquals(RunVerdict.valueOf(c[1]), provider.testMe_parseVerdict(output));
		}
	}

	@Test
	void passingSuiteRunsAndSucceeds(@TempDir Path dir) throws Exception
	{
		System.setProperty("java.io.tmpdir", dir.toString());
		Files.writeString(dir.resolve("CommandLineLog.txt"), "--VERDICT=FAIL - earlier run\n"); // stale, not to be read
		// Creates workspace/p/pass.testsuite so the suite named in the XML exists.
		Files.writeString(Files.createDirectories(dir.resolve("p")).resolve("pass.testsuite"), "verdict=PASS\n");
		PrintStream out = System.out, err = System.err; // the provider captures them
		try
		{
			provider("<tests><test workspace=\"" + dir + "\" project=\"p\" suite=\"pass.testsuite\"/></tests>").invoke(null);
		}
		finally
		{
			// Restored in finally so later output stays visible even if invoke throws.
			System.setOut(out);
			System.setErr(err);
		}
		// Exactly one verdict line followed by one testSucceeded event.
		assertEquals("Run verdict: PASS\ntestSucceeded\n", console.toString());
	}

	@Test
	void missingSuiteFileRunsNothing(@TempDir Path dir) throws Exception
	{
		// No suite file exists under the workspace, so the run must fail with zero completed tests
		// and print 'Test not found'.
		RunResult result = provider("<tests><test workspace=\"" + dir
				+ "\" project=\"p\" suite=\"missing.testsuite\"/></tests>").invoke(null);
		assertTrue(result.isFailure());
		assertEquals(0, result.getCompletedCount());
		assertTrue(console.toString().contains("Test not found"), console.toString());
	}
}
