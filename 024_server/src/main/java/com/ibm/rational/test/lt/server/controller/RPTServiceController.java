/*
 * Abstract base for controllers arranged in a tree, each holding its parent, a service path and a
 * key. A controller built with both a parent and a key registers itself in the parent's child map
 * under that key, so the parent can later find it by key. Subclasses supply the PUT, GET, POST and
 * DELETE handlers.
 */
package com.ibm.rational.test.lt.server.controller;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class RPTServiceController {

	protected Map<String,RPTServiceController> controllerMap = null;
	
	private final RPTServiceController parent;
	private final List<String> servicePath;
	private final String key;
	
	public abstract void doPut(List<String> path, HttpServletRequest request,HttpServletResponse response) throws IOException;
	
	public abstract void doGet(List<String> path,HttpServletRequest request,HttpServletResponse response) throws IOException;
	public abstract void doPost(List<String> path,HttpServletRequest request,HttpServletResponse response) throws IOException;
	public abstract void doDelete(List<String> path,HttpServletRequest request,HttpServletResponse response) throws IOException;
		
	
	public String getClientId() {
		return key;
	}


	public List<String> getServicePath(){
		return servicePath;
	}
	
	/**
	 * Registration is skipped when either the key or the parent is null. A second child with the
	 * same key replaces the first in the map.
	 */
	public RPTServiceController(RPTServiceController parent,List<String> path, String key) {
		this.parent = parent;
		this.servicePath = path;
		this.key = key;
		if (key != null && parent != null)
			parent.getControllerMap().put(key, this);
			
	}

	public final RPTServiceController getParentController() {
		return parent;
	}

        /**
         * The map is created on the first call, so a controller that never has children holds no
         * map.
         */
        public Map<String,RPTServiceController> getControllerMap() {
        if (controllerMap == null)
                controllerMap = Collections.synchronizedMap(new HashMap<String, RPTServiceController>());
        return controllerMap;
}
}
