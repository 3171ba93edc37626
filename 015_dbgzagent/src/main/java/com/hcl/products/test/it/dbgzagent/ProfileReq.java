/*
 * Immutable request bundle of an activity id, an AgentFilter and a recording URL, fixed at
 * construction and exposed only through getters.
 */
package com.hcl.products.test.it.dbgzagent;

public class ProfileReq {
	private String activityId;
	private AgentFilter filter;
	private String recordingURL;

	public ProfileReq(String activityId, AgentFilter filter, String recordingURL) {
		this.activityId = activityId;
		this.filter = filter;
		this.recordingURL = recordingURL;
	}
	
	public String getActivityId() {
		return activityId;
	}
	
	public AgentFilter getFilter() {
		return filter;
	}
	
	public String getRecordingURL() {
		return recordingURL;
	}
}
