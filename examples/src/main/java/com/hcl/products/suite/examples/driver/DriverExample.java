/*
 * Sets up a browser-driver manager against the host's installed browser and a local HTTP server,
 * then prints what the manager reports. Two temporary folders, one for drivers and one for
 * downloads, and a local server are registered through system properties before any handler call.
 * The server answers any path ending in .json with a one-entry release listing, and any other path
 * with a zip of the host's chromedriver. The handler is then asked, in order, for versions, the
 * match, the driver URL and a download, and finally about a browser that is not installed. Both
 * folders are deleted and the server stopped even when a step throws.
 */
package com.hcl.products.suite.examples.driver;

import com.hcl.products.test.webgui.browser.driver.handler.BrowserDriverDownloaderSingleton;
import com.hcl.products.test.webgui.browser.driver.handler.IBrowserDriverDownloaderHandler;
import com.hcl.products.test.webgui.browser.driver.util.browser.BrowserFactory;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The browser-driver manager (023) with Debian's chromium and chromium-driver: the host's drivers
 * folder holds /usr/bin/chromedriver, and the release listing and the driver zip are served on
 * 127.0.0.1.
 */
public class DriverExample {

	public static void main(String[] args) throws Exception {
		Path drivers = Files.createTempDirectory("drivers");
		Path download = Files.createTempDirectory("download");
		// The link carries the file name the manager uses for this platform; after updateDriver
		// the same name is looked up in the download folder to report the downloaded size.
		Files.createSymbolicLink(drivers.resolve("linux_x64_chromedriver"), Paths.get("/usr/bin/chromedriver"));
		System.setProperty("webgui.drivers.dir", drivers.toString());
		System.setProperty("webgui.download.dir", download.toString());
		System.setProperty("webgui.chrome.path", "/usr/bin/chromium");
		// Port 0 lets the system pick a free port, so the base URL can only be built from the
		// bound address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("webgui.chrome.versions.url", base + "/known-good-versions-with-downloads.json");
		server.createContext("/", exchange -> {
			byte[] body;
			// The listing is built on each request from the installed browser's version, so the
			// one driver it names always matches the browser; its URL points back here, so
			// fetching it takes the zip branch below.
			if (exchange.getRequestURI().getPath().endsWith(".json")) {
				String version = BrowserFactory.getBrowserInstance("Chrome").findBrowserVersion();
				body = ("{\"versions\":[{\"version\":\"" + version + "\",\"downloads\":{\"chromedriver\":[{\"platform\":\"linux64\",\"url\":\""
						+ base + "/" + version + "/linux64/chromedriver-linux64.zip\"}]}}]}").getBytes();
			} else {
				// The entry sits in a chromedriver-linux64 folder, mirroring the path in the
				// listing's URL, so that a download unpacks to the expected layout.
				ByteArrayOutputStream zip = new ByteArrayOutputStream();
				try (ZipOutputStream out = new ZipOutputStream(zip)) {
					out.putNextEntry(new ZipEntry("chromedriver-linux64/chromedriver"));
					Files.copy(Paths.get("/usr/bin/chromedriver"), out);
				}
				body = zip.toByteArray();
			}
			System.out.println("  served " + exchange.getRequestURI());
			// The body is fully built before the headers are sent, so its exact length can be
			// declared instead of using chunked transfer.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			IBrowserDriverDownloaderHandler handler = BrowserDriverDownloaderSingleton.getInstance().getDriverDownloadHandler();
			System.out.println("handler: " + handler.getClass().getSimpleName());
			System.out.println("Chrome: browser " + BrowserFactory.getBrowserInstance("Chrome").findBrowserVersion()
					+ ", packaged driver major " + handler.fetchPackageDriverVersion("Chrome"));
			System.out.println("browser and driver match: " + handler.isPluginDriverBrowserMatched("Chrome"));
			System.out.println("driver URL: " + BrowserFactory.getBrowserInstance("Chrome").findDriverUrl());
			// updateDriver fetches the listing and then the zip from the local server; the status
			// read right after it is the download progress as a percentage.
			System.out.println("updateDriver: " + handler.updateDriver("Chrome", null) + " (" + handler.getDriverDownloadStatus() + "%)");
			System.out.println("downloaded driver major " + handler.fetchDriverVersion("Chrome") + ", "
					+ new File(download.toFile(), "linux_x64_chromedriver").length() + " bytes");
			// Objects.toString turns the null answers for a missing browser and driver into
			// "unknown" instead of the text "null".
			System.out.println("Edge (not installed): browser " + Objects.toString(BrowserFactory.getBrowserInstance("edge").findBrowserVersion(), "unknown")
					+ ", driver " + Objects.toString(handler.fetchPackageDriverVersion("edge"), "unknown") + ", match " + handler.isPluginDriverBrowserMatched("edge"));
		} finally {
			server.stop(0);
			for (Path dir : new Path[] { drivers, download }) {
				// Reverse order deletes children before their folders, which must be empty to be
				// removed; deleting the link removes only the link, not the host's chromedriver.
				Files.walk(dir).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}
}
