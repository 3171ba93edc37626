package com.hcl.products.onetest.datasets.service.cache;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Process-wide registry of project dataset maps and the total count of open cursors.
 */
public class ProjectMap {
	/** A map of active projects, where the key is the projectId **/
    private ConcurrentHashMap<String,DatasetMap> projects = new ConcurrentHashMap<>();
    private long cursorCount=0;
    
    private static ProjectMap singleInstance = null;
    
    private ProjectMap(){};
    
    /**
     * Synchronized so that concurrent first callers never create two instances.
     */
    public static synchronized ProjectMap getInstance() {
    	if (singleInstance==null) {
    		singleInstance=new ProjectMap();
    	}
    	return singleInstance;
    }
    
    /**
     * The put only stores a new DatasetMap if none is there yet, so two concurrent first calls
     * get the same map.
     */
    public DatasetMap getDatasetMapForProject(String projectId) {
    	if (!projects.containsKey(projectId)) {
    		projects.putIfAbsent(projectId, new DatasetMap());
    	}
    	return projects.get(projectId);
    }

	public ConcurrentMap<String, DatasetMap> getMap() {
		return this.projects;
	}
	
	/**
	 * Every access to the counter is synchronized on the singleton, so increments and decrements
	 * from different datasets are not lost.
	 */
	public synchronized long getCursorCount() {
		return cursorCount;
	}

	public synchronized void setCursorCount(long cursorCount) {
		this.cursorCount = cursorCount;
	}
	
	public synchronized void incrementCursorCount() {
		this.cursorCount++;
	}

	public synchronized void decrementCursorCount() {
		this.cursorCount--;
	}
    
}
