/*
 * Telemetry payload carried in an output event: build and plugin version strings plus an engine
 * label and an engine version. It has only getters and ignores unknown JSON keys, so each field
 * stays null unless the deserializer fills the private field directly.
 */
package com.hcl.products.test.it.dbgzagent.dap;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DapTelemetryData 
{
	private String rdsBuildVersion; 
	private String rdsCorePluginVersion;
	private String rdsDb2PluginVersion;
	private String rdsZosPluginVersion;
	private String engineLabel;
	private String engineVersion;
	
	public String getRdsBuildVersion() {
		return rdsBuildVersion;
	}
	
	public String getRdsCorePluginVersion() {
		return rdsCorePluginVersion;
	}
	
	public String getRdsDb2PluginVersion() {
		return rdsDb2PluginVersion;
	}
	
	public String getRdsZosPluginVersion() {
		return rdsZosPluginVersion;
	}
	
	public String getEngineLabel() {
		return engineLabel;
	}
	
	public String getEngineVersion() {
		return engineVersion;
	}
}
