/*
 * Declares what each browser class supplies for locating and downloading its driver. Its defaults
 * cache a fetched driver release listing as a UTF-8 text file in the shared download directory.
 */
package com.hcl.products.test.webgui.browser.driver.util.browser;

import com.ibm.rational.test.rtw.webgui.selenium.WebdriverUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

public interface IBrowser {
	/**
	 * Resolved once, when the interface is first initialized, and shared by every implementation.
	 */
	static String downloadDir=WebdriverUtils.getInstance().getDownloadDirPath();

	String getCmdForBrowserVersion();

	String getDriverName();

	String getZipNameBasedOnBrowserAndPlatform();

	String getDriverExeName();

	String getDriverNamePrefix();

	String findBrowserVersion();

	String findDriverVersionBasedOnBrowser();

	String findAppendBrowserVersion(String browserVersion);

	String findDriverUrl() throws Exception;
	
	/**
	 * Returns a new mutable map on each call, so callers can add their own headers without
	 * affecting one another.
	 */
	default Map<String, String> headers() throws IOException {
        return new HashMap<>();
    }

    // Method to read driver information from a file
    default String readDriverInfo() throws IOException {
        Path driverInfoPath = path();
        if (Files.exists(driverInfoPath)) {
            byte[] bytes = Files.readAllBytes(driverInfoPath);
            return new String(bytes, "UTF-8");
        }
        return null;
    }

    // Method to write driver information to a file
    default void writeDriverInfo(String driverInfo) throws IOException {
        // Null or empty text is not written, which leaves any listing from an earlier run in place
        // for readDriverInfo.
        if (driverInfo != null && driverInfo.length() > 0) {
            Files.write(path(), driverInfo.getBytes("UTF-8"), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
        }
    }

    // Method to construct the path for driver information file
    default Path path() throws IOException {
        // For the driver name "chromedriver" this gives <downloadDir>/chromedriverReleaseInfo.txt,
        // so each driver keeps its own file.
        return Paths.get(downloadDir + File.separator + getDriverName() + "ReleaseInfo.txt");
    }
    
}
