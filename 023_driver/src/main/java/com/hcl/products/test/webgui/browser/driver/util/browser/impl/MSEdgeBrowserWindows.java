/*
 * Supplies the Windows details for Edge, where the version comes from a wmic query on msedge.exe
 * under the x86 install directory. The first output line with a major number of 71 or higher is
 * parsed and cached. If no line qualifies, the install directory is searched through
 * DriverInfoUtil instead. The driver archive is chosen by whether the OS is 64-bit.
 */
package com.hcl.products.test.webgui.browser.driver.util.browser.impl;

import com.hcl.products.test.webgui.browser.driver.util.DriverInfoUtil;
import com.ibm.rational.test.rtw.webgui.selenium.OSUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class MSEdgeBrowserWindows extends MSEdgeBrowser {

	
	/**
	 * Backslashes stay doubled in the runtime string, as the wmic where clause expects inside a
	 * quoted file name.
	 */
	static final String EDGE_X86_INSTALLDIR = "C:\\\\Program Files (x86)\\\\Microsoft\\\\Edge\\\\Application";
	private static final String webDriverName = "msedgedriver.exe";
	
	@Override
	public String getCmdForBrowserVersion() {
		return "wmic datafile where name=\"" + EDGE_X86_INSTALLDIR + "\\\\msedge.exe\" get Version /value";
	}

	@Override
	public String getZipNameBasedOnBrowserAndPlatform() {
		if (OSUtils.is64bitOS()) {
			return "edgedriver_win64.zip";
		} else {
			return "edgedriver_win32.zip";
		}
	}
	
	@Override
	public String getDriverExeName() {
		return webDriverName;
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
				if (!line.isEmpty() && (Integer.parseInt(line.substring(8, line.indexOf("."))) >= 71)) {
					// line - Version=85.0.564.41
					browserVersionNumber = DriverInfoUtil.getVersion(line);
					return browserVersionNumber;
				}
			}
			process.waitFor();
			process.destroy();
		} catch (IOException | InterruptedException e1) {
			e1.printStackTrace();
		}
		
		
		// Reached when wmic gives no qualifying line or fails; a null result is not cached, so the
		// next call looks again.
		browserVersionNumber = DriverInfoUtil.findBrowserVersionFromInstDirs(EDGE_X86_INSTALLDIR);
		return browserVersionNumber;
	}
	
	@Override
	public String getDriverNamePrefix() {
		return "";
	}

}
