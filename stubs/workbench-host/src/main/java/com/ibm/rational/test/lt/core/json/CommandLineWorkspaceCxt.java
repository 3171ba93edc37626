// Stand-in for com.ibm.rational.test.lt.core.json.CommandLineWorkspaceCxt of the performance
// workbench (a host program, not served): the context of a workbench run from the command line,
// with its cloud settings (report credentials). The host makes it for a command-line run; none is
// made here, as in an interactive workbench, so getCurrent answers null. Written from its callers
// (024's RPTServerBundlePlugin).
package com.ibm.rational.test.lt.core.json;

public class CommandLineWorkspaceCxt {

	private static volatile CommandLineWorkspaceCxt current;

	private Cloud cloud;

	public static CommandLineWorkspaceCxt getCurrent() {
		return current;
	}

	public Cloud getCloud() {
		return cloud;
	}

	public static class Cloud {
		private Reports reports;

		public Reports getReports() {
			return reports;
		}

		public static class Reports {
			private String user;
			private String password;

			public String getUser() {
				return user;
			}

			public String getPassword() {
				return password;
			}
		}
	}
}
