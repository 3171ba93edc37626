/*
 * Reads the installed Chrome version on Linux by running the browser binary with -version, and
 * supplies the Linux driver file names.
 */
package com.hcl.products.test.webgui.browser.driver.util.browser.impl;

import com.hcl.products.test.webgui.browser.driver.util.DriverInfoUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ChromeBrowserLinux extends ChromeBrowser {
	/**
	 * Hides the parent field of the same name and caches the version for this class. The parent's
	 * copy is set through setBrowserVersionInfo.
	 */
	static String browserVersionNumber;

	public String getCmdForBrowserVersion() {
		// webgui.chrome.path names another build, such as Debian's /usr/bin/chromium.
		return System.getProperty("webgui.chrome.path", "/opt/google/chrome/google-chrome");
	}

	public String getZipNameBasedOnBrowserAndPlatform() {
		if (isVersionAbove114()) {
			// Above 114 the zip name is the last path segment of the URL chosen from the JSON,
			// e.g. ".../chromedriver-linux64.zip" gives "chromedriver-linux64.zip".
			return getUrl().substring(getUrl().lastIndexOf("/") + 1);
		}
		return "chromedriver_linux64.zip";
	}

	public String getDriverExeName() {
		return "linux_x64_chromedriver";
	}

	public String findBrowserVersion() {
		if (browserVersionNumber != null)
			return browserVersionNumber;
		String cmd = getCmdForBrowserVersion();
		try {
			Process process = Runtime.getRuntime().exec(new String[] { cmd, "-version" });
			BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = br.readLine()) != null) {
				if (!line.isEmpty()) {
					// The version follows the product name ("Google Chrome 120.0.6099.71" or
					// "Chromium 120.0.6099.224 built on Debian"); lines below 70 are ignored.
					String version = DriverInfoUtil.getVersion(line);
					if (version != null && Integer.parseInt(version.substring(0, version.indexOf("."))) >= 70) {
						browserVersionNumber = version;
						setBrowserVersionInfo(browserVersionNumber);
						return browserVersionNumber;
					}
				}
			}
			process.waitFor();
			process.destroy();
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();

		}
		// Reached when no output line gives a version of 70 or more, or when running the command
		// failed.
		return null;
	}
	
	public String getDriverNamePrefix() {
		return "linux_x64_";
	}

}
