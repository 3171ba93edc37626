/*
 * Hands out one shared instance that lazily picks a download handler for the current operating
 * system: Windows, Mac or Unix each get their own implementation. The handler is built on the
 * first getDriverDownloadHandler call and the same object is returned afterwards.
 */
package com.hcl.products.test.webgui.browser.driver.handler;

import com.hcl.products.test.webgui.browser.driver.handler.impl.LinuxAutoDriverDownloaderHandler;
import com.hcl.products.test.webgui.browser.driver.handler.impl.MacAutoDriverDownloaderHandler;
import com.hcl.products.test.webgui.browser.driver.handler.impl.WindowAutoDriverDownloaderHandler;
import com.ibm.rational.test.rtw.webgui.selenium.OSUtils;

import org.openqa.selenium.Platform;

public class BrowserDriverDownloaderSingleton {

	private static BrowserDriverDownloaderSingleton instance;

	private IBrowserDriverDownloaderHandler handler = null;

	private BrowserDriverDownloaderSingleton() {
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static BrowserDriverDownloaderSingleton getInstance() {
		if (instance == null) {
			instance = new BrowserDriverDownloaderSingleton();
		}
		return instance;
	}

	public IBrowserDriverDownloaderHandler getDriverDownloadHandler() {
		// If the platform is none of the three checked, the field stays null, null is returned,
		// and the platform check runs again on the next call.
		if (handler == null) {
			// Check platform to manage handler accordingly
			if (OSUtils.CURRENT_PLATFORM.equals(Platform.WINDOWS)) {
				handler = new WindowAutoDriverDownloaderHandler();
			} else if (OSUtils.CURRENT_PLATFORM.equals(Platform.MAC)) {
				handler = new MacAutoDriverDownloaderHandler();
			} else if (OSUtils.CURRENT_PLATFORM.equals(Platform.UNIX)) {
				handler = new LinuxAutoDriverDownloaderHandler();
			}
		}

		return this.handler;
	}
}
