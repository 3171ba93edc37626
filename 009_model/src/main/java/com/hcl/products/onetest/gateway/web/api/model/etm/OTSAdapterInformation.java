/*
 * Extends the library's adapter information with a separate Long id for this adapter. The project
 * area id, URL and status are passed unchanged to the base constructor.
 */
package com.hcl.products.onetest.gateway.web.api.model.etm;

import com.ibm.rqm.adapter.library.data.AdapterInformation;

public class OTSAdapterInformation extends AdapterInformation {

	private final Long adapterId;				// OTS Adapter unique id, different from ETMAdapter
	
	// Constructor
	//
	public OTSAdapterInformation(Long id, String svrProjectAreaId, String url, String adapterStatus) {
		super(svrProjectAreaId, url, adapterStatus);
		
		this.adapterId = id;
	}
	public Long getAdapterId() {
		return this.adapterId;
	}
}
