// Stand-in for the web-UI test host's com.ibm.rational.test.rtw.webgui.selenium.WebdriverUtils (not
// served): where the host keeps the drivers it ships and where it downloads newer ones, set by the
// system properties webgui.drivers.dir and webgui.download.dir; written from its callers (023_driver).
package com.ibm.rational.test.rtw.webgui.selenium;

import java.io.File;

import org.openqa.selenium.Platform;

public class WebdriverUtils {

	private static WebdriverUtils instance;

	private final String driversPath;
	private final String downloadDirPath;

	private WebdriverUtils() {
		String home = System.getProperty("user.home") + File.separator + ".webgui" + File.separator;
		driversPath = System.getProperty("webgui.drivers.dir", home + "drivers");
		downloadDirPath = System.getProperty("webgui.download.dir", home + "download");
		new File(downloadDirPath).mkdirs();
	}

	public static synchronized WebdriverUtils getInstance() {
		if (instance == null) {
			instance = new WebdriverUtils();
		}
		return instance;
	}

	public String getDriversPath() {
		return driversPath;
	}

	public String getDownloadDirPath() {
		return downloadDirPath;
	}

	/** The Chrome driver's file name on this platform, as the host ships it. */
	public String getChromeDriverName() {
		if (OSUtils.CURRENT_PLATFORM.equals(Platform.WINDOWS)) {
			return "chromedriver.exe";
		}
		if (OSUtils.CURRENT_PLATFORM.equals(Platform.MAC)) {
			return (OSUtils.readMacMachineHardwareName().contains("arm") ? "mac_arm64_" : "mac_") + "chromedriver";
		}
		return "linux_x64_chromedriver";
	}
}
