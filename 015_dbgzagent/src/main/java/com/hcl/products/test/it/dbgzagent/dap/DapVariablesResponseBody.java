/*
 * Variables response body holding a list of DapVariable, null until set or deserialized, with
 * unknown JSON keys ignored.
 */
package com.hcl.products.test.it.dbgzagent.dap;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DapVariablesResponseBody {
	private List<DapVariable> variables;

	public List<DapVariable> getVariables() {
		return variables;
	}

	public void setVariables(List<DapVariable> variables) {
		this.variables = variables;
	}
}
