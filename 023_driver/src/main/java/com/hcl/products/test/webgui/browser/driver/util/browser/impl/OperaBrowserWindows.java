/*
 * Supplies the Windows details for Opera. It reads the version of launcher.exe under the install
 * directory through a wmic query, and when that gives nothing, through DriverInfoUtil's install
 * directory search. The version found is cached in a static field and mapped to a driver release
 * tag by the shared lookup. The archive name depends on whether the OS is 64-bit.
 */
package com.hcl.products.test.webgui.browser.driver.util.browser.impl;

import com.hcl.products.test.webgui.browser.driver.util.DriverInfoUtil;
import com.ibm.rational.test.rtw.webgui.selenium.OSUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class OperaBrowserWindows extends OperaBrowser {

	/**
	 * Backslashes stay doubled at runtime, as the wmic where clause expects inside the quoted file
	 * name.
	 */
	static final String OPERA_INSTALLDIR = "C:\\\\Program Files\\\\Opera";
	
	static String browserVersionNumber;

	@Override
	public String getCmdForBrowserVersion() {
		return "wmic datafile where name=\"" + OPERA_INSTALLDIR + "\\\\launcher.exe\" get Version /value";
	}	
	
	@Override
	public String getZipNameBasedOnBrowserAndPlatform() {
		if (OSUtils.is64bitOS()) {
			return "operadriver_win64.zip";
		} else {
			return "operadriver_win32.zip";
		}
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
			Process process = Runtime.getRuntime().exec(cmd);
			BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = br.readLine()) != null) {
				// The first non-empty line goes to DriverInfoUtil.getVersion with no minimum major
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
		// Reached when wmic prints no non-empty line or the query fails. The result of the
		// directory search is reused later only if it is non-null.
		browserVersionNumber = DriverInfoUtil.findBrowserVersionFromInstDirs(OPERA_INSTALLDIR);
		return browserVersionNumber;
	}
	
	@Override
	protected String getWebDriverFileName() {
		return "operadriver.exe";
	}
	
	@Override
	public String getDriverNamePrefix() {
		return "";
	}

}
