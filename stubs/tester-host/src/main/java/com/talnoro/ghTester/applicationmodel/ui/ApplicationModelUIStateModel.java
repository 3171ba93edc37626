// Stand-in for com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel of the desktop
// tester's API (a host program, not served): the state (expanded, selected) of the host's project
// tree. Written from its callers (016_k8s, which only passes it on).
package com.talnoro.ghTester.applicationmodel.ui;

public class ApplicationModelUIStateModel {
}
