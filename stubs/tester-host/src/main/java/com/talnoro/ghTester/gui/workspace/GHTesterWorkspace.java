// Stand-in for com.talnoro.ghTester.gui.workspace.GHTesterWorkspace of the desktop tester's API (a
// host program, not served): the host's workspace (callers only pass it on). Written from its
// callers (017_kafka, 020_mongo).
package com.talnoro.ghTester.gui.workspace;

public class GHTesterWorkspace {
}
