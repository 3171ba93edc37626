/*
 * Creates, once, the built-in implementations that SingletonRegistry starts with: the run-tests
 * service factory, the XML configuration factory and the cache value factory. The fields are final
 * and the class has a single eager instance, so each getter always returns the same shared object.
 */
package com.hcl.products.test.it.internals;

import com.zaldarex.comms.controllers.runtests.RunTestsControllerCache;
import com.hcl.products.test.it.ExecutionConfigFactory;
import com.hcl.products.test.it.RunTestsServiceFactory;

public class SingletonRegistryDefaults {

    private final static SingletonRegistryDefaults INSTANCE = new SingletonRegistryDefaults();
    private final RunTestsServiceFactory runTestsServiceFactory;
    private final ExecutionConfigFactory executionConfigFactory;
    private final RunTestsControllerCache.ValueFactory valueFactory;

    public static SingletonRegistryDefaults getInstance() {
        return INSTANCE;
    }

    /**
     * Private, so the eager INSTANCE is the only copy and getInstance is the only way to reach it.
     */
    private SingletonRegistryDefaults() {
        runTestsServiceFactory = new RunTestsServiceFactoryImpl();
        executionConfigFactory = new ExecutionConfigFactoryImpl();
        valueFactory = new ValueFactoryImpl();
    }

    public RunTestsServiceFactory getRunTestsServiceFactory() {
        return runTestsServiceFactory;
    }

    public ExecutionConfigFactory getExecutionConfigFactory() {
        return executionConfigFactory;
    }

    public RunTestsControllerCache.ValueFactory getValueFactory() {
        return valueFactory;
    }
}
