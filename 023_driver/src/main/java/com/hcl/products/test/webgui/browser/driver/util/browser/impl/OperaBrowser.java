/*
 * Resolves which operachromiumdriver release fits the installed Opera and builds its download URL;
 * subclasses supply the platform binary, archive and file names. The installed major version is
 * matched against release bodies in a locally stored release list. That list is fetched again from
 * the GitHub releases API when it is absent or has no exact match. The resolved tag is kept in a
 * static field shared by every instance and subclass, so the first tag found is returned for the
 * rest of the JVM run, whatever version is passed later.
 */
package com.hcl.products.test.webgui.browser.driver.util.browser.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.hcl.products.test.webgui.browser.driver.util.DriverInfoUtil;
import com.hcl.products.test.webgui.browser.driver.util.browser.IBrowser;

import java.io.IOException;
import java.util.Map;

public abstract class OperaBrowser implements IBrowser {
	/**
	 * Written by readOperaJson as a side effect, not only by the method that calls it.
	 */
	private static String tagName = null;
	
	protected abstract String getWebDriverFileName();
	
	@Override
	public String getDriverName() {
		return "operadriver";
	}
	
	private String getDriverURL() {
		return "https://github.com/operasoftware/operachromiumdriver/releases/download/v.";
	}
	
	@Override
	public String getDriverExeName() {
		// The name the version check looks for (prefix and driver name, e.g. "linux_operadriver").
		return getWebDriverFileName();
	}
	
	
	/*
	 * Maps the installed browser version to an operachromiumdriver release tag,
	 * using the cached release list and downloading it when no match is found.
	 */
	public String findDriverVersionForOperaBrowser(final String systemBrowserVersion) throws IOException {
		if (tagName != null) {
			return tagName;
		}
		// The version must contain a dot with digits before it, because the text before the first
		// dot is parsed as the major number.
		int indexBrowserVersion = systemBrowserVersion.indexOf(".");
		
		tagName = readOperaJson(systemBrowserVersion, indexBrowserVersion);
		if (tagName == null || !hasExactRelease(systemBrowserVersion, indexBrowserVersion)) {
			// in case if json does not exist or lists no release for the installed major version then download and then read it
			Map<String, String> headers = headers();
			headers.put("Content-Type", "application/json; utf-8");
			headers.put("Accept", "application/json");
			String driverInfo = DriverInfoUtil.fetchDriverInfo("https://api.github.com/repos/operasoftware/operachromiumdriver/releases", headers);
			writeDriverInfo(driverInfo);
			// The return value is not needed because readOperaJson stores its result in tagName
			// itself. If the list still cannot be read, tagName keeps the value from the first
			// read.
			readOperaJson(systemBrowserVersion, indexBrowserVersion);
		}
		return tagName;
	}
	
	private String readOperaJson(String systemBrowserVersion, int indexBrowserVersion) throws IOException {
		String jsonStr = readDriverInfo();
		if (jsonStr != null) {
			ObjectMapper mapper = new ObjectMapper();
			JsonNode root = mapper.readTree(jsonStr);
			ArrayNode arrayNode = (ArrayNode) root;
			// check for Opera Stable xxx where xxx is the major version of the browser
			String filteredSystemBrowserVersion = systemBrowserVersion.substring(0, indexBrowserVersion);
			int version = Integer.parseInt(filteredSystemBrowserVersion);
			tagName = extractDriverVersion(arrayNode, version);
		}
		return tagName;
	}

	private boolean hasExactRelease(String systemBrowserVersion, int indexBrowserVersion) throws IOException {
		String jsonStr = readDriverInfo();
		if (jsonStr == null) {
			return false;
		}
		ArrayNode arrayNode = (ArrayNode) new ObjectMapper().readTree(jsonStr);
		int version = Integer.parseInt(systemBrowserVersion.substring(0, indexBrowserVersion));
		return findMatchingNode(arrayNode, "Opera " + version, "Opera Stable " + version) != null;
	}

	private String extractDriverVersion(ArrayNode arrayNode, int ver) {
		String filteredBody1 = "Opera " + ver;
		String filteredBody2 = "Opera Stable " + ver;
		String version = findMatchingNode(arrayNode, filteredBody1, filteredBody2);
		// Steps back one major version at a time while the number tried is 69 or more. For
		// example, 70 with no release tries 69 and then 68, where the search stops.
		if (ver >= 69 && version == null) {
			return extractDriverVersion(arrayNode, ver - 1);
		}
		return version;

	}

	private String findMatchingNode(ArrayNode arrayNode, String filteredBody1, String filteredBody2) {
		String tagName = null;
		// Every node is checked without breaking out of the loop, so the last matching release in
		// the list wins.
		for (JsonNode jsonNode : arrayNode) {
			if (jsonNode.get("body").toString().contains(filteredBody1) || jsonNode.get("body").toString().contains(filteredBody2)) {
				tagName = jsonNode.get("name").toString();
				// toString returns the JSON text of the name, so the surrounding quotes are
				// removed.
				tagName = tagName.replace("\"", "");
			}
		}
		return tagName;
	}

	@Override
	public String findAppendBrowserVersion(String browserVersion) {
		return browserVersion;
	}
	
	@Override
	public String findDriverUrl()throws Exception  {
		// Joins the base URL ending in "v.", the tag, "/" and the platform archive, as in
		// ...download/v.<tag>/operadriver_linux64.zip.
		return getDriverURL() + findAppendBrowserVersion(findDriverVersionBasedOnBrowser()) + "/"
				+ getZipNameBasedOnBrowserAndPlatform();
	}

}
