/*
 * Connects the RQM adapter library to this package's Processor. createProcessor builds a Processor
 * on the given requester, and getProcessor returns the inherited processor field cast to
 * Processor, throwing ClassCastException if some other AbstractProcessor is stored there.
 */
package com.hcl.products.onetest.gateway.web.api.model.etm;

import com.ibm.rqm.adapter.library.data.AbstractProcessor;
import com.ibm.rqm.adapter.library.data.AdapterInformation;
import com.ibm.rqm.adapter.library.data.NewRequester;
import com.ibm.rqm.adapter.library.data.RQMAdapter;
import com.ibm.rqm.adapter.library.data.ServerInformation;

public class Adapter extends RQMAdapter {

	
	public Adapter(ServerInformation si, AdapterInformation ai) {
		super(si, ai);
	}
	
	protected AbstractProcessor createProcessor(NewRequester requester) {
		return new Processor(requester);
	}
	
	@Override
	public Processor getProcessor() {
		return (Processor)this.processor;
	}

}
