// Stand-in for com.talnoro.ghTester.architectureschool.model.InfrastructureComponentEditor of the
// desktop tester's API (a host program, not served): the editor of a logical component. Written from
// its callers (017_kafka).
package com.talnoro.ghTester.architectureschool.model;

public interface InfrastructureComponentEditor {

    /** The resource edited. */
    Object getResource();
}
