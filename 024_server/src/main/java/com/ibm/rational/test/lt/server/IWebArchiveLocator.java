/*
 * Declares one accessor that returns a filesystem path to a web archive.
 */
package com.ibm.rational.test.lt.server;

import java.nio.file.Path;

public interface IWebArchiveLocator {
	public Path getWebArchiveLocation();
}
