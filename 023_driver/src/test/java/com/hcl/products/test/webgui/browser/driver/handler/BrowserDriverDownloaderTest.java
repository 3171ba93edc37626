/*
 * Exercises the driver download handler that the singleton supplies, on Linux with Debian's
 * chromium and chromium-driver, plus the nearest-version lookup and Opera's cached release info.
 * Setup points the drivers and download directories at temporary folders through system properties
 * and starts a local HTTP server. JSON paths answer a version listing that names the installed
 * browser's version; any other path answers a zip wrapping the system chromedriver. The packaged
 * driver is a symlink to that same file. Tests needing the browser are skipped when it is absent,
 * and files in the download folder persist from one test to the next.
 */
package com.hcl.products.test.webgui.browser.driver.handler;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.hcl.products.test.webgui.browser.driver.util.DriverInfoUtil;
import com.hcl.products.test.webgui.browser.driver.util.browser.BrowserFactory;
import com.hcl.products.test.webgui.browser.driver.util.browser.IBrowser;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Linux handler with Debian's chromium and chromium-driver; the driver zip is served on 127.0.0.1. */
class BrowserDriverDownloaderTest {
	/**
	 * Installed by chromium-driver; it is both served inside the zip and linked as the packaged
	 * driver.
	 */
	static final Path CHROMEDRIVER = Paths.get("/usr/bin/chromedriver");
	static Path drivers, download;
	static HttpServer server;
	static IBrowserDriverDownloaderHandler handler;

