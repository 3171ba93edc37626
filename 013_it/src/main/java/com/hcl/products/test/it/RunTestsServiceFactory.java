package com.hcl.products.test.it;

import com.zaldarex.comms.controllers.runtests.RunTestsController;

/**
 * Creates the service that issues runTests commands through the given controller.
 */
public interface RunTestsServiceFactory {

    /**
     * Creates a run test service.
     *
     * @return a run test service.
     */
    RunTestsService create(RunTestsController controller);

}
