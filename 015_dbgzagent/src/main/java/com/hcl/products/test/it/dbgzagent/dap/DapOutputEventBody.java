/*
 * Output event body holding a category string and nested telemetry data, with unrecognized JSON
 * keys ignored; data has only a getter.
 */
package com.hcl.products.test.it.dbgzagent.dap;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DapOutputEventBody 
{
	private String category;
	private DapTelemetryData data;
	
	public String getCategory() {
		return category;
	}
	
	public void setCategory(String reason) {
		this.category = reason;
	}

	public DapTelemetryData getData() {
		return data;
	}
	
}
