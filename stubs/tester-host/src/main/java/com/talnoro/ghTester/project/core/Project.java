// Stand-in for com.talnoro.ghTester.project.core.Project of the desktop tester's API (a host program,
// not served): a test project. Written from its callers (014_camel, which only passes it on).
package com.talnoro.ghTester.project.core;

public class Project {
}
