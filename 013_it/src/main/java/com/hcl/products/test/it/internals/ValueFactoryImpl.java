/*
 * Cache value factory that builds a fresh controller from the given parameters and wraps it in a
 * ValueImpl, which adds output capture for debug logging.
 */
package com.hcl.products.test.it.internals;

import com.zaldarex.comms.controllers.runtests.RunTestsController;
import com.zaldarex.comms.controllers.runtests.RunTestsControllerCache;
import com.zaldarex.comms.controllers.runtests.RunTestsParameters;

class ValueFactoryImpl implements RunTestsControllerCache.ValueFactory {
    @Override
    public RunTestsControllerCache.Value newInstance(RunTestsParameters parameters) {
        RunTestsController controller = new com.zaldarex.comms.controllers.runtests.RunTestsController(parameters);
        return new ValueImpl(controller);
    }
}
