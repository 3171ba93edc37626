/*
 * One node of a variable tree: name, value, type, reference numbers and a list of child nodes,
 * with unknown JSON keys ignored. Callers grow the tree with addChild and read it back as an array
 * through getChildren. The updated flag starts false and marks whether the node has been refreshed
 * with its current value.
 */
package com.hcl.products.test.it.dbgzagent.dap;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DapVariable {
	private String name;
	private String evaluateName;
	private String value;
	private int variablesReference;
	private String type;
	private int namedVariables;
	private int length;
	private int parentVariablesReference;

	/**
	 * Starts empty rather than null, so addChild works on a fresh instance; setChildren can
	 * replace it with any list, including null.
	 */
	private List<DapVariable> children = new ArrayList<DapVariable>();

	//instance/representation of this variable exists and has been updated with current (hidden) value
	private boolean updated = false;
	
	/**
	 * Builds a new array on each call, so changes to the returned array do not reach the list; it
	 * returns null only after setChildren(null).
	 */
	public DapVariable[] getChildren() {
		return (children != null) ? children.toArray(new DapVariable[] {}) : null;
	}
	
	public void setChildren(List<DapVariable> children) {
		this.children = children;
	}
	
	public void addChild(DapVariable childVariable) {
		children.add(childVariable);
	}
	
	/**
	 * Computed from the value text: ABC gives 3, and a null value gives 0.
	 */
	public int getLength() {
		if(value != null) {
			return value.length();
		}
		else {
			return 0;
		}
	}
	

	public void setLength(int length) {
		this.length = length;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEvaluateName() {
		return evaluateName;
	}

	public void setEvaluateName(String evaluateName) {
		this.evaluateName = evaluateName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getVariablesReference() {
		return variablesReference;
	}

	public void setVariablesReference(int variablesReference) {
		this.variablesReference = variablesReference;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getNamedVariables() {
		return namedVariables;
	}

	public void setNamedVariables(int namedVariables) {
		this.namedVariables = namedVariables;
	}

	public int getParentVariablesReference() {
		return parentVariablesReference;
	}

	public void setParentVariablesReference(int parentVariablesReference) {
		this.parentVariablesReference = parentVariablesReference;
	}

	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

}
