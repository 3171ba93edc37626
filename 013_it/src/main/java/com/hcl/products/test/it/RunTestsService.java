package com.hcl.products.test.it;

/**
 * Represents a runTests command executor.
 */
public interface RunTestsService {

    /**
     * Executes given resource and waits for its outcome.
     *
     * @param environment  environment in which the resource is executed.
     * @param resourcePath name of the resource to be executed.
     * @return outcome of the test (TEST_FAILURE or TEST_PASSED).
     */
    TestExecutionState executeTest(String environment, String resourcePath);

    /**
     * Executes given stub.
     *
     * @param environment  environment in which the stub is executed.
     * @param resourcePath name of the stub.
     */
    void executeStub(String environment, String resourcePath);

    /**
     * returns true if given resource name is a stub.
     *
     * @param resource name of the resource.
     * @return returns true if given resource name is a stub.
     */
    boolean isStub(String resource);
}
