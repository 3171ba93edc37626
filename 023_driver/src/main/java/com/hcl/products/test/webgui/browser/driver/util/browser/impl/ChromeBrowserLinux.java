package com.hcl.products.test.webgui.browser.driver.util.browser.impl;

import com.hcl.products.test.webgui.browser.driver.util.DriverInfoUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ChromeBrowserLinux extends ChromeBrowser {
	/**
	 * This field hides ChromeBrowser.browserVersionNumber; the result is cached here, and
	 * setBrowserVersionInfo copies it into the parent's field.
	 */
	static String browserVersionNumber;

	public String getCmdForBrowserVersion() {
		return "/opt/google/chrome/google-chrome";
	}

	public String getZipNameBasedOnBrowserAndPlatform() {
		if (isVersionAbove114()) {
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
					// Skips the 14 characters of "Google Chrome " to read the major version; lines
					// below 70 are ignored.
					if (Integer.parseInt(line.substring(14, line.indexOf("."))) >= 70) {
						browserVersionNumber = DriverInfoUtil.getVersion(line);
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
		// Returns null when the command fails or prints no qualifying line, and the shared version
		// state is then left unchanged.
		return null;
	}
	
	public String getDriverNamePrefix() {
		return "linux_x64_";
	}

}
