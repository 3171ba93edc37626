/*
 * Concurrent map of cached datasets; put(ds) keys the entry by the dataset's own id.
 */
package com.hcl.products.onetest.datasets.service.api.cache;

import java.util.concurrent.ConcurrentHashMap;

public class DatasetMap extends ConcurrentHashMap<String, CachedDataset> {

	private static final long serialVersionUID = 1L;

	public CachedDataset put(CachedDataset ds) {
		return super.put(ds.getDatasetId(), ds);
	}
}
