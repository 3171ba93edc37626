package com.hcl.products.onetest.datasets.service.cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Datasets of a single project keyed by datasetId, together with per-branch sync flags.
 */
public class DatasetMap extends ConcurrentHashMap<String,CachedDataset> {
	private static final long serialVersionUID = 1L;
	
	// Map of branch syncs
	private  ConcurrentHashMap<String, Boolean> syncMap = new ConcurrentHashMap<>();
	    
    public CachedDataset put (CachedDataset ds) {
    	return super.put(ds.getDatasetId(), ds);
    }

	/**
	 * A branch with no entry counts as pending. For a null branch, sync is pending when the map is
	 * empty or any branch is flagged.
	 */
	public boolean isSyncPending(String branch) {
		if (branch==null)
			return (this.syncMap.isEmpty() || this.syncMap.containsValue(Boolean.TRUE)); //all branches marked for sync or none at all
		Boolean syncPending = this.syncMap.get(branch);
		if (syncPending == null) return true;
		return syncPending;
	}

	public void setSyncPending(String branch, boolean syncPending) {
		this.syncMap.put(branch,syncPending);
	}

	public void setSyncAll() {
		// An empty map means every branch is pending.
		this.syncMap.clear(); //setting all branches for sync is default if the map is empty
		
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}
}
