// Stand-in for the workbench's com.ibm.rational.test.lt.models.behavior.moeb.utils.IBrowserDriverDownloader
// (not served): only its nested BrowserDriver, the browser and driver versions a handler reports;
// written from its callers (023_driver's handlers).
package com.ibm.rational.test.lt.models.behavior.moeb.utils;

public interface IBrowserDriverDownloader {

	class BrowserDriver {
		private String browserMajorVersion;
		private String browserVersion;
		private String driverMajorVersion;
		private String driverVersion;

		public void setBrowserMajorVersion(String browserMajorVersion) {
			this.browserMajorVersion = browserMajorVersion;
		}

		public void setBrowserVersion(String browserVersion) {
			this.browserVersion = browserVersion;
		}

		public void setDriverMajorVersion(String driverMajorVersion) {
			this.driverMajorVersion = driverMajorVersion;
		}

		public void setDriverVersion(String driverVersion) {
			this.driverVersion = driverVersion;
		}
	}
}
