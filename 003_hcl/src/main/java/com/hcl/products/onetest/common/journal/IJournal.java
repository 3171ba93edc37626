/*
 * Declares a journal of change records: callers add changes, query them by edit type in full or
 * light form, persist with save, tear down with destroy, and identify the journal by a string id.
 */
package com.hcl.products.onetest.common.journal;

import com.hcl.products.onetest.datasets.model.journal.ChangeEditType;
import com.hcl.products.onetest.datasets.model.journal.JournalChange;
import com.hcl.products.onetest.datasets.model.journal.LightJournalChange;

import java.util.List;

public interface IJournal {
		
	public boolean addChange(JournalChange change) throws JournalException;
	
	public List<JournalChange> getChangesToPerform(int id, ChangeEditType editType );
	
	public List<LightJournalChange> getChanges( ChangeEditType editType );

	public void destroy();

	public String getId();
	
	public void save() throws JournalException;

}
