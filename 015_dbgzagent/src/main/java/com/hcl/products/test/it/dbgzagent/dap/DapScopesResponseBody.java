/*
 * Scopes response body holding a list of DapScope, null until set, with unknown JSON keys ignored.
 */
package com.hcl.products.test.it.dbgzagent.dap;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DapScopesResponseBody {
	private List<DapScope> scopes;

	public List<DapScope> getScopes() {
		return scopes;
	}

	public void setScopes(List<DapScope> scopes) {
		this.scopes = scopes;
	}

}
