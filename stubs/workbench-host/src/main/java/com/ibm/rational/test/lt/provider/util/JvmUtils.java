// Stand-in for com.ibm.rational.test.lt.provider.util.JvmUtils of the performance workbench (a host
// program, not served): facts about the running JVM. Written from its callers (025's
// RptServerStartupServiceImpl).
package com.ibm.rational.test.lt.provider.util;

public class JvmUtils {

	/** True on a JVM whose vendor is IBM. */
	public static boolean isIbmJvm() {
		String vendor = System.getProperty("java.vendor"); //$NON-NLS-1$
		return vendor != null && vendor.toLowerCase().startsWith("ibm"); //$NON-NLS-1$
	}
}
