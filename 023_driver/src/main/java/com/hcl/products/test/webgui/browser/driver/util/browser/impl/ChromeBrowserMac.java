/*
 * Reads the installed Chrome version on macOS from the application bundle's binary, and picks
 * driver name prefixes by processor type.
 */
package com.hcl.products.test.webgui.browser.driver.util.browser.impl;

import com.hcl.products.test.webgui.browser.driver.util.DriverInfoUtil;
import com.ibm.rational.test.rtw.webgui.selenium.OSUtils;
import com.ibm.rational.test.rtw.webgui.selenium.WebdriverUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ChromeBrowserMac extends ChromeBrowser {
	/**
	 * Hides the parent field of the same name and holds this class's cached version.
	 */
	static String browserVersionNumber;
	/**
	 * Read once when the class loads, and checked only for the text "arm".
	 */
	private static String machineHardwareName = OSUtils.readMacMachineHardwareName();

	public String getCmdForBrowserVersion() {
		return "/Applications/Google Chrome.app/Contents/MacOS/Google Chrome";
	}

	public String getZipNameBasedOnBrowserAndPlatform() {
		if (isVersionAbove114()) {
			return getUrl().substring(getUrl().lastIndexOf("/") + 1);
		}
		return "chromedriver_mac64.zip";
	}

	public String getDriverExeName() {
		// Delegates the executable name to WebdriverUtils rather than using a fixed string.
		return WebdriverUtils.getInstance().getChromeDriverName();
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
					// Skips "Google Chrome " (14 characters) to read the major version; a
					// line below 70 is ignored.
					if (Integer.parseInt(line.substring(14, line.indexOf("."))) >= 70) {
						// The full version string is then extracted from the same line by
						// DriverInfoUtil.
						browserVersionNumber = DriverInfoUtil.getVersion(line);
						setBrowserVersionInfo(browserVersionNumber);
						return browserVersionNumber;
					}
				}
			}
			// Only reached after the output ends with no qualifying line, in which case the method
			// returns null.
			process.waitFor();
			process.destroy();
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getDriverNamePrefix() {
		// Hardware whose name contains "arm" gets "mac_arm64_"; any other gets "mac_".
		if (machineHardwareName.contains("arm"))
			return "mac_arm64_";
		else
			return "mac_";
	}

}
