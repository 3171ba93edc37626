package com.hcl.products.test.webgui.browser.driver.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Version look-ups shared by the browsers: release listings over HTTP, versions in command output
 * and in install folders.
 */
public class DriverInfoUtil {

	/**
	 * Needs at least one dot: "120.0" matches, "120" does not.
	 */
	private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)+");

	/**
	 * GETs the URL with the given request headers and returns the body as text; a gzip or deflate
	 * body is unpacked.
	 */
	public static String fetchDriverInfo(String url, Map<String, String> headers) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		headers.forEach(connection::setRequestProperty);
		// The connection is disconnected even when reading or unpacking fails.
		try (InputStream in = decode(connection.getInputStream(), connection.getContentEncoding())) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			connection.disconnect();
		}
	}

	private static InputStream decode(InputStream in, String encoding) throws IOException {
		if ("gzip".equalsIgnoreCase(encoding)) {
			return new GZIPInputStream(in);
		}
		// Any other encoding, or none, returns the stream unchanged.
		return "deflate".equalsIgnoreCase(encoding) ? new InflaterInputStream(in) : in;
	}

	/**
	 * The first dotted number in a line of command output, e.g. "120.0.6099.71" from
	 * "Version=120.0.6099.71"; null when there is none.
	 */
	public static String getVersion(String cmdOutputLine) {
		Matcher matcher = VERSION.matcher(cmdOutputLine);
		return matcher.find() ? matcher.group() : null;
	}

	/**
	 * The entry whose version (its first dotted number) has the wanted major version and is the
	 * nearest at or below the wanted one, else the nearest above it; null when no entry has that
	 * major version, so callers step down a major and ask again.
	 */
	public static String findNearestMatchingVersion(List<String> versions, String wanted) {
		String below = null;
		String above = null;
		for (String candidate : versions) {
			String version = getVersion(candidate);
			// `wanted` must be plain dotted digits, or `Long.parseLong` throws
			// NumberFormatException.
			if (version == null || parts(version)[0] != parts(wanted)[0]) {
				continue;
			}
			if (compare(version, wanted) <= 0) {
				if (below == null || compare(version, getVersion(below)) > 0) {
					below = candidate;
				}
			} else if (above == null || compare(version, getVersion(above)) < 0) {
				above = candidate;
			}
		}
		return below != null ? below : above;
	}

	/**
	 * The highest version-named folder in a browser's install directory (a path written with
	 * doubled backslashes for wmic); null when there is none.
	 */
	public static String findBrowserVersionFromInstDirs(String installDir) {
		File[] dirs = new File(installDir.replace("\\\\", "\\")).listFiles(File::isDirectory);
		String highest = null;
		if (dirs != null) {
			for (File dir : dirs) {
				String name = dir.getName();
				// The whole folder name must be a version, so "120.0.6099.71" counts and a name
				// with letters does not.
				if (VERSION.matcher(name).matches() && (highest == null || compare(name, highest) > 0)) {
					highest = name;
				}
			}
		}
		return highest;
	}

	private static long[] parts(String version) {
		String[] split = version.split("\\.");
		long[] parts = new long[split.length];
		for (int i = 0; i < split.length; i++) {
			parts[i] = Long.parseLong(split[i]);
		}
		return parts;
	}

	private static int compare(String a, String b) {
		long[] x = parts(a);
		long[] y = parts(b);
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Long.compare(i < x.length ? x[i] : 0, i < y.length ? y[i] : 0);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
}
