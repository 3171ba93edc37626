// Stand-in for com.talnoro.ghTester.applicationmodel.IApplicationModelListener of the desktop
// tester's API (a host program, not served). Written from its callers (016_k8s).
package com.talnoro.ghTester.applicationmodel;

public interface IApplicationModelListener {

    void applicationItemEvent(ApplicationModelEvent event);
}
