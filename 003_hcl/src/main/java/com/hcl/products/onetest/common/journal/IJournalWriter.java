/*
 * Declares the storage side of a journal: write, read by integer id, list and delete single
 * changes, delete the whole store, save, and open the writer. Every operation may throw
 * JournalException.
 */
package com.hcl.products.onetest.common.journal;

import com.hcl.products.onetest.datasets.model.journal.JournalChange;

import java.util.List;

public interface IJournalWriter {

	public void writeChange(JournalChange change) throws JournalException;

	public JournalChange readChange(int changeId) throws JournalException;

	public List<JournalChange> getAllChanges() throws JournalException;

	public void deleteChange(int changeId) throws JournalException;

	public void delete() throws JournalException;

	public void save() throws JournalException;

	void openWriter() throws JournalException;

}
