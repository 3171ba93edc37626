/*
 * Supplies the Linux details for Edge: the binary queried for its version, the driver archive and
 * executable names, and the prefix for stored driver files. findBrowserVersion runs the binary
 * with -version, keeps the first line whose major number is 71 or higher, and caches the parsed
 * version for later calls.
 */
package com.hcl.products.test.webgui.browser.driver.util.browser.impl;

import com.hcl.products.test.webgui.browser.driver.util.DriverInfoUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class MSEdgeBrowserLinux extends MSEdgeBrowser {

	private static final String webDriverName = "linux_msedgedriver";

	@Override
	public String getCmdForBrowserVersion() {
		return "/opt/microsoft/msedge/microsoft-edge";
	}

	@Override
	public String getZipNameBasedOnBrowserAndPlatform() {
			return "edgedriver_linux64.zip";
		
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
			Process process = Runtime.getRuntime().exec(new String[] { cmd, "-version" });
			BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = br.readLine()) != null) {
				if (!line.isEmpty() && (Integer.parseInt(line.substring(15, line.indexOf("."))) >= 71)) {
					// line -MicrosoftEdge 85.0.564.41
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
	public String getDriverNamePrefix() {
		return "linux_";
	}

}
