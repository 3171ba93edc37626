/*
 * Default service factory created by SingletonRegistryDefaults; it wraps each given controller in
 * a new RunTestsServiceImpl.
 */
package com.hcl.products.test.it.internals;

import com.zaldarex.comms.controllers.runtests.RunTestsController;
import com.hcl.products.test.it.RunTestsService;
import com.hcl.products.test.it.RunTestsServiceFactory;

class RunTestsServiceFactoryImpl implements RunTestsServiceFactory {

    @Override
    public RunTestsService create(RunTestsController controller) {
        return new RunTestsServiceImpl(controller);
    }
}
