/*
 * Process-wide holder of one ConcurrentHashMap of CachedDataset. getInstance creates the instance
 * on first call, and getMap returns the live map, so every caller reads and changes the same
 * entries.
 */
package com.hcl.products.onetest.datasets.service.api;

import java.util.concurrent.ConcurrentHashMap;

public class DatasetMap {

	private ConcurrentHashMap<String, CachedDataset> activeDatasets = new ConcurrentHashMap<String, CachedDataset>();
	private static DatasetMap single_instance = null;
	private DatasetMap() {}
	public static DatasetMap getInstance() {
        if (single_instance == null)
            single_instance = new DatasetMap();
        return single_instance;
	}
	public ConcurrentHashMap<String,CachedDataset> getMap(){ return activeDatasets;}
}
