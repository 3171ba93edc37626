/*
 * Holds the one variables reference passed as the argument of a variables request.
 */
package com.hcl.products.test.it.dbgzagent.dap;

public class DapVariablesArguments {

	private int variablesReference;

	public int getvariablesReference() {
		return variablesReference;
	}

	public void setvariablesReference(int variablesReference) {
		this.variablesReference = variablesReference;
	}

}
