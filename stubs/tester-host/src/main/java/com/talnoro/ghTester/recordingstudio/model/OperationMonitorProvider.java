// Stand-in for com.talnoro.ghTester.recordingstudio.model.OperationMonitorProvider of the desktop
// tester's API (a host program, not served): a plug-in's way to monitor (record) the resources of
// some types. Written from its callers (017_kafka).
package com.talnoro.ghTester.recordingstudio.model;

import java.util.Set;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.project.core.Project;

public interface OperationMonitorProvider {

    /** The resource types it may monitor. */
    Set<String> getMonitorableTypes();

    boolean canProvideMonitorDefinition(Project project, Recordable resource, TransportResolver resolver)
            throws OperationMonitorProviderException;

    IMonitorDefinition getMonitorDetails(Recordable resource, Project project, TransportResolver resolver,
            SecurityContext securityContext) throws OperationMonitorProviderException;
}
