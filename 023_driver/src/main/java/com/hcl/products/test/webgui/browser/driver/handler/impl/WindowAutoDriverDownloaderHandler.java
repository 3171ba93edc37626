/*
 * Checks on Windows whether a browser's driver executable matches the major version of the
 * installed browser, trying the downloaded copy first and then the packaged one. A driver's
 * version comes from running '<prefix><name>.exe -v' in a directory and reading the first output
 * line. Browser-specific names and versions come from the IBrowser that BrowserFactory returns.
 * Both directories are read once from WebdriverUtils when the handler is built. Majors are
 * compared as the text before the first dot.
 */
package com.hcl.products.test.webgui.browser.driver.handler.impl;

import com.hcl.products.test.webgui.browser.driver.handler.IBrowserDriverDownloaderHandler;
import com.hcl.products.test.webgui.browser.driver.util.browser.BrowserFactory;
import com.hcl.products.test.webgui.browser.driver.util.browser.IBrowser;
import com.ibm.rational.test.lt.models.behavior.moeb.utils.IBrowserDriverDownloader;
import com.ibm.rational.test.rtw.webgui.selenium.OSUtils;
import com.ibm.rational.test.rtw.webgui.selenium.WebdriverUtils;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;

import org.openqa.selenium.Platform;

/**
 * Windows twin of the Linux and Mac handlers; the drivers there end in ".exe".
 */
public class WindowAutoDriverDownloaderHandler implements IBrowserDriverDownloaderHandler {

	/**
	 * Directory of the packaged drivers; downloadDir holds drivers fetched later.
	 */
	String driverPath = null;
	String downloadDir = null;
	private static final String UNKNOWN = "unknown";
	private static final String SPLIT = "\\.";

	public WindowAutoDriverDownloaderHandler() {
		driverPath = WebdriverUtils.getInstance().getDriversPath();
		downloadDir = WebdriverUtils.getInstance().getDownloadDirPath();
	}

