/*
 * Immutable entry naming one variable by reference and name, together with the value to assign;
 * all three are strings fixed at construction.
 */
package com.hcl.products.test.it.dbgzagent.dap;

public class DapSetVariablesValue {
	private String variablesReference;
	private String name;
	private String value;

	public DapSetVariablesValue(String variablesReference, String name, String value) {
		this.variablesReference = variablesReference;
		this.name = name;
		this.value = value;		
	}
	
	public String getVariablesReference() {
		return variablesReference;
	}
	
	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

}
