/*
 * Finds the driver download URL matching the installed Chrome, with subclasses supplying the
 * version lookup. A subclass's findBrowserVersion reports the version through
 * setBrowserVersionInfo, which flags whether its major part is above 114. Above it,
 * findDriverVersionBasedOnBrowser looks the version up in the known-good-versions JSON, cached
 * file first and download second. It stores the download URL that findDriverUrl then returns, so
 * that call must come first. Otherwise findDriverUrl builds the URL from the legacy release
 * endpoint. All lookup state is static and shared by every instance.
 */
package com.hcl.products.test.webgui.browser.driver.util.browser.impl;

import com.hcl.products.test.webgui.browser.driver.util.DriverDownloaderUtility;
import com.hcl.products.test.webgui.browser.driver.util.DriverInfoUtil;
import com.hcl.products.test.webgui.browser.driver.util.browser.IBrowser;
import com.ibm.rational.test.rtw.webgui.selenium.OSUtils;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.openqa.selenium.Platform;

public abstract class ChromeBrowser implements IBrowser {
	private static final String JNODE_KEY_URL = "url";
	private static final String JNODE_KEY_PLATFORM = "platform";
	private static final String JNODE_KEY_DOWNLOADS = "downloads";
	private static final String JNODE_KEY_VERSION = "version";
	private static final String JNODE_KEY_VERSIONS = "versions";
	/**
	 * Set only by setBrowserVersionInfo. The Linux and Mac subclasses declare a static field of
	 * the same name that hides this one for their own caching.
	 */
	protected static String browserVersionNumber;
	private static boolean isVersionAbove114 = false;
	/**
	 * Driver download URL taken from the JSON. While it is non-null, populateFromJson parses
	 * nothing.
	 */
	private static String url = null;
	private static String tagName = null;
	private static boolean exactMajor = false;

	@Override
	public String getDriverName() {
		return "chromedriver";
	}

	private String getDriverURL() {
		return (url != null) ? url + "/" : "https://chromedriver.storage.googleapis.com/LATEST_RELEASE_";
	}

	@Override
	public String findAppendBrowserVersion(String browserVersion) {
		// Drops the last dotted part, e.g. "120.0.6099.71" becomes "120.0.6099". A version without
		// a dot makes substring throw.
		return browserVersion.substring(0, browserVersion.lastIndexOf("."));
	}

	@Override
	public String findDriverUrl() throws Exception {
		if (isVersionAbove114()) {
			return url;
		}
		// The response body of this request is used as a path segment of the zip URL built below.
		String driverVerUrl = DriverDownloaderUtility.downloadFile(
				this.getDriverURL() + findAppendBrowserVersion(findDriverVersionBasedOnBrowser()), null, null);
		return ("https://chromedriver.storage.googleapis.com/" + driverVerUrl + "/"
				+ getZipNameBasedOnBrowserAndPlatform());
	}

