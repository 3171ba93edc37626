package com.ibm.rational.test.lt.server.impl;

import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * DelegateClassloader provides OSGI resources/classes loadability to the Jetty WAR contexts.<br>
 * Lookups go to the delegate classloader first, then to the web archives Bundle if available,<br>
 * and finally to the system classloader.
 *
 */
public class DelegateClassloader extends ClassLoader {

	private final ClassLoader delegate;
	private Bundle bundleLoader;
	private static final String ONETEST_WEB_ARCHIVES = "com.hcl.onetest.ui.webarchives";

	public DelegateClassloader(ClassLoader cl) {
		delegate = cl;
		setBundleClassLoader();
	}

	/**
	 * The bundle stays null if the platform call fails, which just skips the bundle step.
	 */
	private void setBundleClassLoader() {
		try {
			bundleLoader = Platform.getBundle(ONETEST_WEB_ARCHIVES);
		} catch (Exception e) {
			// ignore
		}

	}

	@Override
	public Class<?> loadClass(String className) throws ClassNotFoundException {
		try {
			return delegate.loadClass(className);
		} catch (Throwable e) {
			try {
				if (bundleLoader != null) {
					return bundleLoader.loadClass(className);
				}

			} catch (Throwable e1) {
			}

			return ClassLoader.getSystemClassLoader().loadClass(className);
		}

	}

	@Override
	public URL getResource(String name) {
		try {
			URL url = delegate.getResource(name);
			if (url != null) {
				return url;
			}
		} catch (Throwable e) {
		}
		try {
			if (bundleLoader != null) {
				URL url = bundleLoader.getResource(name);
				if (url != null) {
					return url;
				}
			}
		} catch (Throwable e1) {
		}
		return ClassLoader.getSystemClassLoader().getResource(name);

	}

}
