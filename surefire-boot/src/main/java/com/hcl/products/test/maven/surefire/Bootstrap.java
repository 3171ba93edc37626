package com.hcl.products.test.maven.surefire;

/**
 * The one test class Failsafe finds in this artifact, so that a project with no test classes of its
 * own still starts a test run; the Surefire provider then runs the configured performance tests.
 */
public final class Bootstrap
{
}
