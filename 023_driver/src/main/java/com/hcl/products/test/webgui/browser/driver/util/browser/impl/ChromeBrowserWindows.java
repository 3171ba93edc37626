/*
 * Reads the installed Chrome version on Windows through a wmic query on chrome.exe. When the query
 * yields nothing, it falls back to DriverInfoUtil's scan of the install directory.
 */
package com.hcl.products.test.webgui.browser.driver.util.browser.impl;

import com.hcl.products.test.webgui.browser.driver.util.DriverInfoUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ChromeBrowserWindows extends ChromeBrowser {
	/**
	 * Each doubled backslash in the literal yields two backslashes at run time, the escaped form
	 * that the wmic where clause takes for path separators.
	 */
	final static String CHROME_X86_INSTALLDIR = "C:\\\\Program Files (x86)\\\\Google\\\\Chrome\\\\Application";
	final static String CHROME_INSTALLDIR = "C:\\\\Program Files\\\\Google\\\\Chrome\\\\Application";

	/**
	 * Prefers the x86 directory when it exists, and otherwise returns the other one without
	 * checking it.
	 */
	public String getInstalledLocation() {
		String chromeInstallerDir = CHROME_X86_INSTALLDIR;
		Path path = Paths.get(chromeInstallerDir);
		if (!Files.exists(path)) {
			chromeInstallerDir = CHROME_INSTALLDIR;
		}
		return chromeInstallerDir;
	}

	public String getCmdForBrowserVersion() {
		return "wmic datafile where name=\"" + getInstalledLocation() + "\\\\chrome.exe\"" + " get Version /value";
	}

	public String getZipNameBasedOnBrowserAndPlatform() {
		if (isVersionAbove114()) {
			return getUrl().substring(getUrl().lastIndexOf("/") + 1);
		}
		return "chromedriver_win32.zip";
	}

	public String getDriverExeName() {
		return "chromedriver.exe";
	}

	public String findBrowserVersion() {
		// Uses the browserVersionNumber inherited from ChromeBrowser, since this class declares
		// none.
		if (browserVersionNumber != null)
			return browserVersionNumber;
		String cmd = getCmdForBrowserVersion();
		try {
			Process process = Runtime.getRuntime().exec(cmd);
			BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = br.readLine()) != null) {
				if (!line.isEmpty()) {
					// Skips a fixed 8-character prefix to read the major version. Lines below 70
					// are passed over.
					if (Integer.parseInt(line.substring(8, line.indexOf("."))) >= 70) {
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
		// Reached when no line qualified or the command failed. The directory scan's result,
		// possibly null, is reported through setBrowserVersionInfo.
		browserVersionNumber = DriverInfoUtil.findBrowserVersionFromInstDirs(getInstalledLocation());
		setBrowserVersionInfo(browserVersionNumber);
		return browserVersionNumber;
	}
	
	public String getDriverNamePrefix() {
		return "";
	}
}
