/*
 * Runs performance tests described in XML as external command-line processes under Maven Surefire,
 * reporting each test as its own test set. invoke checks that TEST_WORKBENCH_HOME holds a cmdline
 * directory with the platform script, unmarshals the tests from a provider property, and validates
 * them all, which may fill in workspace, project and a project-relative test path from the Eclipse
 * folder layout. It then runs each test: the script is launched with flags built from the test's
 * fields, stdout and stderr are gathered into one prefixed transcript, and pass or fail comes from
 * the exit code and a verdict line in the run's log. Each transcript is saved as a .txt file under
 * the reports directory. invoke sets cmdLineDir and cmdLineFile, and launchAndWait and
 * getCommandLine depend on them.
 */
package com.hcl.products.test.pt.maven.surefireprovider;

import com.hcl.products.test.pt.internals.xml.Test;
import com.hcl.products.test.pt.internals.xml.Tests;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.PumpStreamHandler;
import org.apache.maven.surefire.providerapi.ProviderParameters;
import org.apache.maven.surefire.providerapi.SurefireProvider;
import org.apache.maven.surefire.report.ConsoleOutputCapture;
import org.apache.maven.surefire.report.ConsoleOutputReceiver;
import org.apache.maven.surefire.report.ConsoleStream;
import org.apache.maven.surefire.report.LegacyPojoStackTraceWriter;
import org.apache.maven.surefire.report.ReportEntry;
import org.apache.maven.surefire.report.ReporterException;
import org.apache.maven.surefire.report.ReporterFactory;
import org.apache.maven.surefire.report.RunListener;
import org.apache.maven.surefire.report.SafeThrowable;
import org.apache.maven.surefire.report.SimpleReportEntry;
import org.apache.maven.surefire.report.StackTraceWriter;
import org.apache.maven.surefire.suite.RunResult;
import org.apache.maven.surefire.testset.TestSetFailedException;

public class PTProvider implements SurefireProvider
{
	/**
	 * Provider property whose value is the XML text of the tests; parseXml reads it.
	 */
	private static final String CONFIG_XML_PROPERTY = "pt_config_xml";
	private final static String newLine = System.getProperty("line.separator");
	/**
	 * Set only when providerParameters is non-null; all user-facing messages go through it.
	 */
	private ConsoleStream consoleStream;

	private final ProviderParameters providerParameters;
	private final ResourceBundle resourceBundle;
	private final Locale locale;

	/**
	 * Byte sink for one process stream: it buffers bytes until a newline, then appends the whole
	 * line with its prefix to the shared transcript. Any text after the last newline stays
	 * buffered and is not appended.
	 */
	private final class ProcessOutputCollector extends OutputStream
	{
		private final StringBuilder output;
		private final String prefix;

		ByteArrayOutputStream currentLine = new ByteArrayOutputStream();

		private ProcessOutputCollector(StringBuilder output, String prefix)
		{
			this.output = output;
			this.prefix = prefix;
		}

		@Override
		public void write(int b) throws IOException
		{
			currentLine.write(b);
			if (b == '\n')
			{
				// Both collectors share one builder and PumpStreamHandler pumps stdout and stderr
				// on separate threads, so each line append is locked on the builder to keep lines
				// whole.
				synchronized (output)
				{
					output.append(prefix);
					output.append(new String(currentLine.toByteArray()));
				}
				// Clears the buffer so the next line starts empty.
				currentLine.reset();
			}
		}
	}

	public PTProvider(ProviderParameters providerParameters)
	{
		this.providerParameters = providerParameters;
		if (providerParameters != null)
		{
			consoleStream = providerParameters.getConsoleLogger();
		}
		locale = Locale.getDefault();
		// Messages come from the "messages" bundle for the default locale; getBundle throws if
		// that bundle cannot be found.
		resourceBundle = ResourceBundle.getBundle("messages", locale);
	}

	@Override
	public Iterable<Class<?>> getSuites()
	{
		// Logs that this call is unexpected and returns null instead of any suites.
		String template = resourceBundle.getString("unexpected-method-invocation");
		consoleStream.println(MessageFormat.format(template, "PTProvider.getSuites()"));
		return null;
	}

