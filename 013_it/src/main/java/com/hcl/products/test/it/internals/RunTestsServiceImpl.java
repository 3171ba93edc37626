/*
 * Uses one controller to run tests, start stubs and classify resources, turning its callbacks and
 * replies into return values or unchecked exceptions. Each public method turns on output capture
 * in the registry's controller cache first. It turns capture off in a finally block, so the
 * captured output reaches the debug logger even when the call throws. Callback results travel back
 * through one-element arrays, because anonymous classes can only capture effectively final locals.
 */
package com.hcl.products.test.it.internals;

import com.zaldarex.comms.api.MessageProcessingException;
import com.zaldarex.comms.catalog.GetResourceDetails;
import com.zaldarex.comms.catalog.GetResourceDetailsResponse;
import com.zaldarex.comms.catalog.ResponseCode;
import com.zaldarex.comms.catalog.RunResourceResponse;
import com.zaldarex.comms.catalog.TaskEvent;
import com.zaldarex.comms.controllers.runtests.ResourceExecutionCallback;
import com.zaldarex.comms.controllers.runtests.ResourceRefInstance;
import com.zaldarex.comms.controllers.runtests.RunTestsController;
import com.hcl.products.test.it.RunTestsService;
import com.hcl.products.test.it.SingletonRegistry;
import com.hcl.products.test.it.TestExecutionState;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

class RunTestsServiceImpl implements RunTestsService {

    private final RunTestsController controller;

    private enum ResourceType {
        STUB("stub_resource");
        final String value;

        private ResourceType(final String value) {
            this.value = value;
        }
    }

    RunTestsServiceImpl(RunTestsController controller) {
        this.controller = controller;
    }

    @Override
    public TestExecutionState executeTest(String environment, String resourcePath) {
        loggingOn();
        try {
            // If completion reports a state other than PASS or FAIL, outcome stays null and that
            // null is returned.
            final TestExecutionState[] outcome = {null};
            final RuntimeException[] error = {null};
            controller.runResourceAndWait(new ResourceRefInstance(resourcePath), new ResourceExecutionCallback() {
                @Override
                public void executionInitialized(ResourceRefInstance resource) {
                }

                @Override
                public void executionLaunched(ResourceRefInstance resource, RunResourceResponse response) {
                    // A non-OK launch is only recorded here. It is thrown after runResourceAndWait
                    // returns, and only if no pass or fail outcome arrived.
                    if (ResponseCode.OK != response.getResponseCode()) {
                        error[0] = new RuntimeException(String.format("%s %s", response.getResponseCode(), response.getError()));
                    }
                }

                @Override
                public void executionCompleted(ResourceRefInstance resource, TaskEvent.State state) {
                    switch (state) {
                        case PASS:
                            outcome[0] = TestExecutionState.TEST_PASSED;
                            break;
                        case FAIL:
                            outcome[0] = TestExecutionState.TEST_FAILURE;
                            break;
                        default:
                            break;
                    }
                }
            }, environment);

            // Example: a launch returns an error code and no completion state arrives, so outcome
            // is null, error is set, and the error is thrown. If neither is set, the method
            // returns null.
            if (null == outcome[0] && null != error[0])
                throw error[0];
            return outcome[0];
        } finally {
            loggingOff();
        }
    }

    private void loggingOn() {
        SingletonRegistry.getInstance().getRunTestsControllerCache().loggingOn(controller);
    }

    private void loggingOff() {
        SingletonRegistry.getInstance().getRunTestsControllerCache().loggingOff(controller, getClass());
    }

    @Override
    public void executeStub(String environment, String resourcePath) {
        loggingOn();
        try {
            final boolean[] ok = {false};
            final RuntimeException[] error = {null};
            // The latch lets the caller continue on the first of two events: initialization or a
            // failed launch.
            final CountDownLatch latch = new CountDownLatch(1);
            controller.runResource(new ResourceRefInstance(resourcePath), new ResourceExecutionCallback() {
                @Override
                public void executionInitialized(ResourceRefInstance resource) {
                    // Counting down on initialization lets await return without waiting for the
                    // stub's execution to complete.
                    latch.countDown();
                }

                @Override
                public void executionLaunched(ResourceRefInstance resource, RunResourceResponse response) {
                    if (ResponseCode.OK == response.getResponseCode()) {
                        ok[0] = true;
                    } else {
                        error[0] = (new RuntimeException(String.format("%s %s", response.getResponseCode(), response.getError())));
                        latch.countDown();
                    }
                }

                @Override
                public void executionCompleted(ResourceRefInstance resource, TaskEvent.State state) {
                }
            }, environment);
            latch.await();
            // Only an OK launch response sets ok. Otherwise the recorded launch error is thrown,
            // or a RuntimeException with no message when none was recorded.
            if (!ok[0]) {
                if (null != error[0])
                    throw error[0];
                else
                    throw new RuntimeException();
            }
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        } finally {
            loggingOff();
        }
    }

    @Override
    public boolean isStub(String resource) {
        loggingOn();
        try {
            GetResourceDetails resDtlReq = new GetResourceDetails();
            resDtlReq.setResources(Collections.singletonList(resource));
            // Sends one GetResourceDetails request for the single resource and blocks for the
            // reply. The cast expects the reply to be a GetResourceDetailsResponse.
            GetResourceDetailsResponse response = (GetResourceDetailsResponse) controller.sendMessageAndWaitForReply(resDtlReq);
            // Only the first detail entry is read, matching the one resource requested. An error
            // on that entry becomes a RuntimeException.
            String error = response.getDetails().get(0).getError();
            if (null != error) {
                throw new RuntimeException(error);
            }
            // A resource counts as a stub only when its type string equals the STUB constant's
            // value exactly; any other type, including null, gives false.
            return ResourceType.STUB.value.equals(response.getDetails().get(0).getType());
        } catch (MessageProcessingException ex) {
            // Checked messaging and I/O failures are wrapped unchecked, so the interface method
            // declares no exceptions.
            throw new RuntimeException(ex);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } finally {
            loggingOff();
        }
    }

    RunTestsController getController() {
        return controller;
    }
}
