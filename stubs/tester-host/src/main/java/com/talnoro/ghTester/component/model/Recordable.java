// Stand-in for com.talnoro.ghTester.component.model.Recordable of the desktop tester's API (a host
// program, not served): a resource the recording studio can record. Written from its callers
// (017_kafka).
package com.talnoro.ghTester.component.model;

public interface Recordable {

    /** Its endpoints, or null. */
    MEPProperties getProperties();
}
