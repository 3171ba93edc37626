// Stand-in for com.ibm.rational.test.lt.core.json.CommandLineWorkspaceCxt of the performance
// workbench (a host program, not served): the context of a workbench run from the command line,
// with its cloud settings (report credentials). The context made last is the current one; none
// exists in an interactive workbench. Written from its callers (024's RPTServerBundlePlugin).
package com.ibm.rational.test.lt.core.json;

public class CommandLineWorkspaceCxt {

	private static volatile CommandLineWorkspaceCxt current;

	private final Cloud cloud;

	public CommandLineWorkspaceCxt(Cloud cloud) {
		this.cloud = cloud;
		current = this;
	}

	public static CommandLineWorkspaceCxt getCurrent() {
		return current;
	}

	public Cloud getCloud() {
		return cloud;
	}

	public static class Cloud {
		private final Reports reports;

		public Cloud(Reports reports) {
			this.reports = reports;
		}

		public Reports getReports() {
			return reports;
		}

		public static class Reports {
			private final String user;
			private final String password;

			public Reports(String user, String password) {
				this.user = user;
				this.password = password;
			}

			public String getUser() {
				return user;
			}

			public String getPassword() {
				return password;
			}
		}
	}
}
