/*
 * Supplies the Linux details for Opera: the binary run with -version, the driver archive and file
 * names, and the storage prefix. findBrowserVersion parses the first non-empty output line with no
 * minimum version. findDriverVersionBasedOnBrowser then passes that version to the shared release
 * lookup.
 */
package com.hcl.products.test.webgui.browser.driver.util.browser.impl;

import com.hcl.products.test.webgui.browser.driver.util.DriverInfoUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class OperaBrowserLinux extends OperaBrowser {

	/**
	 * Static, so a version found by any instance is reused by all later calls in the JVM. A null
	 * result is not stored.
	 */
	static String browserVersionNumber;
	
	@Override
	public String getCmdForBrowserVersion() {
		return "/usr/bin/opera";
	}

	@Override
	public String getZipNameBasedOnBrowserAndPlatform() {
		return "operadriver_linux64.zip";
	}
	
	@Override
	public String findDriverVersionBasedOnBrowser() {
		String browserVersion = findBrowserVersion();
		// With no version there is no lookup, and an IOException from the lookup also ends in
		// null.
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
		return "linux_operadriver";
	}
	
	@Override
	public String getDriverNamePrefix() {
		return "linux_";
	}

}
