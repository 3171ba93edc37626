// Stand-in for com.talnoro.ghTester.applicationmodel.IApplicationItem of the desktop tester's API (a
// host program, not served): an item of a project's application model. Written from its callers
// (016_k8s).
package com.talnoro.ghTester.applicationmodel;

public interface IApplicationItem {

    String getID();
}