	@Override
	public RunResult invoke(Object forkTestSet)
			throws TestSetFailedException, ReporterException, InvocationTargetException
	{
		RunResult runResult = null;
		String rptLocation = System.getenv("TEST_WORKBENCH_HOME");
		// When the variable is unset, invoke reports no tests run rather than a failure; a missing
		// directory or script below returns a failure result.
		if (rptLocation == null)
		{
			consoleStream.println(resourceBundle.getString("ENV_VAR_NOT_SET"));
			return RunResult.noTestsRun();
		}
		String dirname = rptLocation + File.separator + "cmdline";
		cmdLineDir = new File(dirname);
		if (!cmdLineDir.exists())
		{
			consoleStream.println(resourceBundle.getString("ENV_VAR_BAD_SET"));
			return RunResult.failure(RunResult.noTestsRun(), new Exception());
		}
		// A backslash separator means Windows, so the .bat launcher is used; otherwise the .sh
		// one.
		String exec = (File.separatorChar == '\\') ? "cmdline.bat" : "cmdline.sh";
		cmdLineFile = new File(dirname, exec);
		if (!cmdLineFile.exists())
		{
			consoleStream.println(resourceBundle.getString("ENV_VAR_BAD_SET"));
			return RunResult.failure(RunResult.noTestsRun(), new Exception());
		}

		// parseXml returns null when the property is absent or empty or the XML cannot be
		// unmarshalled, and validateTests rejects null.
		Tests tests = parseXml(CONFIG_XML_PROPERTY);
		// Every test is validated, and possibly rewritten, before any test is launched, so one
		// invalid test stops the whole run.
		if (!validateTests(tests))
		{
			// not need to reporterFactory.close(); as no test was started
			return RunResult.failure(RunResult.noTestsRun(), new Exception());
		}

		// Each test gets a fresh reporter, closed in finally so its report is written even on
		// error; invoke returns the result of the last close, or null when the list is empty.
		for (Test test : tests.getTests())
		{
			ReporterFactory reporterFactory = providerParameters.getReporterFactory();
			try
			{
				RunListener listener = reporterFactory.createReporter();
				// Routes captured System.out and System.err output into this test's listener.
				ConsoleOutputCapture.startCapture((ConsoleOutputReceiver) listener);

				executePerformanceTest(test, listener);
			}
			catch (Throwable throwable)
			{
				throw new TestSetFailedException(throwable);
			}
			finally
			{
				runResult = reporterFactory.close();
			}
		}
		return runResult;
	}

	private File cmdLineDir;
	private File cmdLineFile;

