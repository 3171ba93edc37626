// Stand-in for com.talnoro.eclipse.ui.IWorkbenchWindow of the desktop tester's API (a host program,
// not served): the host's window (callers only pass it on). Written from its callers (017_kafka,
// 020_mongo).
package com.talnoro.eclipse.ui;

public interface IWorkbenchWindow {
}
