// Stand-in for the desktop tester's callback on the run of a resource: launched, then initialized, then completed.
package com.zaldarex.comms.controllers.runtests;

import com.zaldarex.comms.catalog.RunResourceResponse;
import com.zaldarex.comms.catalog.TaskEvent;

public interface ResourceExecutionCallback {
    void executionInitialized(ResourceRefInstance resource);

    void executionLaunched(ResourceRefInstance resource, RunResourceResponse response);

    void executionCompleted(ResourceRefInstance resource, TaskEvent.State state);
}
