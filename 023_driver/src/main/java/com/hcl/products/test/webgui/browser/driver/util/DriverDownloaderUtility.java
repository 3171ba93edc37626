package com.hcl.products.test.webgui.browser.driver.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.swt.widgets.ProgressBar;

/**
 * Downloads driver archives and unpacks the driver from them.
 */
public class DriverDownloaderUtility {

	/**
	 * Percentage of the current (or last) download received, for the UI to poll.
	 */
	public static int driverDownloadStatus;

	/**
	 * With a destination directory, saves the body there under the URL's last path segment, showing
	 * progress on the bar (which may be null), and returns the HTTP status code as text. Without
	 * one, returns the body itself, trimmed (a LATEST_RELEASE lookup answers a version).
	 */
	public static String downloadFile(String url, String destDir, ProgressBar progressBar) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			int code = connection.getResponseCode();
			// Without a destination, the body is read whatever the status. HttpURLConnection
			// throws IOException here for error statuses.
			if (destDir == null) {
				try (InputStream in = connection.getInputStream()) {
					return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
				}
			}
			// A status other than 200 returns the code and creates no file.
			if (code != HttpURLConnection.HTTP_OK) {
				return String.valueOf(code);
			}
			long length = connection.getContentLengthLong();
			// ".../chromedriver-linux64.zip" is saved as destDir/chromedriver-linux64.zip,
			// replacing any file of that name.
			Path file = Paths.get(destDir, url.substring(url.lastIndexOf('/') + 1));
			showProgress(0, progressBar);
			try (InputStream in = connection.getInputStream(); OutputStream out = Files.newOutputStream(file)) {
				byte[] buffer = new byte[8192];
				long received = 0;
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
					received += n;
					// Progress is posted only when the whole percent changes, e.g. 8192 of 81920
					// bytes gives 10. With no known length (-1), only 0 and 100 are shown.
					if (length > 0 && received * 100 / length != driverDownloadStatus) {
						showProgress((int) (received * 100 / length), progressBar);
					}
				}
			}
			showProgress(100, progressBar);
			return String.valueOf(code);
		} finally {
			connection.disconnect();
		}
	}

	private static void showProgress(int percent, ProgressBar progressBar) {
		driverDownloadStatus = percent;
		if (progressBar != null && !progressBar.isDisposed()) {
			// SWT widgets may only be touched on the display thread. The bar is checked again
			// inside the runnable because it can be disposed before the runnable runs.
			progressBar.getDisplay().asyncExec(() -> {
				if (!progressBar.isDisposed()) {
					progressBar.setSelection(percent);
				}
			});
		}
	}

	/**
	 * Writes the entry whose file name, less any extension, is in the filter ("chromedriver" takes
	 * "chromedriver-linux64/chromedriver" or "chromedriver.exe", not "LICENSE.chromedriver") to
	 * destDir/driverExeName and makes it executable.
	 */
	public static void unzip(String zipPath, String destDir, String driverExeName, List<String> entryFilter) throws IOException {
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(Paths.get(zipPath)))) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				String name = entry.getName().substring(entry.getName().lastIndexOf('/') + 1);
				int dot = name.lastIndexOf('.');
				// `dot > 0` keeps a name like ".x" whole. If several entries match, each one
				// overwrites the target, so the last one wins.
				if (!entry.isDirectory() && entryFilter.contains(dot > 0 ? name.substring(0, dot) : name)) {
					Path target = Paths.get(destDir, driverExeName);
					Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
					target.toFile().setExecutable(true);
				}
			}
		}
	}
}
