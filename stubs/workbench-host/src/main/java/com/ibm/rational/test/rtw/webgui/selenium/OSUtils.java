// Stand-in for the web-UI test host's com.ibm.rational.test.rtw.webgui.selenium.OSUtils (not
// served): the platform family the host runs on and two machine facts; written from its callers
// (023_driver).
package com.ibm.rational.test.rtw.webgui.selenium;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.openqa.selenium.Platform;

public class OSUtils {

	/** The family (WINDOWS, MAC or UNIX), which is what callers compare against. */
	public static final Platform CURRENT_PLATFORM = family(Platform.getCurrent());

	private static Platform family(Platform p) {
		return p.family() != null ? p.family() : p;
	}

	/** The output of "uname -m" (e.g. "arm64" or "x86_64"); empty when it can't be run. */
	public static String readMacMachineHardwareName() {
		try {
			Process process = new ProcessBuilder("uname", "-m").start();
			try (BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line = br.readLine();
				return line == null ? "" : line.trim();
			}
		} catch (IOException e) {
			return "";
		}
	}

	public static boolean is64bitOS() {
		return System.getProperty("os.arch").contains("64") || System.getenv("PROCESSOR_ARCHITEW6432") != null;
	}
}
