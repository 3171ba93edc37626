/*
 * Finds the Edge driver download URL by fetching the XML blob listing, saving it through
 * writeDriverInfo and reading it back. It then chooses the blob whose name holds this platform's
 * key and lies nearest the installed version. The chosen URL is kept in a static field, so after
 * the first success every instance returns it without network access. Subclasses supply
 * findBrowserVersion, and the driver version is taken to equal the browser version.
 */
package com.hcl.products.test.webgui.browser.driver.util.browser.impl;

import com.hcl.products.test.webgui.browser.driver.util.DriverInfoUtil;
import com.hcl.products.test.webgui.browser.driver.util.browser.IBrowser;
import com.ibm.rational.test.rtw.webgui.selenium.OSUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.openqa.selenium.Platform;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public abstract class MSEdgeBrowser implements IBrowser {
	/**
	 * Null until getAvailableDriverVersion finds a match. The local url inside the blob loop
	 * shadows it.
	 */
	private static String url = null;
	protected static String browserVersionNumber;

    @Override
	public String getDriverName() {
		return "msedgedriver";
	}

	@Override
	public String findDriverVersionBasedOnBrowser() {
		return findBrowserVersion();
	}

	@Override
	public String findAppendBrowserVersion(String browserVersion) {
		// Returns the version unchanged, unlike the Chrome classes, which drop the last dotted
		// part.
		return browserVersion;
	}

	@Override
	public String findDriverUrl() throws Exception {
		if(null!=url)
    		return url;
        Map<String, String> headers = headers();
        headers.put("Content-Type", "application/xml; utf-8");
        headers.put("Accept", "application/json");
        headers.put("Accept-Encoding", "gzip, deflate, br");
        String driverInfo = DriverInfoUtil.fetchDriverInfo("https://msedgedriver.azureedge.net/", headers);
        writeDriverInfo(driverInfo);
		// The listing is read back from the file, so when the fetch returns null or empty text,
		// the file from an earlier run is parsed instead.
		return getAvailableDriverVersion(findBrowserVersion(), platformKey());
	}


	protected String getDriverURL() {
		return "https://msedgedriver.azureedge.net/";
	}

	private String platformKey() {
		if (Platform.getCurrent().compareTo(Platform.LINUX) == 0) {
			return "linux64";
		}
		if (Platform.getCurrent().is(Platform.MAC)) {
			// Each key is matched as a substring of blob names. On other platforms the null key
			// makes contains throw, and the catch in getAvailableDriverVersion returns null.
			return OSUtils.readMacMachineHardwareName().contains("arm") ? "arm64" : "mac64";
		}
		if (Platform.getCurrent().family().compareTo(Platform.WINDOWS) == 0
				|| Platform.getCurrent().compareTo(Platform.WINDOWS) == 0) {
			return OSUtils.is64bitOS() ? "win64" : "win32";
		}
		return null;
	}

	private String getAvailableDriverVersion(String browVer, String osName) {
		String closest = null;
		try {
			String[] browVerDetails = browVer.split("\\.");
			String browMajorVer = browVerDetails[0];
			int hMajor = Integer.parseInt(browMajorVer);

			List<String> verStrings = new ArrayList<>();
			Map<String,String> map = new HashMap<>();
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// the release listing comes from the network, so DOCTYPEs and external entities are refused
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dbf.setExpandEntityReferences(false);
	        DocumentBuilder db = dbf.newDocumentBuilder();
	        Document document = db.parse(new InputSource(new StringReader(readDriverInfo())));
	        
	        // loop through the entries
	        Element blobsElement = (Element)document.getElementsByTagName("Blobs").item(0);
	        NodeList nodeList = blobsElement.getElementsByTagName("Blob");
	        for (int i = 0; i < nodeList.getLength(); i++) {
	            Node blobNode = nodeList.item(i);
	            if (blobNode.getNodeType() == Node.ELEMENT_NODE) {
	            	Node nameNode = ((Element)blobNode).getElementsByTagName("Name").item(0);
	            	Node urlNode = ((Element)blobNode).getElementsByTagName("Url").item(0);
	            	if(nameNode!=null && urlNode!=null) {
	            		String name = nameNode.getTextContent();
	            		String url = urlNode.getTextContent();
	            		// Matching names are kept in document order. The scan stops at the first
	            		// name containing the full browser version, so later blobs are never
	            		// collected.
	            		if(name.contains(osName)) {
	            			verStrings.add(name);
		        			map.put(name, url);
		        			if(name.contains(browVer)) {
		        				break;
		        			}
	            		}
	            	}
	            }
	        }
	        
			int verStrSize = verStrings.size();
			// Same step-down as the Chrome lookup: for "120.0.2210.91" it tries "120.0.2210.91",
			// then "119.0.2210.91", up to verStrings.size()+1 tries.
			while ((closest == null) && (verStrSize-- >= 0)) {
				closest = DriverInfoUtil.findNearestMatchingVersion(verStrings, hMajor + browVer.substring(browVer.indexOf(".")));
				hMajor--;
			}
			// A null closest finds no entry, leaving url null.
			url = map.get(closest);
		} catch (Exception e) {
			// Any parse or number error is printed, and the static url, still null here, is
			// returned.
			System.out.println("Error while processing Opera release info " + e.getMessage());
		}
		return url;
	}
}