	private Tests parseXml(String config_xml_property_key)
	{
		Properties properties = new Properties();
		properties.putAll(providerParameters.getProviderProperties());
		String configXml = properties.getProperty(config_xml_property_key);

		try
		{
			JAXBContext jaxbContext = JAXBContext.newInstance(Tests.class);
			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

			if (configXml != null && configXml.length() > 0)
			{
				Reader reader = new StringReader(configXml);
				return (Tests) unmarshaller.unmarshal(reader);
			}
		}
		catch (JAXBException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	private void executePerformanceTest(Test test, RunListener listener)
			throws InterruptedException, IOException
	{
		// Report name is the project, "/", then suite, else schedule, else aftsuite, then a
		// timestamp; this preference differs from getTestName. Example: project P, suite S gives
		// "P/S_YYYYMMDD_HHMMSS".
		String name = test.getProject() + "/"
				+ ((test.getSuite() == null) ? ((test.getSchedule() == null) ? test.getAftsuite()
						: test.getSchedule()) : test.getSuite()) + getTimestamp();
		SimpleReportEntry perfTestSetEntry = new SimpleReportEntry(name, name,
				new LegacyPojoStackTraceWriter(this.getClass().toString(), "executePerformanceTest",
						new Exception()),
				null);
		listener.testSetStarting(perfTestSetEntry);

		// Carries a TEST_FAIL_VERDICT message so a testFailed report shows that text plus the
		// name.
		ReportEntry perfTestEntry = new SimpleReportEntry(name, name,
				new MyStackTraceWriter(name,
						new TestSetFailedException(resourceBundle.getString("TEST_FAIL_VERDICT"))),
				null);
		listener.testStarting(perfTestEntry);
		StringBuilder output = new StringBuilder();
		try
		{

			// A non-zero exit code fails the test without reading the log.
			int exitCode = launchAndWait(test, output);
			if (exitCode == 0)
			{
				/* even if the process returned success, check the report */

				RunVerdict verdict = parseVerdict(output);
				// INCONCLUSIVE counts as success; FAIL, ERROR and UNKNOWN fail the test.
				if (verdict == RunVerdict.PASS || verdict == RunVerdict.INCONCLUSIVE)
				{
					listener.testSucceeded(perfTestEntry);
				}
				else
				{
					listener.testFailed(perfTestEntry);
				}
			}
			else
			{
				listener.testFailed(perfTestEntry);
			}
		}
		catch (Throwable t)
		{
			// Any throwable from launching or parsing is reported as a test error, not a failure.
			StackTraceWriter stackWriter = new LegacyPojoStackTraceWriter(name, name, t);
			listener.testError(SimpleReportEntry.withException(name, name, stackWriter));
		}

		BufferedWriter writer = null;
		try
		{
			// The name holds "/", so the project becomes a subdirectory: "P/S_..." is written to
			// reportsDir/P/S_....txt, hence the parent is created first.
			File file = new File(providerParameters.getReporterConfiguration().getReportsDirectory(),
					name + ".txt");
			if (!file.getParentFile().exists())
				file.getParentFile().mkdirs();
			// Writes with the platform default charset.
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
			writer.write(output.toString());
		}
		finally
		{
			if (writer != null)
				writer.close();
		}

		// Skipped if writing the transcript throws; that IOException reaches invoke, which wraps
		// it.
		listener.testSetCompleted(perfTestSetEntry);
	}

	/**
	 * Builds "_" + yyyyMMdd + "_" + HHmmss from local time; MONTH is zero-based in Calendar, hence
	 * the +1.
	 */
	private String getTimestamp()
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		int year = c.get(Calendar.YEAR);
		String stringMonth = formatNumber(c.get(Calendar.MONTH) + 1);
		String stringDay = formatNumber(c.get(Calendar.DATE));
		String stringH = formatNumber(c.get(Calendar.HOUR_OF_DAY));
		String stringM = formatNumber(c.get(Calendar.MINUTE));
		String stringS = formatNumber(c.get(Calendar.SECOND));

		return "_" + year + stringMonth + stringDay + "_" + stringH + stringM + stringS;
	}

	/**
	 * Zero-pads single digits: 7 gives "07", 12 stays "12".
	 */
	private String formatNumber(int x)
	{
		String s = "" + x;
		if (x <= 9)
			s = "0" + x;
		return s;
	}

	/**
	 * Public entry point that exposes parseVerdict directly.
	 */
	public RunVerdict testMe_parseVerdict(StringBuilder output)
	{
		return parseVerdict(output);
	}

	/**
	 * Finds the run log, appends its lines to the transcript with a [stdout] prefix, and returns
	 * the first verdict found; UNKNOWN when there is no log, no verdict line, or a read error.
	 */
	private RunVerdict parseVerdict(StringBuilder output)
	{

		File log = extractCommandLineLog(output.toString());
		if (log != null)
		{
			BufferedReader br = null;

			output.append(newLine + "[stdout]" + " Dumping contents of : " + log.getName() + newLine
					+ newLine);

			String line;
			Matcher matcher;
			// verdict lines look like: --VERDICT=PASS - test finished at: <date>
			Pattern pattern = Pattern.compile("--VERDICT=(INCONCLUSIVE|ERROR|PASS|FAIL).*");

			try
			{
				br = new BufferedReader(new FileReader(log));
				while ((line = br.readLine()) != null)
				{
					output.append("[stdout]" + " " + line + newLine);
					matcher = pattern.matcher(line);
					if (matcher.find())
					{
						String verdict = matcher.group(1);
						consoleStream
								.println(resourceBundle.getString("RUN_VERDICT") + " " + verdict);
						// Returning at the first match stops dumping the log there, but the end
						// marker is still appended in finally.
						return RunVerdict.valueOf(verdict);
					}
				}
			}
			catch (Exception e)
			{
			}
			finally
			{
				try
				{
					output.append(newLine + "[stdout]" + " End Content of :" + log.getName()
							+ newLine);
					if (br != null)
						br.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		return RunVerdict.UNKNOWN;
	}

	private File extractCommandLineLog(String output)
	{
		// A CommandLineLog.txt in the temp directory takes precedence over any path printed by the
		// process; launchAndWait removes any earlier one before each launch.
		File log = new File(System.getProperty("java.io.tmpdir") + "/CommandLineLog.txt");
		if (log.exists())
			return log;
		if (output != null && !output.isEmpty())
		{
			Pattern pattern = Pattern
					.compile("Further information about execution can be found in : (.*)");
			Matcher matcher = pattern.matcher(output);
			// Tries each "Further information…" line in turn and returns the first path that
			// exists; since . does not match a line break, each capture ends at its line's end. An
			// empty capture ends the search with null.
			while (matcher.find())
			{
				String logPath = matcher.group(1);
				if (logPath != null && !logPath.isEmpty())
				{
					File f = new File(logPath);
					if (f.exists())
					{
						return f;
					}
				}
				else
				{
					return null;
				}
			}
		}
		return null;
	}

	private int launchAndWait(Test test, StringBuilder output)
			throws IOException, InterruptedException
	{
		CommandLine commandLine = getCommandLine(test);
		// Echoes the command as "> executable arg1 arg2" and a blank line ahead of the process
		// output.
		output.append("> ");
		output.append(commandLine.getExecutable());
		for (String arg : commandLine.getArguments())
		{
			output.append(" ");
			output.append(arg);
		}
		output.append(newLine);
		output.append(newLine);

		DefaultExecutor executor = new DefaultExecutor();
		executor.setWorkingDirectory(cmdLineDir);
		// Separate collectors tag each stream's lines with [stdout] or [stderr] in the same
		// transcript.
		executor.setStreamHandler(new PumpStreamHandler(
				new ProcessOutputCollector(output, "[stdout]" + " "),
				new ProcessOutputCollector(output, "[stderr]" + " ")));
		// Removes a previous run's temp log so extractCommandLineLog cannot read a stale verdict.
		new File(System.getProperty("java.io.tmpdir") + "/CommandLineLog.txt").delete();
		// Blocks until the process exits.
		int exitCode = executor.execute(commandLine);
		output.append(newLine);
		output.append("exit-code: ");
		output.append(exitCode);
		output.append(newLine);
		return exitCode;
	}

	/**
	 * Adds each non-null field of the test as a flag and its value, in this fixed order. Example:
	 * project P and suite S give "cmdline.sh -project P -suite S".
	 */
	private CommandLine getCommandLine(Test test)
	{
		CommandLine ret = new CommandLine(cmdLineFile);

		String s = test.getCompare();
		if (s != null)
		{
			ret.addArgument("-compare");
			ret.addArgument(s);
		}

		s = test.getConfigfile();
		if (s != null)
		{
			ret.addArgument("-configfile");
			ret.addArgument(s);
		}

		s = test.getDuration();
		if (s != null)
		{
			ret.addArgument("-duration");
			ret.addArgument(s);

		}
		s = test.getExportlog();
		if (s != null)
		{
			ret.addArgument("-exportlog");
			ret.addArgument(s);
		}

		s = test.getExportlogmillis();
		if (s != null)
		{
			ret.addArgument("-exportlogmillis");
			ret.addArgument(s);
		}

		s = test.getExportstatreportlist();
		if (s != null)
		{
			ret.addArgument("-exportstatreportlist");
			ret.addArgument(s);
		}

		s = test.getExportstats();
		if (s != null)
		{
			ret.addArgument("-exportstats");
			ret.addArgument(s);
		}

		s = test.getExportstatshtml();
		if (s != null)
		{
			ret.addArgument("-exportstatshtml");
			ret.addArgument(s);
		}

		s = test.getOverwrite();
		if (s != null)
		{
			ret.addArgument("-overwrite");
			ret.addArgument(s);
		}

		s = test.getPlugins();
		if (s != null)
		{
			ret.addArgument("-plugins");
			ret.addArgument(s);
		}

		s = test.getProject();
		if (s != null)
		{
			ret.addArgument("-project");
			ret.addArgument(s);
		}

		s = test.getProtocolinput();
		if (s != null)
		{
			ret.addArgument("-protocolinput");
			ret.addArgument(s);
		}

		// -quiet is a bare flag; its field's value only decides whether it is present.
		s = test.getQuiet();
		if (s != null)
		{
			ret.addArgument("-quiet");
		}

		s = test.getRate();
		if (s != null)
		{
			ret.addArgument("-rate");
			ret.addArgument(s);
		}

		s = test.getResults();
		if (s != null)
		{
			ret.addArgument("-results");
			ret.addArgument(s);
		}

		s = test.getSchedule();
		if (s != null)
		{
			ret.addArgument("-schedule");
			ret.addArgument(s);
		}

		s = test.getServicename();
		if (s != null)
		{
			ret.addArgument("-servicename");
			ret.addArgument(s);
		}

		s = test.getServiceargs();
		if (s != null)
		{
			ret.addArgument("-serviceargs");
			ret.addArgument(s);
		}

		s = test.getSuite();
		if (s != null)
		{
			ret.addArgument("-suite");
			ret.addArgument(s);
		}

		s = test.getAftsuite();
		if (s != null)
		{
			ret.addArgument("-aftsuite");
			ret.addArgument(s);
		}

		s = test.getTimerange();
		if (s != null)
		{
			ret.addArgument("-timerange");
			ret.addArgument(s);
		}

		s = test.getUsercomments();
		if (s != null)
		{
			ret.addArgument("-usercomments");
			ret.addArgument(s);
		}

		s = test.getUsers();
		if (s != null)
		{
			ret.addArgument("-users");
			ret.addArgument(s);
		}

		s = test.getVarfile();
		if (s != null)
		{
			ret.addArgument("-varfile");
			ret.addArgument(s);
		}

		s = test.getVmargs();
		if (s != null)
		{
			ret.addArgument("-vmargs");
			ret.addArgument(s);
		}

		s = test.getWorkspace();
		if (s != null)
		{
			ret.addArgument("-workspace");
			ret.addArgument(s);
		}

		return ret;
	}

	/**
	 * Returns false for null tests or at the first invalid test, leaving later ones unchecked.
	 */
	private boolean validateTests(Tests tests)
	{
		if (tests == null)
		{
			return false;
		}
		for (Test test : tests.getTests())
		{
			if (!validateTest(test))
			{
				return false;
			}
		}
		return true;
	}

	private boolean validateTest(Test test)
	{
		if (test == null)
			return false;

		// Uses schedule, then suite, then aftsuite as the path to check.
		String testName = getTestName(test);
		if (testName == null || testName.isEmpty())
		{
			consoleStream.println(resourceBundle.getString("XML_MISSING_TEST"));
			return false;
		}

		File f = new File(testName);
		// A missing path is rejected only when workspace or project is unset; with both given it
		// may be relative to the project, which is checked at the end.
		if (!f.exists() && (test.getWorkspace() == null || test.getProject() == null))
		{
			consoleStream.println(resourceBundle.getString("NON_EXISTING_TEST") + ": " + testName);
			return false;
		}

		// Example: /ws/P/tests/S.testsuite, with /ws/.metadata and /ws/P/.project naming P, yields
		// workspace "/ws", project "P" and test "tests/S.testsuite".
		EclipseDirSniffer d = new EclipseDirSniffer(f.getAbsolutePath());
		if (d.getTestName() != null)
		{
			consoleStream.println("Setting test:" + d.getTestName());
			// Replaces the test path with its project-relative form.
			setTestName(test, d.getTestName());
		}

		if (test.getWorkspace() == null)
		{
			if (d.getWorkspaceDir() == null)
			{
				consoleStream.println(resourceBundle.getString("XML_MISSING_WSP"));
				return false;
			}
			consoleStream.println("Setting workspace:" + d.getWorkspaceDir());
			test.setWorkspace(d.getWorkspaceDir());
		}

		if (test.getProject() == null)
		{
			if (d.getProjectName() == null)
			{
				consoleStream.println(resourceBundle.getString("XML_MISSING_PROJECT"));
				return false;
			}
			consoleStream.println("Setting project:" + d.getProjectName());
			test.setProject(d.getProjectName());
		}

		// Rechecks with the possibly rewritten name; a relative name is tried under
		// workspace/project.
		File ff = new File(getTestName(test));
		if (!ff.exists() && test.getWorkspace() != null && test.getProject() != null)
		{
			// fall back to a path relative to the workspace project
			ff = new File(test.getWorkspace() + "/" + test.getProject() + "/" + getTestName(test));
			if (!ff.exists())
			{
				consoleStream.println(
						resourceBundle.getString("NON_EXISTING_TEST") + ": " + d.getTestName());
				return false;
			}
		}

		return true;
	}

	/**
	 * Schedule wins over suite, which wins over aftsuite.
	 */
	private String getTestName(Test test)
	{
		return test.getSchedule() == null
				? test.getSuite() == null ? test.getAftsuite() : test.getSuite()
				: test.getSchedule();
	}

	private void setTestName(Test test, String name)
	{
		// Every one of the three fields that is set gets the same new name.
		if (test.getSchedule() != null)
			test.setSchedule(name);
		if (test.getSuite() != null)
			test.setSuite(name);
		if (test.getAftsuite() != null)
			test.setAftsuite(name);
	}

	@Override
	public void cancel()
	{
		// Logs that this call is unexpected and does nothing else.
		String template = resourceBundle.getString("unexpected-method-invocation");
		consoleStream.println(MessageFormat.format(template, "PTProvider.cancel()"));
		return;
	}

	/**
	 * Trace text is the failure message, ": " and the test name; the trimmed forms return that
	 * same string.
	 */
	private class MyStackTraceWriter implements StackTraceWriter
	{
		private final Throwable t;
		private final String name;

		public MyStackTraceWriter(String name, Throwable t)
		{
			this.name = name;
			this.t = t;
		}

		@Override
		public String writeTraceToString()
		{
			return t.getLocalizedMessage() + ": " + name;
		}

		@Override
		public String writeTrimmedTraceToString()
		{
			return writeTraceToString();
		}

		@Override
		public String smartTrimmedStackTrace()
		{
			return writeTraceToString();
		}

		@Override
		public SafeThrowable getThrowable()
		{
			return new SafeThrowable(t);
		}
	}

	/**
	 * Walks up the ancestors of a path, deepest first: the first one holding a .metadata directory
	 * becomes the workspace, and the first one holding a .project file gives the project name,
	 * with the rest of the path as the test name.
	 */
	private static class EclipseDirSniffer
	{
		private String workspaceDir;
		private String projectName;
		private String testName;

		public EclipseDirSniffer(String absPath)
		{
			// The separator is quoted because a Windows backslash is a regex metacharacter. For
			// "/ws/P/x" the parts are "", "ws", "P", "x", so rebuilt prefixes start with "/".
			String[] pathParts = absPath.split(Pattern.quote(File.separator));
			for (int depth = pathParts.length; depth > 0; depth--)
			{
				String prefix = "";
				for (int i = 0; i < depth; i++)
				{
					prefix += pathParts[i] + File.separator;
				}
				String metadata = prefix + ".metadata";
				File dir = new File(metadata);
				if (dir.exists() && dir.isDirectory())
				{
					if (prefix.endsWith(File.separator))
						workspaceDir = prefix.substring(0, prefix.lastIndexOf(File.separator));
					else
						workspaceDir = prefix;
					break;
				}
			}

			for (int depth = pathParts.length; depth > 0; depth--)
			{
				String prefix = "";
				for (int i = 0; i < depth; i++)
				{
					prefix += pathParts[i] + File.separator;
				}
				String dotProject = prefix + ".project";
				File dotProjectFile = new File(dotProject);
				if (dotProjectFile.exists() && dotProjectFile.isFile())
				{
					// If the file has no name, project and test name stay null, but the search
					// still stops at this .project.
					projectName = extractProjectName(dotProjectFile);

					if (projectName != null)
					{
						testName = "";
						// Joins the parts below the project: parts "", ws, P, tests, S.testsuite
						// at depth 3 give "tests/S.testsuite".
						for (int i = depth; i < pathParts.length; i++)
						{
							testName += pathParts[i];
							if (i != pathParts.length - 1)
							{
								testName += File.separator;
							}
						}
					}
					break;
				}
			}
		}

		private String extractProjectName(File dotProjectFile)
		{
			// Returns the first <name> value found line by line; a tag split across lines is not
			// matched.
			Pattern pattern = Pattern.compile(".*<name>([^<]*)</name>.*");
			BufferedReader reader = null;
			try
			{
				reader = new BufferedReader(new FileReader(dotProjectFile));
				String line;
				Matcher matcher;
				while ((line = reader.readLine()) != null)
				{
					matcher = pattern.matcher(line);
					if (matcher.find())
					{
						return matcher.group(1);
					}
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if (reader != null)
						reader.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			return null;
		}

		public String getWorkspaceDir()
		{
			return workspaceDir;
		}

		public String getProjectName()
		{
			return projectName;
		}

		public String getTestName()
		{
			return testName;
		}
	}
}
