// Stand-in for com.ibm.rational.test.lt.core.utils.JavaClassPathUtil of the performance workbench
// (a host program, not served): the java command of a Java 17 runtime, for child processes; this
// stand-in answers with the running JVM's. Written from its callers (025's RptServerStartupServiceImpl).
package com.ibm.rational.test.lt.core.utils;

import java.io.File;

public class JavaClassPathUtil {

	public static String getPathToJava17() {
		return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
