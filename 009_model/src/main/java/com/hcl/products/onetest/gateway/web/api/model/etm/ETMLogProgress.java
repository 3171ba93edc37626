package com.hcl.products.onetest.gateway.web.api.model.etm;

import com.ibm.rqm.adapter.library.data.AdapterException;
import com.ibm.rqm.adapter.library.data.CustomProperty;
import com.ibm.rqm.adapter.library.data.NewRequester;
import com.ibm.rqm.integration.client.clientlib.Util;

import java.net.URI;

public class ETMLogProgress {
	
	private NewRequester requester;		// NewRequester instance used to send progress to the ETM Server.
	private URI uri;					// URI of publishing endpoint in ETM Server.
	private CustomProperty[] props;		// Custom properties sent with each progress update.
	
	// Constructor
	//
	public ETMLogProgress(URI uri, NewRequester requester) {
		this.uri 		= uri;
		this.requester 	= requester;
		// A single property is reused for every update; only its value changes per call.
		this.props 		= new CustomProperty[1];
		
		props[0] = new CustomProperty();
		props[0].setPropertyName("Status");
	}
	
	// Reports the progress percentage and status text
	//
	public void logProgress(int percentage, String status) throws AdapterException {	
		// The status is XML-escaped because it is sent inside XML content.
		props[0].setPropertyValue(Util.escapeXML(status));
		this.requester.logProgress(uri.toString(), percentage, 200, null, null, this.props, null);
	}
}