	@BeforeAll
	static void setUp() throws Exception {
		drivers = Files.createTempDirectory("drivers");
		download = Files.createTempDirectory("download");
		// These properties are set before the handler is obtained at the end of setUp.
		System.setProperty("webgui.drivers.dir", drivers.toString());
		System.setProperty("webgui.download.dir", download.toString());
		System.setProperty("webgui.chrome.path", "/usr/bin/chromium");
		// Port 0 lets the system choose a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("webgui.chrome.versions.url", base + "/versions.json");
		server.createContext("/", exchange -> {
			byte[] body;
			if (exchange.getRequestURI().getPath().endsWith(".json")) {
				// The listing offers the installed browser's own version, with a linux64
				// chromedriver URL on this server.
				String version = BrowserFactory.getBrowserInstance("Chrome").findBrowserVersion();
				body = ("{\"versions\":[{\"version\":\"" + version + "\",\"downloads\":{\"chromedriver\":[{\"platform\":\"linux64\",\"url\":\""
						+ base + "/" + version + "/chromedriver-linux64.zip\"}]}}]}").getBytes();
			} else {
				ByteArrayOutputStream zip = new ByteArrayOutputStream();
				try (ZipOutputStream out = new ZipOutputStream(zip)) {
					// An empty LICENSE.chromedriver entry comes first; unzip must skip it, since
					// its name without the extension is 'LICENSE'.
					out.putNextEntry(new ZipEntry("chromedriver-linux64/LICENSE.chromedriver"));
					out.putNextEntry(new ZipEntry("chromedriver-linux64/chromedriver"));
					Files.copy(CHROMEDRIVER, out);
				}
				body = zip.toByteArray();
			}
			// The length is sent up front, so the download can compute percentages.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		if (Files.exists(CHROMEDRIVER)) {
			// Same file name the update test expects in the download folder.
			Files.createSymbolicLink(drivers.resolve("linux_x64_chromedriver"), CHROMEDRIVER);
		}
		handler = BrowserDriverDownloaderSingleton.getInstance().getDriverDownloadHandler();
	}

	@AfterAll
	static void tearDown() throws Exception {
		server.stop(0);
		for (Path dir : new Path[] { drivers, download }) {
			// Reverse order deletes files before their directories; deleting the symlink removes
			// the link, not the system driver.
			Files.walk(dir).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	static void assumeChromium() {
		assumeTrue(new File("/usr/bin/chromium").exists() && Files.exists(CHROMEDRIVER), "chromium and chromium-driver");
	}

	@Test
	void chromeBrowserAndPackagedDriverMatch() {
		assumeChromium();
		assertTrue(BrowserFactory.getBrowserInstance("Chrome").findBrowserVersion().matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
		// Relies on chromium and chromium-driver sharing a major version.
		assertTrue(handler.isPluginDriverBrowserMatched("Chrome"));
		assertEquals(String.valueOf(handler.getBrowserMajorVersion("Chrome")), handler.fetchPackageDriverVersion("Chrome"));
	}

	@Test
	void updateDriverDownloadsAndUnzipsTheDriver() throws Exception {
		assumeChromium();
		// Also removes any mismatched download left by another test, as
		// downloadedDriverOfAnotherMajorIsDeleted shows.
		handler.isPluginDriverBrowserMatched("Chrome");
		assertTrue(handler.updateDriver("Chrome", null));
		assertTrue(Files.isExecutable(download.resolve("linux_x64_chromedriver")));
		// Only the unpacked driver remains; the downloaded archive is expected to be removed.
		assertFalse(Files.exists(download.resolve("chromedriver-linux64.zip")));
		// 100 is the last value reported once the whole body has been written.
		assertEquals(100, handler.getDriverDownloadStatus());
		assertEquals(String.valueOf(handler.getBrowserMajorVersion("Chrome")), handler.fetchDriverVersion("Chrome"));
	}

	@Test
	void downloadedDriverOfAnotherMajorIsDeleted() throws Exception {
		assumeChromium();
		Path old = download.resolve("linux_x64_chromedriver");
		Files.deleteIfExists(old);
		// The script answers -v with a version of major 69, which is what the download folder then
		// reports.
		Files.writeString(old, "#!/bin/sh\necho 'ChromeDriver 69.0.3497.128'\n");
		old.toFile().setExecutable(true);
		assertEquals("69", handler.fetchDriverVersion("Chrome"));
		// Matched through the packaged driver once the mismatched download has been deleted.
		assertTrue(handler.isPluginDriverBrowserMatched("Chrome"));
		assertFalse(Files.exists(old));
	}

	@Test
	void browserNotInstalledHasNoVersionAndIsUnmatched() {
		// Skipped where Edge is installed, since the test needs it absent.
		assumeTrue(!new File("/opt/microsoft/msedge/microsoft-edge").exists());
		assertNull(BrowserFactory.getBrowserInstance("edge").findBrowserVersion());
		assertNull(handler.fetchPackageDriverVersion("edge"));
		assertFalse(handler.isPluginDriverBrowserMatched("edge"));
	}

	@Test
	void nearestVersionStaysInTheMajor() {
		List<String> names = List.of("119.0.1.0/edgedriver_linux64.zip", "120.0.5.0/edgedriver_linux64.zip", "120.0.9.0/edgedriver_linux64.zip");
		assertEquals("120.0.5.0/edgedriver_linux64.zip", DriverInfoUtil.findNearestMatchingVersion(names, "120.0.7.1"));
		assertEquals("120.0.5.0/edgedriver_linux64.zip", DriverInfoUtil.findNearestMatchingVersion(names, "120.0.2.0"));
		assertNull(DriverInfoUtil.findNearestMatchingVersion(names, "121.0.5.0"));
	}

	@Test
	void shorterReleaseInfoReplacesTheCachedFile() throws Exception {
		IBrowser opera = BrowserFactory.getBrowserInstance("Opera");
		// A shorter text written after a longer one must replace the cached file rather than leave
		// old bytes at its end.
		opera.writeDriverInfo("[{\"name\":\"v.120.0.6099.71\",\"body\":\"Opera Stable 106\"}]");
		opera.writeDriverInfo("[]");
		assertEquals("[]", opera.readDriverInfo());
	}
}
