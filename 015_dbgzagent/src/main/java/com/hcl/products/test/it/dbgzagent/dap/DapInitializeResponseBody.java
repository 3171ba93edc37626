/*
 * Receives the capability flags from an initialize response body. Each flag is held as a String,
 * not a boolean, and stays null when the response omits it.
 */
package com.hcl.products.test.it.dbgzagent.dap;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped during Jackson deserialization, so a response that lists
 * more capabilities than the five fields here still maps instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DapInitializeResponseBody 
{
	/**
	 * A missing capability leaves its field null, so any reader comparing the string must handle
	 * null first.
	 */
	private String supportsEvaluateForHovers;
	private String supportsSetVariable;
	private String supportsValueFormattingOptions;
	private String supportsTerminateRequest;
	private String supportsConfigurationDoneRequest;
	
	public String getSupportsEvaluateForHovers() {
		return supportsEvaluateForHovers;
	}
	public void setSupportsEvaluateForHovers(String supportsEvaluateForHovers) {
		this.supportsEvaluateForHovers = supportsEvaluateForHovers;
	}
	public String getSupportsSetVariable() {
		return supportsSetVariable;
	}
	public void setSupportsSetVariable(String supportsSetVariable) {
		this.supportsSetVariable = supportsSetVariable;
	}
	public String getSupportsValueFormattingOptions() {
		return supportsValueFormattingOptions;
	}
	public void setSupportsValueFormattingOptions(String supportsValueFormattingOptions) {
		this.supportsValueFormattingOptions = supportsValueFormattingOptions;
	}
	public String getSupportsTerminateRequest() {
		return supportsTerminateRequest;
	}
	public void setSupportsTerminateRequest(String supportsTerminateRequest) {
		this.supportsTerminateRequest = supportsTerminateRequest;
	}
	public String getSupportsConfigurationDoneRequest() {
		return supportsConfigurationDoneRequest;
	}
	public void setSupportsConfigurationDoneRequest(String supportsConfigurationDoneRequest) {
		this.supportsConfigurationDoneRequest = supportsConfigurationDoneRequest;
	}
}
