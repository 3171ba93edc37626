/*
 * Process-wide registry that maps each project id to its DatasetMap and is reached through
 * getInstance. getDatasetMapForProject creates an empty map on first request, so it never returns
 * null. putIfAbsent keeps a racing caller from replacing a map that is already stored.
 */
package com.hcl.products.onetest.datasets.service.api.cache;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ProjectMap {
	
	private ConcurrentHashMap<String, DatasetMap> projects = new ConcurrentHashMap<String, DatasetMap>();
	
	private static ProjectMap singleInstance = null;
	
	private ProjectMap() {
		
	}
	
	public static ProjectMap getInstance() {
		if (singleInstance == null) {
			singleInstance = new ProjectMap();
		}
		return singleInstance;
	}
	
	public DatasetMap getDatasetMapForProject(String projectId) {
		if (!projects.containsKey(projectId)) {
			projects.putIfAbsent(projectId, new DatasetMap());
		}
		return projects.get(projectId);
	}
	
	public ConcurrentMap<String, DatasetMap> getMap() {
		return projects;
	}
}