	@Override
	public String findDriverVersionBasedOnBrowser() {
		String browserVersion = findBrowserVersion();
		if (isVersionAbove114()) {
			try {
				return getDriverVersionForChromeBrowser(browserVersion);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return browserVersion;
	}

	protected boolean isVersionAbove114() {
		return isVersionAbove114;
	}

	private String getDriverVersionForChromeBrowser(String systemBrowserVersion) throws IOException {
		int indexBrowserVersion = systemBrowserVersion.indexOf(".");
		if (tagName != null) {
			return tagName;
		}
		// Tries the cached file first; only when that yields no match for the installed major
		// version is the JSON downloaded, stored and read again.
		tagName = readChromeJson(systemBrowserVersion, indexBrowserVersion);
		if (tagName == null || !exactMajor) {
			Map<String, String> headers = headers();
			headers.put("Content-Type", "application/json; utf-8");
            headers.put("Accept", "application/json");
            // webgui.chrome.versions.url points the lookup at another copy of the listing.
            String driverInfo = DriverInfoUtil.fetchDriverInfo(System.getProperty("webgui.chrome.versions.url", "https://googlechromelabs.github.io/chrome-for-testing/known-good-versions-with-downloads.json"), headers);
            writeDriverInfo(driverInfo);
            // Clearing url lets populateFromJson parse the freshly written listing. Without it, a
            // url set by the first read would make it return an empty map.
            url = null;
            tagName = readChromeJson(systemBrowserVersion, indexBrowserVersion);
		}
		return tagName;
	}

	protected void setBrowserVersionInfo(String installedBrowserVersion) {
		browserVersionNumber = installedBrowserVersion;
		isVersionAbove114 = releasedAfterV114();
	}

	protected String getUrl() {
		return url;
	}

	private String readChromeJson(String systemBrowserVersion, int indexBrowserVersion) throws IOException {
		String jsonStr=readDriverInfo();
		Map<String, String> map = populateFromJson(jsonStr);
		String[] parts = systemBrowserVersion.split("\\.");
		if (parts == null || parts.length == 0) {
			return null;
		}
		int currentVersion = Integer.parseInt(parts[0]);

		String closest = null;
		int verStrSize = map.size();

		// Steps the major version down until a match appears, at most map.size()+1 tries. For
		// "120.0.6099.71" it asks for "120.0.6099.71", then "119.0.6099.71", and so on.
		while ((closest == null) && (verStrSize-- >= 0)) {
			closest = DriverInfoUtil.findNearestMatchingVersion(
					map.keySet().stream().collect(Collectors.toList()), currentVersion + systemBrowserVersion.substring(systemBrowserVersion.indexOf(".")));
			currentVersion--;
		}
		// currentVersion has been decremented once past the matching attempt, so adding 1 recovers
		// the major that matched.
		exactMajor = closest != null && currentVersion + 1 == Integer.parseInt(parts[0]);

		Optional<String> result = Optional.ofNullable(map.get(closest));
		if (result.isPresent()) {
			// tagName records the installed browser version, not the matched JSON key. When
			// nothing matches, the previous tagName is returned unchanged.
			tagName = browserVersionNumber;
			url = result.get();
		}
		return tagName;
	}

	private Map<String, String> populateFromJson(String jsonStr) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (jsonStr == null || url != null) {
			return map;
		}
		// Each entry maps a version string to the chromedriver URL for this platform. Versions
		// with no chromedriver downloads, or with no download for this platform, are left out.
		String osKey = platformKey();
		JSONObject node = JSONObject.parse(new StringReader(jsonStr));
		JSONArray arrayNode = (JSONArray) node.get(JNODE_KEY_VERSIONS);
		for (Object o : arrayNode) {
			JSONObject jsonNode = (JSONObject) o;
			String nodeVal = (String) jsonNode.get(JNODE_KEY_VERSION);
			JSONObject jNode = (JSONObject) jsonNode.get(JNODE_KEY_DOWNLOADS);
			JSONArray arr = (JSONArray) jNode.get("chromedriver");
			if (arr != null) {
				JSONObject result = parsePlatform(arr, osKey);
				if (null != result) {
					map.put(nodeVal, result.get(JNODE_KEY_URL).toString());
				}
			}
		}
		return map;
	}

	private JSONObject parsePlatform(JSONArray driverV, String os) {
		for (Object o : driverV) {
			JSONObject node = (JSONObject) o;
			if (node.get(JNODE_KEY_PLATFORM).toString().equals(os)) {
				return node;
			}
		}
		return null;
	}

	private String platformKey() {
		// These keys must equal the listing's platform values. An unmatched platform returns null,
		// which no entry equals, so the map stays empty.
		if (Platform.getCurrent().compareTo(Platform.LINUX) == 0) {
			return "linux64";
		}
		if (Platform.getCurrent().is(Platform.MAC)) {
			return OSUtils.readMacMachineHardwareName().contains("arm") ? "mac-arm64" : "mac-x64";
		}
		if (Platform.getCurrent().family().compareTo(Platform.WINDOWS) == 0
				|| Platform.getCurrent().compareTo(Platform.WINDOWS) == 0) {
			return OSUtils.is64bitOS() ? "win64" : "win32";
		}
		return null;
	}

	private boolean releasedAfterV114() {

		if (browserVersionNumber != null) {
			if ((browserVersionNumber.indexOf(".") > 0)) {
				// Compares only the major part: "120.0.6099.71" gives true, "114.0.5735.90" false,
				// and a null version false.
				return Integer.parseInt(browserVersionNumber.substring(0, browserVersionNumber.indexOf("."))) > 114;

			} else {
				return Integer.parseInt(browserVersionNumber) > 114;

			}
		}

		return false;
	}
}
