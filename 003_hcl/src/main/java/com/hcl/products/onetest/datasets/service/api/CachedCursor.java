/*
 * Wraps a dataset cursor with its metadata and two timestamps, both set at construction. renew
 * moves lastActive, which isExpired checks, and markModified moves lastModified, which nothing
 * here reads except its getter. The cursor stays live only while renew is called within every
 * 900-second window.
 */
package com.hcl.products.onetest.datasets.service.api;

import com.hcl.products.onetest.datasets.IDataSetCursor;
import com.hcl.products.onetest.datasets.model.Cursor;

import java.time.OffsetDateTime;

public class CachedCursor {
	private IDataSetCursor datasetCursor;
	private OffsetDateTime lastModified, lastActive;
	private Cursor metadata;

	public CachedCursor(Cursor metadataBody, IDataSetCursor dataCursor) {
		this.datasetCursor = dataCursor;
		this.metadata = metadataBody;
		this.lastActive = OffsetDateTime.now();
		this.lastModified = OffsetDateTime.now();
	}

	public void markModified() {
		lastModified = OffsetDateTime.now();
	}
	
	public void renew() {
		lastActive = OffsetDateTime.now();
	}
	
	// A cursor expires after 15 minutes without activity
	public boolean isExpired() {
		// 900 seconds is 15 minutes. With lastActive at 10:00:00, expiration is 10:15:00, and the
		// cursor counts as expired only strictly after that instant.
		OffsetDateTime expiration = lastActive.plusSeconds(900L);
		return (OffsetDateTime.now().isAfter(expiration));
	}

	public IDataSetCursor getCursor() {
		return datasetCursor;
	}

	public OffsetDateTime getLastActive() {
		return lastActive;
	}

	public OffsetDateTime getLastModified() {
		return lastModified;
	}

	public Cursor getCursorMetadata() {
		return metadata;
	}
}
