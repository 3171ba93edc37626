// Stand-in for com.talnoro.ghTester.applicationmodel.ApplicationModelRoot of the desktop tester's
// API (a host program, not served): the roots of the host's project tree. Written from its callers
// (014_camel).
package com.talnoro.ghTester.applicationmodel;

public enum ApplicationModelRoot {
    PHYSICAL
}
