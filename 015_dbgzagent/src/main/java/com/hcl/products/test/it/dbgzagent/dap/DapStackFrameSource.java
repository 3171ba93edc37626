/*
 * Source of a stack frame: its name and a numeric source reference, with unknown JSON keys
 * ignored. Absent values stay null or 0.
 */
package com.hcl.products.test.it.dbgzagent.dap;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DapStackFrameSource {
	private String name;
	private int sourceReference;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSourceReference() {
		return sourceReference;
	}

	public void setSourceReference(int sourceReference) {
		this.sourceReference = sourceReference;
	}
}
