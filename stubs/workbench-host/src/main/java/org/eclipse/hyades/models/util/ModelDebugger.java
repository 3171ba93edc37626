// Stand-in for org.eclipse.hyades.models.util.ModelDebugger of the workbench's Hyades models (not
// served): where model loaders write their debug output. Written from its callers (024's
// RPTServerBundlePlugin).
package org.eclipse.hyades.models.util;

import java.io.PrintStream;

public class ModelDebugger {

	public static PrintStream printStream = System.out;
}
