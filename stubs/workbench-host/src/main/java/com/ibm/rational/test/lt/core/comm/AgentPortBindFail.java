// Stand-in for com.ibm.rational.test.lt.core.comm.AgentPortBindFail of the performance workbench
// (a host program, not served): tells the user that the agent ports could not be bound. The
// workbench shows a dialog; this stand-in writes the message to standard error. Written from its
// callers (025's RptServerStartupServiceImpl).
package com.ibm.rational.test.lt.core.comm;

public class AgentPortBindFail {

	public void displayBindFailure(String message) {
		System.err.println("Agent port bind failure: " + message); //$NON-NLS-1$
	}
}
