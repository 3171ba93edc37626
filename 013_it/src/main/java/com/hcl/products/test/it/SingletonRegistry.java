/*
 * Holds one process-wide set of replaceable collaborators: the run-tests service factory, the
 * configuration factory, the cache value factory, the controller cache and the debug logger. The
 * private constructor fills them from SingletonRegistryDefaults and from the cache's own default.
 * Setters let callers swap any of them at run time. Every field is volatile, so a replacement made
 * on one thread is seen by later reads on other threads.
 */
package com.hcl.products.test.it;

import com.zaldarex.comms.controllers.runtests.RunTestsControllerCache;
import com.hcl.products.test.it.internals.SingletonRegistryDefaults;

/**
 * This class represents a singleton registry. The registry holds the replaceable
 * factories, cache and logger used by the Java IT framework.
 */
public class SingletonRegistry {
    /**
     * Created eagerly when the class initializes, so getInstance needs no locking and always
     * returns this one object.
     */
    private static final SingletonRegistry INSTANCE = new SingletonRegistry();
    private volatile RunTestsServiceFactory runTestsServiceFactory;
    private volatile ExecutionConfigFactory executionConfigFactory;
    private volatile RunTestsControllerCache.ValueFactory valueFactory;
    private volatile RunTestsControllerCache runTestsControllerCache;
    private volatile DebugLogger debugLogger;

    private SingletonRegistry() {
        SingletonRegistryDefaults singletonRegistryDefaults = SingletonRegistryDefaults.getInstance();
        this.executionConfigFactory = singletonRegistryDefaults.getExecutionConfigFactory();
        this.runTestsServiceFactory = singletonRegistryDefaults.getRunTestsServiceFactory();
        this.valueFactory = singletonRegistryDefaults.getValueFactory();
        this.runTestsControllerCache = RunTestsControllerCache.getDefault();
        // Starting with the no-op logger, together with the null check in setDebugLogger, keeps
        // debugLogger from ever being null.
        this.debugLogger = DebugLogger.NONE;
    }

    /**
     * Returns the static instance of the SingletonRegistry.
     *
     * @return the static instance of the SingletonRegistry.
     */
    public static SingletonRegistry getInstance() {
        return INSTANCE;
    }

    public RunTestsServiceFactory getRunTestsServiceFactory() {
        return runTestsServiceFactory;
    }

    /**
     * Unlike setDebugLogger, this and the other setters store null exactly as given.
     */
    public void setRunTestsServiceFactory(RunTestsServiceFactory runTestsServiceFactory) {
        this.runTestsServiceFactory = runTestsServiceFactory;
    }

    public ExecutionConfigFactory getExecutionConfigFactory() {
        return executionConfigFactory;
    }

    public void setExecutionConfigFactory(ExecutionConfigFactory executionConfigFactory) {
        this.executionConfigFactory = executionConfigFactory;
    }

    public DebugLogger getDebugLogger() {
        return debugLogger;
    }

    public void setDebugLogger(DebugLogger debugLogger) {
        // Null is mapped to the no-op logger, so ValueImpl can call log on the result of
        // getDebugLogger without checking it.
        if (null == debugLogger) {
            this.debugLogger = DebugLogger.NONE;
        } else {
            this.debugLogger = debugLogger;
        }
    }

    public RunTestsControllerCache.ValueFactory getValueFactory() {
        return valueFactory;
    }

    public void setValueFactory(RunTestsControllerCache.ValueFactory valueFactory) {
        this.valueFactory = valueFactory;
    }

    public RunTestsControllerCache getRunTestsControllerCache() {
        return runTestsControllerCache;
    }

    public void setRunTestsControllerCache(RunTestsControllerCache runTestsControllerCache) {
        this.runTestsControllerCache = runTestsControllerCache;
    }
}
