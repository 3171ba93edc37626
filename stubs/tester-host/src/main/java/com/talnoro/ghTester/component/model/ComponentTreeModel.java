// Stand-in for com.talnoro.ghTester.component.model.ComponentTreeModel of the desktop tester's API (a
// host program, not served): the host's project tree. Written from its callers (016_k8s, which only
// passes it on).
package com.talnoro.ghTester.component.model;

public class ComponentTreeModel {
}
