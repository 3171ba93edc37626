/*
 * Runs integration tests as a Surefire provider. invoke builds an execution configuration from the
 * provider properties, then for each project item gets a controller from a shared cache and runs
 * each non-stub resource as its own test set with one test case. Results reach Surefire through a
 * RunListener that also receives captured console output, and the reporter factory is closed on
 * every exit to produce the RunResult. Logging goes through the process-wide LoggerAdapterFactory:
 * invoke may point it at the console, and executeTestCase swaps it for the duration of each test.
 * Controllers created in the TESTS scope are removed after all items run, even when one fails.
 */
package com.hcl.products.test.it.maven.surefireprovider;

import com.zaldarex.comms.controllers.runtests.LoggerAdapter;
import com.zaldarex.comms.controllers.runtests.LoggerAdapterFactory;
import com.zaldarex.comms.controllers.runtests.RunTestsController;
import com.zaldarex.comms.controllers.runtests.RunTestsControllerCache;
import com.zaldarex.comms.controllers.runtests.RunTestsParameters;
import com.hcl.products.test.it.ExecutionConfig;
import com.hcl.products.test.it.ExecutionConfigFactory;
import com.hcl.products.test.it.RunTestsControllerKeyFactory;
import com.hcl.products.test.it.RunTestsService;
import com.hcl.products.test.it.RunTestsServiceFactory;
import com.hcl.products.test.it.SessionScope;
import com.hcl.products.test.it.SingletonRegistry;
import com.hcl.products.test.it.TestExecutionState;
import com.hcl.products.test.it.utils.LocaleUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.maven.surefire.cli.CommandLineOption;
import org.apache.maven.surefire.providerapi.ProviderParameters;
import org.apache.maven.surefire.providerapi.SurefireProvider;
import org.apache.maven.surefire.report.ConsoleOutputCapture;
import org.apache.maven.surefire.report.ConsoleOutputReceiver;
import org.apache.maven.surefire.report.ConsoleStream;
import org.apache.maven.surefire.report.PojoStackTraceWriter;
import org.apache.maven.surefire.report.ReportEntry;
import org.apache.maven.surefire.report.ReporterException;
import org.apache.maven.surefire.report.ReporterFactory;
import org.apache.maven.surefire.report.RunListener;
import org.apache.maven.surefire.report.SimpleReportEntry;
import org.apache.maven.surefire.report.StackTraceWriter;
import org.apache.maven.surefire.suite.RunResult;
import org.apache.maven.surefire.testset.TestSetFailedException;

public class ITProvider implements SurefireProvider {

	private final ConsoleStream consoleStream;
	private final ProviderParameters providerParameters;
	private final ResourceBundle resourceBundle;
	private final Locale locale;
	/**
	 * Created once per provider from the registry and used by executeTestCase to build a service
	 * for each test case.
	 */
	private final RunTestsServiceFactory runTestsServiceFactory;

	private static final String DEFAULT_TEST_CASE = "Default";

	public ITProvider(ProviderParameters providerParameters) {
		this.providerParameters = providerParameters;
		consoleStream = providerParameters.getConsoleLogger();
		locale = LocaleUtils.getLocale();
		resourceBundle = ResourceBundle.getBundle("messages", locale);
		runTestsServiceFactory = SingletonRegistry.getInstance().getRunTestsServiceFactory();
	}

	@Override
	public Iterable<Class<?>> getSuites() {
		// Always throws a localized message, so no suite list is ever offered; tests are found in
		// invoke from the execution configuration instead.
		String message = resourceBundle.getString("fork-count.non-zero-value-not-supported");
		throw new IllegalArgumentException(message);
	}

	@Override
	public RunResult invoke(Object forkTestSet) throws TestSetFailedException, ReporterException, InvocationTargetException {
		ReporterFactory reporterFactory = providerParameters.getReporterFactory();
		RunResult runResult;
		try {
			RunListener listener = reporterFactory.createReporter();
			
			// Redirects standard output and error to this listener, so the echo done in
			// executeTestCase ends up in the test reports.
			ConsoleOutputCapture.startCapture((ConsoleOutputReceiver) listener);

			Properties properties = new Properties();
			// The provider properties are copied into a Properties object because the config
			// factory accepts that type.
			properties.putAll(providerParameters.getProviderProperties());

			SingletonRegistry registry = SingletonRegistry.getInstance();
			ExecutionConfigFactory configFactory = registry.getExecutionConfigFactory();
			ExecutionConfig config = configFactory.create(properties);

			LoggerAdapterFactory factory = LoggerAdapterFactory.getInstance();
			// The console adapter is installed only when Maven runs at debug level; otherwise the
			// factory keeps its current adapter.
			boolean debugEnabled = providerParameters.getMainCliOptions().contains(CommandLineOption.LOGGING_LEVEL_DEBUG);
			if (debugEnabled) {
				factory.setLoggerAdapter(new ConsoleStreamLoggerAdapter(consoleStream));
			}

			factory.getLoggerAdapter().log(getClass(), "Input Locale: " + locale + ", Selected Locale: " + resourceBundle.getLocale());
			executeTestCases(listener, config);
		} catch (Throwable throwable) {
			throw new TestSetFailedException(throwable);
		}
		finally {
			// Closing in finally releases the reporters on both paths; when an exception is
			// propagating, the RunResult is discarded.
			runResult = reporterFactory.close();
		}
		return runResult;
	}

