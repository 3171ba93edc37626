package com.hcl.products.test.it;

/**
 * Represents the outcome of a test executed by a {@link com.zaldarex.comms.controllers.runtests.RunTestsController}.
 */
public enum TestExecutionState {

    /**
     * Test successful.
     */
    TEST_PASSED,

    /**
     * Test failed.
     */
    TEST_FAILURE
}