	/**
	 * Returns the driver version parsed by getDriverVersion, or null when the browser is unknown,
	 * the .exe is absent or running it throws IOException; only the first output line is read.
	 */
	public String findDriverVersionFromPluginDriverDir(String driverPath, String browser) {
		String driversDir = null;
		String driverVersionNumber;
		IBrowser iBrowser = BrowserFactory.getBrowserInstance(browser);

		if (iBrowser != null) {
			String driverExeName = iBrowser.getDriverName();
			// check if exe file exists in driver path
			String checkExistDriversDir = driverPath + File.separator + iBrowser.getDriverNamePrefix() + driverExeName + ".exe";
			File file = new File(checkExistDriversDir);
			if (file.exists()) {
				driversDir = checkExistDriversDir + " -v";
			}
			if (driversDir != null) {
				try {
					// The executable and -v are passed as separate arguments, so no shell parsing
					// applies to the path.
					Process process = Runtime.getRuntime().exec(new String[] { checkExistDriversDir, "-v" });
					Scanner in = new Scanner(process.getInputStream());
					driverVersionNumber = in.nextLine();
					in.close();
					if (driverVersionNumber == null || driverExeName == null) {
						process.destroy();
						return null;
					}
					return getDriverVersion(driverVersionNumber);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	@Override
	public boolean isPluginDriverBrowserMatched(String browser) {
		IBrowser iBrowser = BrowserFactory.getBrowserInstance(browser);

		if(iBrowser == null)
			return true;

		String compatibleDriverVersionBasedOnBrowser = iBrowser.findDriverVersionBasedOnBrowser();
		boolean flagIsDriverPresent = false;

		if (compatibleDriverVersionBasedOnBrowser != null) {

			// Driver version - 69.0.3497.128
			// Index of the first dot in driver version to split
			int indexDriverVersion = compatibleDriverVersionBasedOnBrowser.indexOf(".");

			// For 69.0.3497.128 the first dot is at index 2, so '69' is compared with the driver's
			// major; the download directory is tried first.
			flagIsDriverPresent = isCompatibleDriverExist(compatibleDriverVersionBasedOnBrowser, indexDriverVersion, downloadDir, browser);

			// If downloaded driver is not Compatible
			if (!flagIsDriverPresent) {
				// Delete Incompatible downloaded driver
				String deleteIncompatibleFile = downloadDir + File.separator + iBrowser.getDriverExeName();
				// Deleted before the packaged directory is checked, so later look-ups in
				// downloadDir no longer find the mismatched driver.
				deleteIfExists(deleteIncompatibleFile);

				// Check if package driver is compatible
				flagIsDriverPresent = isCompatibleDriverExist(compatibleDriverVersionBasedOnBrowser, indexDriverVersion, driverPath, browser);
			}
		}
		return flagIsDriverPresent;
	}

	/**
	 * indexBrowserVersion must be the first dot position in systemBrowserVersion; a driver version
	 * with no dot after its first character counts as incompatible.
	 */
	private boolean isCompatibleDriverExist(String systemBrowserVersion, int indexBrowserVersion, String pathToLookup, String browser) {
		String configuredDriverVersion = findDriverVersionFromPluginDriverDir(pathToLookup, browser);
		// index of the first dot in driver version to split
		int indexConfiguredDriverVersion = 0;
		if (configuredDriverVersion != null) {
			indexConfiguredDriverVersion = configuredDriverVersion.indexOf(".");
			if (indexConfiguredDriverVersion > 0) {
				// E.g. '120.0.6099.71' against '120.0.6099.109' compares '120' with '120' and
				// matches.
				return systemBrowserVersion.substring(0, indexBrowserVersion).equals(configuredDriverVersion.substring(0, indexConfiguredDriverVersion));
			}
		}
		return false;
	}

	@Override
	public boolean platformSupport() {
		return OSUtils.CURRENT_PLATFORM.equals(Platform.WINDOWS);
	}

	@Override
	public IBrowserDriverDownloader.BrowserDriver showBrowserDriverVersion(String browser) {
		IBrowser iBrowser = BrowserFactory.getBrowserInstance(browser);

		IBrowserDriverDownloader.BrowserDriver browserDriver = new IBrowserDriverDownloader.BrowserDriver();

		if (iBrowser != null) {

			String browserVersion = iBrowser.findBrowserVersion();
			String driverVersion = findDriverVersionFromPluginDriverDir(driverPath, browser);

			if (browserVersion != null) {
				// With limit 2, element 0 is the text before the first dot, e.g. '69' from
				// '69.0.3497.128'.
				browserDriver.setBrowserMajorVersion(browserVersion.split(SPLIT, 2)[0]);
				browserDriver.setBrowserVersion(browserVersion);
			} else {
				browserDriver.setBrowserMajorVersion(UNKNOWN);
			}

			if (driverVersion != null) {
				browserDriver.setDriverMajorVersion(driverVersion.split(SPLIT, 2)[0]);
				browserDriver.setDriverVersion(driverVersion);
			} else {
				browserDriver.setDriverMajorVersion(UNKNOWN);
			}
		}
		return browserDriver;
	}

	@Override
	public String fetchDriverVersion(String browser) {
		IBrowser iBrowser = BrowserFactory.getBrowserInstance(browser);

		if (iBrowser != null) {
			String driverUpdatedVersion = findDriverVersionFromPluginDriverDir(downloadDir, browser);
			if(driverUpdatedVersion !=null)
				return driverUpdatedVersion.split(SPLIT, 2)[0];
		}
		return null;
	}

	@Override
	public String fetchPackageDriverVersion(String browser) {
		IBrowser iBrowser = BrowserFactory.getBrowserInstance(browser);

		if (iBrowser != null) {
			String packageDriverVersion = findDriverVersionFromPluginDriverDir(driverPath, browser);
			if(packageDriverVersion != null)
				return packageDriverVersion.split(SPLIT, 2)[0];
		}
		return null;
	}
}
