/*
 * Subclass of the library's log result that adds setters for the inherited status, notes and
 * link-contribution fields, so callers can fill in a result before it is published.
 */
package com.hcl.products.onetest.gateway.web.api.model.etm;

import com.ibm.rqm.adapter.library.data.AbstractLogResult;
import com.ibm.rqm.adapter.library.data.ILogResult;
import com.ibm.rqm.adapter.library.data.ResultStateEnum;

import java.util.ArrayList;

public class ETMLogResult extends AbstractLogResult {

	public ETMLogResult() {
		super();
	}
	
	public void setStatus(ResultStateEnum pStatus) {
		this.status = pStatus;
	}
	
	public void setLinkContributions(ArrayList<ILogResult.LinkContribution> pLinkContributions) {
		this.linkContributions = pLinkContributions;
	}
	
	/**
	 * Returns the same list object that setLinkContributions stored, so changing it afterwards
	 * changes what this result holds.
	 */
	@Override
	public ArrayList<ILogResult.LinkContribution> getLinkContributions() {
		return this.linkContributions;
	}
	
	public void setNotes(String pNotes) {
		this.notes = pNotes;
	}
}
