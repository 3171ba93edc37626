/*
 * Result of a set-variables request: the new value and type, a variables reference and child
 * counts, with unknown JSON keys ignored.
 */
package com.hcl.products.test.it.dbgzagent.dap;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DapSetVariablesResponseBody {
	private String value;
	private String type;
	private int variablesReference;
	private int namedVariables;
	private int indexedVariables;

	/**
	 * The length is derived from the value text rather than stored: a value of 12345 gives 5, and
	 * a missing value gives 0.
	 */
	public int getLength() {
		if(value != null) {
			return value.length();
		}
		else {
			return 0;
		}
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
}
