/*
 * Defines what each platform handler must provide for checking and reporting browser driver
 * versions, and supplies shared default logic. updateDriver resolves the browser through
 * BrowserFactory and uses a marker file in the download directory so a second caller waits rather
 * than downloading the same driver at once. It then deletes the old driver, downloads and unzips
 * the new one, and removes the marker on every exit. The other defaults read a browser's major
 * version, pull a four-part version out of driver output, and delete files without reporting
 * errors.
 */
package com.hcl.products.test.webgui.browser.driver.handler;

import com.hcl.products.test.webgui.browser.driver.util.DriverDownloaderUtility;
import com.hcl.products.test.webgui.browser.driver.util.browser.BrowserFactory;
import com.hcl.products.test.webgui.browser.driver.util.browser.IBrowser;
import com.ibm.rational.test.lt.models.behavior.moeb.utils.IBrowserDriverDownloader;
import com.ibm.rational.test.rtw.webgui.selenium.WebdriverUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.ProgressBar;

public interface IBrowserDriverDownloaderHandler {

	/*
	 * Common Methods - for all platform
	 */
	boolean isPluginDriverBrowserMatched(String browser);

	/**
	 * The value lives in a static field of DriverDownloaderUtility, so every handler reports the
	 * same status.
	 */
	default int getDriverDownloadStatus() {
		return DriverDownloaderUtility.driverDownloadStatus;
	}

	/**
	 * Returns false for an unknown browser or a non-200 response, and true once unzipping
	 * completes; a missing download URL throws instead, after the finally block has removed the
	 * marker.
	 */
	default boolean updateDriver(String browser, ProgressBar progressBar) throws Exception {
		//get the download directory query from the RTW utility
		String downloadDir = WebdriverUtils.getInstance().getDownloadDirPath();
		IBrowser iBrowser = BrowserFactory.getBrowserInstance(browser);

		if (iBrowser != null) {
			// marker file signalling that a download is in progress
			String driverMarkerFileToDownload = downloadDir + File.separator + iBrowser.getDriverName() + ".txt";
			File driverMarkerFile = new File(driverMarkerFileToDownload);
			// Another download of this driver is running: poll every 15 seconds until its marker
			// is gone, then report success only if the driver executable now exists, without
			// downloading again.
			if (driverMarkerFile.exists()){
				do{
					Thread.sleep(15*1000);
				}while(driverMarkerFile.exists());
				return new File(downloadDir + File.separator + iBrowser.getDriverExeName()).exists();
			}

			try {
				// The finally block below deletes this marker on every path out of the try,
				// including exceptions, so callers waiting above are released.
				driverMarkerFile.createNewFile();
				// resourceFilter holds the driver names to extract from the zip
				List<String> resourceFilter = Arrays.asList(iBrowser.getDriverName());

				String deleteExistDriverFile = downloadDir + File.separator + iBrowser.getDriverExeName();
				File existDriverFile = new File(deleteExistDriverFile);

				if (existDriverFile.exists()) {
					// The old driver is removed before the URL lookup, so a failure later in this
					// block leaves no driver in the download directory.
					existDriverFile.delete();
				}

				String filteredDriverURL = iBrowser.findDriverUrl();

				if (filteredDriverURL == null)
					throw new Exception("Failed to find matching driver and download URL..");

				String responseCode = DriverDownloaderUtility.downloadFile(filteredDriverURL, downloadDir, progressBar);

				// Any code other than the string 200 returns false before the zip is opened.
				if (!responseCode.equals("200"))
					return false;

				String zipFileDir = downloadDir + File.separator + iBrowser.getZipNameBasedOnBrowserAndPlatform();
				// Only entries named in resourceFilter are extracted into the download directory;
				// the zip is deleted afterwards.
				DriverDownloaderUtility.unzip(zipFileDir, downloadDir, iBrowser.getDriverExeName(), resourceFilter);

				// Lets delete the zip file
				File zipfile = new File(zipFileDir);
				if (zipfile.exists()) {
					try {
						zipfile.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} finally {
				driverMarkerFile.delete();
			}
			return true;
		} else {
			return false;
		}
	}

	boolean platformSupport();

	IBrowserDriverDownloader.BrowserDriver showBrowserDriverVersion(String browser);

	String fetchDriverVersion(String browser);

	String fetchPackageDriverVersion(String browser);

	/**
	 * Takes the text before the first dot, e.g. 120.0.6099.71 gives 120; returns -1 for an unknown
	 * browser or a missing version, and a non-numeric leading part makes parseInt throw
	 * NumberFormatException.
	 */
	default int getBrowserMajorVersion(String browser) {
		IBrowser iBrowser = BrowserFactory.getBrowserInstance(browser);

		if (iBrowser != null) {
			String browserVersion = iBrowser.findBrowserVersion();
			if (browserVersion == null)
				return -1;
			return Integer.parseInt(browserVersion.split("\\.", 2)[0]);
		}
		return -1;
	}

	/**
	 * Returns the first run of four digit groups found, e.g. 114.0.5735.90 out of a longer line of
	 * driver output, or null if none is found.
	 */
	default String getDriverVersion(String driverInfo) {
		final Pattern pattern = Pattern.compile("\\d+.\\d+.\\d+.\\d+");
		Matcher matcher = pattern.matcher(driverInfo);
		if (matcher.find()) {
			int sIndex = matcher.start();
			int eIndex = matcher.end();
			return driverInfo.substring(sIndex, eIndex);
		}
		return null;
	}

	default void deleteIfExists(String driverPath) {
		// The lambda acts as the resource's close method, so the delete runs when the empty try
		// block exits; a missing file is not an error, and any IOException is dropped.
		try (Closeable safe = () -> Files.deleteIfExists(Paths.get(driverPath))) {
		} catch (IOException e) {
		}
	}

}
