package com.hcl.products.onetest.datasets.service.notifications;

import com.hcl.products.onetest.datasets.service.api.ProjectService;
import com.hcl.products.onetest.gateway.stream.configuration.IDeleteProjectListener;
import com.hcl.products.onetest.gateway.web.api.model.stream.ProjectDeletedEvent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

/**
 * Implementation of the delete project listener to delete project data.
 * 
 * @see IDeleteProjectListener
 * @see IDeleteProjectListener#projectDeleted(ProjectDeletedEvent)
 */
@Profile({ "!noListeners & !wb" })
@Component
public class ServerProjectHandler implements IDeleteProjectListener
{

	/**
	 * Service to delete the project data from the database;
	 */
	@Autowired
	private ProjectService	service;

	/**
	 * Delete all datasets associated with a deleted project.
	 * 
	 * @see com.hcl.products.onetest.gateway.stream.configuration.IDeleteProjectListener#projectDeleted(com.hcl.products.onetest.gateway.web.api.model.stream.ProjectDeletedEvent)
	 */
	@Override
	public void projectDeleted(ProjectDeletedEvent projectDeletedEvent)
	{		
		// Only active outside the noListeners and wb profiles; every dataset of the deleted
		// project id is removed.
		service.deleteProject(projectDeletedEvent.getId());
	}

}
