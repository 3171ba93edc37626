/*
 * Sets the SWT browser's XULRunner path system property once, in a static initializer that runs
 * when the class first loads; the activator's start triggers it. A branch is chosen from the OS
 * and architecture that the Eclipse platform reports. Each branch scans the server bundle's root
 * for the first entry whose path ends with xulrunner, appends a platform subfolder, sets the
 * property and logs the path. The three branches differ only in the separator and the subfolder
 * name.
 */
package com.ibm.rational.test.lt.server;

import com.ibm.rational.test.lt.core.logging.PDLog;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class XULRunnerInitializer {
	
	private static final String XULRUNNER_PLUGIN = "com.ibm.rational.test.lt.server"; //$NON-NLS-N$
	/**
	 * Matched with endsWith, so an entry such as "myxulrunner" also qualifies; the first match in
	 * listFiles order wins.
	 */
	private static final String FOLDER_NAME = "xulrunner";

	static {
		String os = Platform.getOS();
		String arch = Platform.getOSArch();
	
		// On Windows only 32-bit gets a XULRunner path
		if(os.contains("win") && !arch.contains("64")) {
			Bundle bundle = Platform.getBundle(XULRUNNER_PLUGIN);
			if (bundle != null) {

				File bundleDirectory;
				try {
					// listFiles returns null when the bundle file is not a directory, such as a
					// jar; folderName then stays null and no property is set.
					bundleDirectory = FileLocator.getBundleFile(bundle);
					String folderName = null;
					File[] files = null;
					if (bundleDirectory != null) {
						files = bundleDirectory.listFiles();
					}
					if (files != null) {
						for (int i = 0; i < files.length; i++) {
							if (files[i].getPath().endsWith(FOLDER_NAME)) {
								folderName = files[i].getAbsolutePath();
								break;
							}
						}
					}
					if (folderName != null) {
						// An absolute directory path normally lacks a trailing separator, so this
						// usually appends one.
						if (folderName.endsWith(File.separator) == false) {
							folderName += File.separator;
						}
						folderName += "windows-32";

						System.setProperty("org.eclipse.swt.browser.XULRunnerPath",folderName);
						PDLog.INSTANCE.log(RPTServerBundlePlugin.getDefault(), "RPTS1502I_XULRUNNER_PATH_SET", 15, new String[] { folderName });
					}
				} catch (IOException e) {
					// The failure is only printed, and the property stays unset.
					e.printStackTrace();
				}				
			}
		} else if(os.contains("linux") && arch.contains("64")) {
			Bundle bundle = Platform.getBundle(XULRUNNER_PLUGIN);
			if (bundle != null) {

				File bundleDirectory;
				try {
					bundleDirectory = FileLocator.getBundleFile(bundle);
					String folderName = null;
					File[] files = null;
					if (bundleDirectory != null) {
						files = bundleDirectory.listFiles();
					}
					if (files != null) {
						for (int i = 0; i < files.length; i++) {
							if (files[i].getPath().endsWith(FOLDER_NAME)) {
								folderName = files[i].getAbsolutePath();
								break;
							}
						}
					}
					if (folderName != null) {
						if (folderName.endsWith("/") == false) {
							folderName += "/";
						}
						folderName += "linux-64";

						System.setProperty("org.eclipse.swt.browser.XULRunnerPath",folderName);
						PDLog.INSTANCE.log(RPTServerBundlePlugin.getDefault(), "RPTS1502I_XULRUNNER_PATH_SET", 15, new String[] { folderName });
					}
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}
		} else if(os.contains("linux")) {
			Bundle bundle = Platform.getBundle(XULRUNNER_PLUGIN);
			if (bundle != null) {

				File bundleDirectory;
				try {
					bundleDirectory = FileLocator.getBundleFile(bundle);
					String folderName = null;
					File[] files = null;
					if (bundleDirectory != null) {
						files = bundleDirectory.listFiles();
					}
					if (files != null) {
						for (int i = 0; i < files.length; i++) {
							if (files[i].getPath().endsWith(FOLDER_NAME)) {
								folderName = files[i].getAbsolutePath();
								break;
							}
						}
					}
					if (folderName != null) {
						if (folderName.endsWith("/") == false) {
							folderName += "/";
						}
						folderName += "linux-32";

						System.setProperty("org.eclipse.swt.browser.XULRunnerPath",folderName);
						PDLog.INSTANCE.log(RPTServerBundlePlugin.getDefault(), "RPTS1502I_XULRUNNER_PATH_SET", 15, new String[] { folderName });

					}
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}
		}	
	}

}
