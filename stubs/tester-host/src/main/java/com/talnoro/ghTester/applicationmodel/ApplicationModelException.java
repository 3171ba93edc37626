// Stand-in for com.talnoro.ghTester.applicationmodel.ApplicationModelException of the desktop
// tester's API (a host program, not served). Written from its callers (016_k8s).
package com.talnoro.ghTester.applicationmodel;

public class ApplicationModelException extends Exception {

    private static final long serialVersionUID = 1L;

    public ApplicationModelException(String message) {
        super(message);
    }
}
