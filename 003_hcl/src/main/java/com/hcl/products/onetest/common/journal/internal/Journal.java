package com.hcl.products.onetest.common.journal.internal;

import com.hcl.products.onetest.common.journal.IJournal;
import com.hcl.products.onetest.common.journal.IJournalWriter;
import com.hcl.products.onetest.common.journal.JournalException;
import com.hcl.products.onetest.common.journal.WriteFactory;
import com.hcl.products.onetest.datasets.model.journal.ChangeEditType;
import com.hcl.products.onetest.datasets.model.journal.JournalChange;
import com.hcl.products.onetest.datasets.model.journal.LightJournalChange;
import com.hcl.products.onetest.datasets.util.DatasetsLogger;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Journal implements IJournal {
	Path journalId; // The id of this journal to be persisted
	IJournalWriter writer; // The writer to use to write the journal to a file or database
	/**
	 * Number given to the next added change; it starts after the highest count already stored.
	 */
	int changeId = 1;

	List<JournalChange> changes = new ArrayList<JournalChange>(); // A list of stored changes
	List<JournalChange> redoChanges = new ArrayList<JournalChange>(); // A list of changes that were undone

	public Journal(Path journalPath) throws JournalException {
    	super();
        this.journalId = journalPath;
        openJournalForWriting();
    }
	
	public void openJournalForWriting() throws JournalException {
        this.writer = WriteFactory.getWriter(this.journalId);
        this.changes = new ArrayList<JournalChange>(writer.getAllChanges());
        // Stored changes are oldest-first; keep the list newest first for UNDO.
        Collections.reverse(this.changes);
        // Numbering assumes the stored changes were numbered 1..n with none missing, so for
        // example 3 stored changes give the next one number 4.
        changeId  = this.changes.size()+1;
    }

     
	
	@Override
	public boolean addChange(JournalChange change) throws JournalException {
		// The change is written before it is added to the list, so a failed write leaves the list
		// unchanged but still uses up the number.
		change.setChangeNum(changeId++);
		this.writer.writeChange(change);
 		// Newest first, so UNDO walks back from the latest change.
 		changes.add(0, change);
 		
		// clear the current redo stack
		redoChanges.clear();
		return true;
	}

	/**
	 * Performs the actual work of rolling back changes or re-applying changes that
	 * were previously undone
	 */
	@Override
	public List<JournalChange> getChangesToPerform(int changeId, ChangeEditType type) {
		List<JournalChange> changeList = new ArrayList<JournalChange>();
       	// Changes are moved one at a time up to and including changeId; if that number is not
       	// found, the whole list is moved.
       	if( type.equals(ChangeEditType.UNDO)) {
       		/**
       		 * User is moving backward until change requested.
       		 * Move changes to the redo list.
       		 */
       		Iterator<JournalChange> iter = changes.iterator();
       		while (iter.hasNext() ) {
       			JournalChange change = iter.next();
       			changeList.add(change);
       			redoChanges.add(0,change);
       			iter.remove();
       			// Integer compared with int unboxes, so a change with a null number throws here.
       			if( change.getChangeNum() == changeId)
       				break;
       		}
       	 
       	} else if( type.equals(ChangeEditType.REDO)){
       		/**
       		 * User is moving forward until the change requested is found.
       		 * Move changes back to the main list.
       		 */
       		Iterator<JournalChange> iter = redoChanges.iterator();
       		while (iter.hasNext() ) {
       			JournalChange change = iter.next();
       			changeList.add(change);
       			changes.add(0, change);
       			iter.remove();
       			if( change.getChangeNum() == changeId)
       				break;
       		}
       	 }
		return changeList;
	}
	
	
	/**
	 * Only returns the basic information on the changes so they can be more easily
	 * shown on the UI and transmitted to it.
	 */
	@Override
	public List<LightJournalChange> getChanges(ChangeEditType type) {
		List<LightJournalChange> changeList = new ArrayList<LightJournalChange>(); 
		try {
			// Only when both lists are empty is the file reread; the save closes the writer so the
			// file is read in full.
			if( changes.isEmpty() && redoChanges.isEmpty() && writer != null) {
				// Need to read from file..
				writer.save();
				changes = writer.getAllChanges();
			}
		} catch (JournalException e) {
			// Ignored; the changes held in memory are returned.
		}

		if( ChangeEditType.UNDO.equals(type)) {
			for( JournalChange change : changes) {
				changeList.add(change);
			}
		} else {
			for( JournalChange change :  redoChanges) {
				changeList.add(change);
			}
		} 	
	 	return changeList;
	}

	@Override
	public void destroy() {
		try {
			this.writer.delete();  
			changes.clear();
			redoChanges.clear();
		} catch (JournalException e) {
			// Swallow exceptions, log a message here
			DatasetsLogger.getLogger().warn("Destroy of journal failed");
		}
	}

	@Override
	public String getId() {
		return journalId.toString();
	}

	
	@Override
	public void save() throws JournalException {
		this.writer.save();
	}
}
