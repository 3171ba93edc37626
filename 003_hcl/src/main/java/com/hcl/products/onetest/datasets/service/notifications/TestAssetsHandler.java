package com.hcl.products.onetest.datasets.service.notifications;

import com.hcl.products.onetest.datasets.service.cache.ProjectMap;
import com.hcl.products.onetest.tam.client.stream.IAssetsUpdateListener;
import com.hcl.products.onetest.tam.client.stream.IRepositoryDeleteListener;
import com.hcl.products.onetest.tam.model.stream.AssetsUpdateData;
import com.hcl.products.onetest.tam.model.stream.AssetsUpdatedEvent;
import com.hcl.products.onetest.tam.model.stream.RepositoryDeletedEvent;
import com.hcl.products.onetest.tam.model.stream.RepositoryEventData;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

/**
 * Implementation of the update and delete handlers for test assets.
 * 
 * @see IAssetsUpdateListener
 * @see IAssetsUpdateListener#assetsUpdate(AssetsUpdatedEvent)
 * @see IRepositoryDeleteListener
 *
 */
@Profile({ "!noListeners & !wb" })
@Component
public class TestAssetsHandler implements IAssetsUpdateListener, IRepositoryDeleteListener
{

	/**
	 * When assets are updated we need to synchronize with persistence to reflect the changes.
	 */
	@Override
	public void assetsUpdate( AssetsUpdatedEvent event )
	{
		// Marks only the updated branch as needing a sync; the actual sync happens later,
		// elsewhere. The event data is cast to AssetsUpdateData, so other data types throw
		// ClassCastException.
		ProjectMap.getInstance().getDatasetMapForProject( ((AssetsUpdateData) event.data()).getProjectId() ).setSyncPending( ((AssetsUpdateData) event.data()).getBranchName(), true );
	}

	/**
	 * A delete on a GIT repository event occurred so sync all possible branches
	 */
	@Override
	public void repositoryDeleted( RepositoryDeletedEvent event )
	{
		// A deleted repository may affect any branch, so every branch of the project is flagged
		// for sync rather than one.
		ProjectMap.getInstance().getDatasetMapForProject( ((RepositoryEventData) event.data()).getProjectId() ).setSyncAll();
	}

}
