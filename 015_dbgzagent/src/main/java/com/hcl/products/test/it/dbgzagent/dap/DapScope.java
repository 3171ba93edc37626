package com.hcl.products.test.it.dbgzagent.dap;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One scope of a frame; its variables reference is asked for in a variables request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DapScope {
	/**
	 * Other scope fields are ignored; only this reference is kept.
	 */
	private int variablesReference;

	public int getVariablesReference() {
		return variablesReference;
	}

	public void setVariablesReference(int variablesReference) {
		this.variablesReference = variablesReference;
	}
}
