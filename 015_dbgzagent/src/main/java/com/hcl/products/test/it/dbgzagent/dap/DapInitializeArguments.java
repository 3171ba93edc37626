/*
 * Argument object for an initialize request that describes the client. The identity strings
 * (client, adapter, path format) start null. The capability flags and the locale start with
 * values, so a freshly built instance is usable without calling their setters. Every property has
 * a plain getter and setter with no checks.
 */
package com.hcl.products.test.it.dbgzagent.dap;

public class DapInitializeArguments 
{
	private String clientID;
	private String clientName;
	private String adapterID;
	private String pathFormat;
	/**
	 * The defaults declare 1-based line and column numbers; a client that counts from 0 must set
	 * both to false, or every reported position is off by one.
	 */
	private boolean linesStartAt1 = true;
	private boolean columnsStartAt1 = true;
	private boolean supportsVariableType = true;
	private boolean supportsVariablePaging = true;
	private boolean supportsRunInTerminalRequest = true;
	/**
	 * The locale starts as en-us rather than null, so it is present unless a caller explicitly
	 * sets null.
	 */
	private String locale = "en-us";
	
	public String getClientID() {
		return clientID;
	}
	
	public void setClientID(String clientId) {
		this.clientID = clientId;
	}
	
	public String getClientName() {
		return clientName;
	}
	
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}
	
	public String getAdapterID() {
		return adapterID;
	}
	
	public void setAdapterID(String adapterId) {
		this.adapterID = adapterId;
	}
	
	public String getPathFormat() {
		return pathFormat;
	}
	
	public void setPathFormat(String pathFormat) {
		this.pathFormat = pathFormat;
	}
	
	public boolean isLinesStartAt1() {
		return linesStartAt1;
	}
	
	public void setLinesStartAt1(boolean linesStartAt1) {
		this.linesStartAt1 = linesStartAt1;
	}
	
	public boolean isColumnsStartAt1() {
		return columnsStartAt1;
	}
	
	public void setColumnsStartAt1(boolean columnsStartAt1) {
		this.columnsStartAt1 = columnsStartAt1;
	}
	
	public boolean isSupportsVariableType() {
		return supportsVariableType;
	}
	
	public void setSupportsVariableType(boolean supportsVariableType) {
		this.supportsVariableType = supportsVariableType;
	}
	
	public boolean isSupportsVariablePaging() {
		return supportsVariablePaging;
	}
	
	public void setSupportsVariablePaging(boolean supportsVariablePaging) {
		this.supportsVariablePaging = supportsVariablePaging;
	}
	
	public boolean isSupportsRunInTerminalRequest() {
		return supportsRunInTerminalRequest;
	}
	
	public void setSupportsRunInTerminalRequest(boolean supportsRunInTerminalRequest) {
		this.supportsRunInTerminalRequest = supportsRunInTerminalRequest;
	}
	
	public String getLocale() {
		return locale;
	}
	
	public void setLocale(String locale) {
		this.locale = locale;
	}
}
