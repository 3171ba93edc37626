/*
 * Holds one open data-set cursor with its project and dataset ids, its metadata and two
 * timestamps. renew moves lastActive forward and markModified moves lastModified forward. Expiry
 * counts from lastActive, so a caller must renew the cursor on each use to keep it alive.
 */
package com.hcl.products.onetest.datasets.service.api.cache;

import com.hcl.products.onetest.datasets.IDataSetCursor;
import com.hcl.products.onetest.datasets.model.Cursor;

import java.time.OffsetDateTime;

public class CachedCursor {

	private String projectId;
	private String datasetId;
	private IDataSetCursor datasetCursor;
	private OffsetDateTime lastModified;
	private OffsetDateTime lastActive;
	private Cursor metadata;
	
	public CachedCursor(String projectId, String datasetId, Cursor metadataBody, IDataSetCursor dataCursor) {
		this.projectId = projectId;
		this.datasetId = datasetId;
		this.datasetCursor = dataCursor;
		this.metadata = metadataBody;
		this.lastActive = OffsetDateTime.now();
		this.lastModified = OffsetDateTime.now();
	}
	
	public String getProjectId() {
		return this.projectId;
	}
	
	public String getDatasetId() {
		return this.datasetId;
	}
	
	public void markModified() {
		this.lastModified = OffsetDateTime.now();
	}
	
	public void renew() {
		this.lastActive = OffsetDateTime.now();
	}
	
	/**
	 * The cursor expires only once now is strictly after lastActive plus lifespan seconds. For
	 * example, with lifespan 300 and lastActive 10:00:00, it turns true after 10:05:00.
	 */
	public boolean isExpired(long lifespan) {
		OffsetDateTime expiration = this.lastActive.plusSeconds(lifespan);
		return OffsetDateTime.now().isAfter(expiration);
	}
	
	public IDataSetCursor getCursor() {
		return this.datasetCursor;
	}
	
	public OffsetDateTime getLastActive() {
		return lastActive;
	}
	
	public OffsetDateTime getLastModified() {
		return lastModified;
	}
	
	/**
	 * Builds a new Cursor from the stored metadata with lastActive set to this entry's value.
	 */
	public Cursor getCursorMetadata() {
		return this.metadata.toBuilder().lastActive(this.lastActive).build();
	}
}