	private void executeTestCases(RunListener listener, ExecutionConfig config) throws InterruptedException, IOException {
		SingletonRegistry registry = SingletonRegistry.getInstance();
		// Fetched once, so these log lines keep using the adapter set in invoke, unaffected by the
		// swaps in executeTestCase.
		LoggerAdapter loggerAdapter = LoggerAdapterFactory.getInstance().getLoggerAdapter();
		RunTestsControllerCache cache = registry.getRunTestsControllerCache();
		try {
			for (ExecutionConfig.ProjectItem projectItem : config.getProjectItems()) {
				String projectFilePath = projectItem.getProjectFilePath();
				String args = projectItem.getArgs();
				List<String> resources = projectItem.getResources();
				// Removes every ".ghp", not only a suffix; for example "app/Main.ghp" gives
				// "app/Main".
				String projectName = projectFilePath.replace(".ghp", "");
				loggerAdapter.log(getClass(), "executeTestCases() projectName: " + projectName);

				RunTestsParameters parameters = new RunTestsParameters();
				parameters.withProject(projectItem.getProjectFilePath());
				parameters.withAdditionalArgs(projectItem.getArgs());

				if (config.getProcessStartupTimeout() != null) {
					// A non-numeric timeout throws NumberFormatException, which ends the whole run
					// as a failed test set.
					parameters.withStartupTimeout(Integer.parseInt(config.getProcessStartupTimeout()));
				}
				// The key combines the project path and args, and the controller is registered
				// under the TESTS scope that the finally block clears.
				RunTestsController controller = cache.create(RunTestsControllerKeyFactory.of(projectFilePath, args), SessionScope.TESTS, parameters, registry.getValueFactory());
				RunTestsService runTestsService = registry.getRunTestsServiceFactory().create(controller);
				for (String resource : resources) {
					// Stub resources are skipped entirely, so they produce no report entry.
					if (!runTestsService.isStub(resource)) {
						loggerAdapter.log(getClass(), "executeTestCases() testPath: " + resource);
						// Slashes of either kind become dots, so "suite/Login.test" and
						// "suite\Login.test" both give "suite.Login.test".
						String testPathName = resource.replaceAll("[\\\\/]", ".");
						SimpleReportEntry projectEntry = new SimpleReportEntry(projectName, testPathName);
						listener.testSetStarting(projectEntry);
						// For example, this gives "Default(suite.Login.test)".
						String testCaseName = "Default(" + testPathName + ")";
						executeTestCase(listener, controller, resource, projectItem.getEnvironment(), testPathName, testCaseName);
						listener.testSetCompleted(projectEntry);
					}
				}
			}
		} finally {
			// Runs even when a project item fails midway, so no TESTS-scope controller outlives
			// this call.
			cache.removeAll(SessionScope.TESTS);
		}
	}

	/**
	 * Reports one resource as a single test, ending as passed, failed or errored; exceptions from
	 * the execution are reported rather than thrown.
	 */
	private void executeTestCase(RunListener listener, RunTestsController controller, String testPath, String environment, String testPathName, String testCaseName) {
		ReportEntry testPathEntry = new SimpleReportEntry(testPathName, testCaseName);
		listener.testStarting(testPathEntry);

		LoggerAdapterFactory factory = LoggerAdapterFactory.getInstance();
		LoggerAdapter originalLoggerAdapter = factory.getLoggerAdapter();
		LoggerAdapter testOutputLoggerAdapter = new LoggerAdapter() {
			@Override
			public void log(Class loggerClass, String line) {
				// Output sent to System.out is captured into the listener's report by the capture
				// started in invoke.
				System.out.println(line);
			}
		};

		LoggerAdapter loggerAdapter = new AggregateLoggerAdapter() {
			// Each line goes first to the test output and then to the adapter that was current on
			// entry.
			private final Iterable<LoggerAdapter> delegates = Arrays.asList(testOutputLoggerAdapter, originalLoggerAdapter);

			@Override
			protected Iterable<LoggerAdapter> delegates() {
				return delegates;
			}
		};

		// The swap is global, so any code that logs through the factory during execution reaches
		// both delegates.
		factory.setLoggerAdapter(loggerAdapter);

		try {
			RunTestsService runTestsService = runTestsServiceFactory.create(controller);
			TestExecutionState state = runTestsService.executeTest(environment, testPath);
			// States other than passed or failure send no outcome event after testStarting.
			switch (state) {
				case TEST_PASSED: {
					listener.testSucceeded(testPathEntry);
					break;
				}
				case TEST_FAILURE: {
					String message = resourceBundle.getString("test-failure.message");
					// A synthetic AssertionError carries the localized message, so the report
					// shows a failure rather than an error.
					StackTraceWriter stackWriter = new PojoStackTraceWriter(testPathName, testCaseName, new AssertionError(message));
					listener.testFailed(SimpleReportEntry.withException(testPathName, testCaseName, stackWriter));
					break;
				}
				default: {
					// NO action needs to be done in remaining cases.
					break;
				}
			}
		} catch (Throwable throwable) {
			// Any throwable is reported as a test error, which Surefire counts separately from
			// assertion failures.
			StackTraceWriter stackWriter = new PojoStackTraceWriter(testPathName, testCaseName, throwable);
			listener.testError(SimpleReportEntry.withException(testPathName, testCaseName, stackWriter));
		}

		// Restores the adapter from entry, so the next test case wraps the original instead of
		// stacking wrappers.
		factory.setLoggerAdapter(originalLoggerAdapter);
	}

	@Override
	public void cancel() {
		// Only prints a localized notice naming this method; it does not stop tests that are
		// running.
		String template = resourceBundle.getString("unexpected-method-invocation");
		consoleStream.println(MessageFormat.format(template, "ITProvider.cancel()"));
	}
}
