/*
 * Supplies the macOS details for Opera: the app binary run with -version, the driver archive and
 * file names, and the storage prefix. The first non-empty output line is parsed into the version
 * and cached. The shared lookup then maps that version to a driver release tag.
 */
package com.hcl.products.test.webgui.browser.driver.util.browser.impl;

import com.hcl.products.test.webgui.browser.driver.util.DriverInfoUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class OperaBrowserMac extends OperaBrowser {

	/**
	 * Shared by every instance of this class. Only a non-null version is kept, so a failed probe
	 * runs the command again on the next call.
	 */
	static String browserVersionNumber;
	
	@Override
	public String getCmdForBrowserVersion() {
		return "/Applications/Opera.app/Contents/MacOS/Opera";
	}

	@Override
	public String getZipNameBasedOnBrowserAndPlatform() {
		return "operadriver_mac64.zip";
	}
	
	@Override
	public String findDriverVersionBasedOnBrowser() {
		String browserVersion = findBrowserVersion();
		if (browserVersion == null || browserVersion.isEmpty()) {
			return null;
		}
		try {
			return findDriverVersionForOperaBrowser(browserVersion); 
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public String findBrowserVersion() {
		if (browserVersionNumber != null) {
			return browserVersionNumber;
		}
		String cmd = getCmdForBrowserVersion();

		try {
			Process process = Runtime.getRuntime().exec(new String[] { cmd, "-version" });
			BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = br.readLine()) != null) {
				// Unlike the Edge classes, any non-empty line is accepted, with no minimum major
				// version.
				if (!line.isEmpty()) {
					browserVersionNumber = DriverInfoUtil.getVersion(line);
					return browserVersionNumber;
				}

			}

			process.waitFor();
			process.destroy();
		} catch (IOException | InterruptedException e1) {
			e1.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected String getWebDriverFileName() {
		return "mac_operadriver";
	}
	
	@Override
	public String getDriverNamePrefix() {
		return "mac_";
	}

}
