/*
 * Turns a browser name and the current operating system into one IBrowser implementation, keeping
 * each created instance in a static map keyed by the name as given. Names are matched
 * case-insensitively, and Edge accepts three aliases. The platform comes from
 * OSUtils.CURRENT_PLATFORM, with the UNIX value selecting the Linux classes. A name or platform
 * with no matching branch yields null.
 */
package com.hcl.products.test.webgui.browser.driver.util.browser;

import com.hcl.products.test.webgui.browser.driver.util.browser.impl.ChromeBrowserLinux;
import com.hcl.products.test.webgui.browser.driver.util.browser.impl.ChromeBrowserMac;
import com.hcl.products.test.webgui.browser.driver.util.browser.impl.ChromeBrowserWindows;
import com.hcl.products.test.webgui.browser.driver.util.browser.impl.MSEdgeBrowserLinux;
import com.hcl.products.test.webgui.browser.driver.util.browser.impl.MSEdgeBrowserMac;
import com.hcl.products.test.webgui.browser.driver.util.browser.impl.MSEdgeBrowserWindows;
import com.hcl.products.test.webgui.browser.driver.util.browser.impl.OperaBrowserLinux;
import com.hcl.products.test.webgui.browser.driver.util.browser.impl.OperaBrowserMac;
import com.hcl.products.test.webgui.browser.driver.util.browser.impl.OperaBrowserWindows;
import com.ibm.rational.test.rtw.webgui.selenium.OSUtils;

import java.util.HashMap;
import java.util.Map;

import org.openqa.selenium.Platform;

public class BrowserFactory {
	/**
	 * Keyed by the exact string passed in, so "Chrome" and "chrome" match the same branch yet are
	 * cached as two separate instances.
	 */
	private static Map<String, IBrowser> browsers = new HashMap<String, IBrowser>();

	/**
	 * Returns the cached instance when one exists for this exact name. Otherwise the chain below
	 * picks at most one class, because the current platform equals only one of MAC, WINDOWS and
	 * UNIX. A null name throws NullPointerException at the first equalsIgnoreCase.
	 */
	public static IBrowser getBrowserInstance(String browser) {
		IBrowser browserObj = null;
		if (browsers.containsKey(browser)) {
			return browsers.get(browser);
		}
		if ((browser.equalsIgnoreCase("Microsoft Edge") || browser.equalsIgnoreCase("MICROSOFT_EDGE") || browser.equalsIgnoreCase("edge")) && (OSUtils.CURRENT_PLATFORM.equals(Platform.MAC))) {
			browserObj = new MSEdgeBrowserMac();
		}
		if ((browser.equalsIgnoreCase("Microsoft Edge") || browser.equalsIgnoreCase("MICROSOFT_EDGE") || browser.equalsIgnoreCase("edge")) && (OSUtils.CURRENT_PLATFORM.equals(Platform.WINDOWS))) {
			browserObj = new MSEdgeBrowserWindows();
		}      
		if ((browser.equalsIgnoreCase("Microsoft Edge") || browser.equalsIgnoreCase("MICROSOFT_EDGE") || browser.equalsIgnoreCase("edge")) && (OSUtils.CURRENT_PLATFORM.equals(Platform.UNIX))) {
			browserObj = new MSEdgeBrowserLinux();
		}
		if (browser.equalsIgnoreCase("Opera") && (OSUtils.CURRENT_PLATFORM.equals(Platform.UNIX))) {
			browserObj = new OperaBrowserLinux();
		}  
		if (browser.equalsIgnoreCase("Opera") && (OSUtils.CURRENT_PLATFORM.equals(Platform.MAC))) {
			return new OperaBrowserMac();
		}
		if (browser.equalsIgnoreCase("Opera") && (OSUtils.CURRENT_PLATFORM.equals(Platform.WINDOWS))) {
			browserObj = new OperaBrowserWindows();
		}
		if (browser.equalsIgnoreCase("Chrome") && (OSUtils.CURRENT_PLATFORM.equals(Platform.WINDOWS))) {
			browserObj = new ChromeBrowserWindows();
		}
		if (browser.equalsIgnoreCase("Chrome") && (OSUtils.CURRENT_PLATFORM.equals(Platform.MAC))) {
			browserObj = new ChromeBrowserMac();
		}
		if (browser.equalsIgnoreCase("Chrome") && OSUtils.CURRENT_PLATFORM.equals(Platform.UNIX)) {
			browserObj = new ChromeBrowserLinux();
		}        
		// Only a successful match is stored, so an unknown name such as "Firefox" leaves the map
		// unchanged and the get below returns null.
		if(browserObj!=null)
			browsers.put(browser,browserObj);
		return browsers.get(browser);
	}

}
