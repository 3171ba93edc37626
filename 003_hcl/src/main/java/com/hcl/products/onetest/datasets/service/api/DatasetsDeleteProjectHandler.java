package com.hcl.products.onetest.datasets.service.api;

import com.hcl.products.onetest.gateway.stream.configuration.IDeleteProjectListener;
import com.hcl.products.onetest.gateway.web.api.model.stream.ProjectDeletedEvent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

/**
 * Not active under the test, wb or noListeners profiles, so deleting a project does nothing there.
 */
@Profile("!test & !wb & !noListeners")
@Component
public class DatasetsDeleteProjectHandler implements IDeleteProjectListener {

    @Autowired
    private ProjectService service;

    @Override
    public void projectDeleted(ProjectDeletedEvent projectDeletedEvent) {
	// The event's id is handed to the project service to delete that project's data.
	service.deleteProject(projectDeletedEvent.getId());
    }

}
