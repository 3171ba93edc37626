/*
 * Jackson target for a process event body: process name, local flag, system process id, start
 * method, host name and host IP, with unknown keys ignored. Host name and host IP have only
 * getters.
 */
package com.hcl.products.test.it.dbgzagent.dap;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DapProcessEventBody {

	private String name;
	private boolean isLocalProcess;
	private int systemProcessId;
	private String startMethod;
	private String hostName;
	private String hostIP;
	
	public DapProcessEventBody() {
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isLocalProcess() {
		return isLocalProcess;
	}

	/**
	 * Without this annotation Jackson would derive the property name localProcess from the setter,
	 * and the incoming isLocalProcess key would not reach this field.
	 */
	@JsonProperty("isLocalProcess")
	public void setLocalProcess(boolean isLocalProcess) {
		this.isLocalProcess = isLocalProcess;
	}

	public int getSystemProcessId() {
		return systemProcessId;
	}

	public void setSystemProcessId(int systemProcessId) {
		this.systemProcessId = systemProcessId;
	}

	public String getStartMethod() {
		return startMethod;
	}

	public void setStartMethod(String startMethod) {
		this.startMethod = startMethod;
	}

	public String getHostName() {
		return hostName;
	}

	public String getHostIP() {
		return hostIP;
	}

}
