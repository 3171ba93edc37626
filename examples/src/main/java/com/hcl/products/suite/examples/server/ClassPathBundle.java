package com.hcl.products.suite.examples.server;

import java.util.Optional;

import org.osgi.framework.Bundle;
import org.osgi.framework.connect.FrameworkUtilHelper;

/**
 * The bundle of a class on the class path, as FrameworkUtil.getBundle asks (the platform's plug-ins look up their
 * services through it): ServerExample starts them with the system bundle's context, so it is the system bundle.
 */
public class ClassPathBundle implements FrameworkUtilHelper {

	/**
	 * Set by ServerExample right after the framework starts; until then every lookup gives an
	 * empty Optional.
	 */
	static volatile Bundle system;

	@Override
	public Optional<Bundle> getBundle(Class<?> classFromBundle) {
		return Optional.ofNullable(system);
	}
}
