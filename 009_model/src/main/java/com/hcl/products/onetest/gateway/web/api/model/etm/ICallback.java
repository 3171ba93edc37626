/*
 * Lets the Processor pass ETM execution requests, and cancellations identified by task id, to
 * outside code.
 */
package com.hcl.products.onetest.gateway.web.api.model.etm;

import com.ibm.rqm.adapter.library.data.NewRequester;

import org.apache.abdera.model.Element;

public interface ICallback {
	
	public void initiateExecution(NewRequester requester, String url, Element element);
	
	public void cancelExecution(String taskId);
	
}
