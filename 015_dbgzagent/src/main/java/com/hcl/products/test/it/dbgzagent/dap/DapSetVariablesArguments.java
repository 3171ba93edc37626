/*
 * Builds the argument list for a set-variables request. Each addVariablesValue call appends one
 * reference, name and value entry in call order, and verbose starts as the string false.
 */
package com.hcl.products.test.it.dbgzagent.dap;

import java.util.ArrayList;

public class DapSetVariablesArguments {
	private String verbose = "false";
	private ArrayList<DapSetVariablesValue> variables = new ArrayList<DapSetVariablesValue>();

	public String getVerbose() {
		return verbose;
	}
	
	public ArrayList<DapSetVariablesValue> getVariables() {
		return variables;
	}
	
	public void setVerbose(String verbose) {
		this.verbose = verbose;
	}
	
	public void addVariablesValue(String variablesReference, String name, String value) {
		DapSetVariablesValue newValue = new DapSetVariablesValue(variablesReference, name, value);
		variables.add(newValue);
	}
	
}
