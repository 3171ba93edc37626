package com.hcl.products.onetest.common.journal.internal;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.hcl.products.onetest.common.journal.IJournalWriter;
import com.hcl.products.onetest.common.journal.JournalException;
import com.hcl.products.onetest.datasets.model.journal.JournalChange;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the journal writer interface that writes the journal to a file on a file system. 
 * <p>
 * The file is bound to a location at construction time. The none change specific operations
 * that are used to maintain the file are operated on the file. In this case delete, openWriter and save.
 * <p>
 * A new entry is added to the file on each change that is written. 
 *
 */
public class JournalFileWriter implements IJournalWriter {

	Path jFile;  
	BufferedWriter jWriter = null; 
	
	public JournalFileWriter(Path journalPath ) throws JournalException {
		super();
		jFile = journalPath;
	} 
	
	/**
	 * Open the file journal file for writing, creating it if needed and
	 * appending to it otherwise.
	 * 
	 *  If the writer is not open, the first write opens it.
	 *  
	 * @throws JournalException
	 */
	@Override
	public void openWriter() throws JournalException {
		try {
			// CREATE with APPEND keeps earlier lines and makes the file if it is missing.
			jWriter = Files.newBufferedWriter(jFile,
							StandardOpenOption.CREATE,
							StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new JournalException("Unable to open file " + jFile, e.getMessage());
		}
	}
	
	@Override
	public void writeChange(JournalChange change) throws JournalException {
		// A new mapper is made on each call.
		ObjectMapper objM = new ObjectMapper();
		try {
			if( jWriter == null )
				this.openWriter();
			
			jWriter.write(objM.writeValueAsString(change));
			// One change per line, as read back by getAllChanges
			jWriter.newLine();
			// Flushed on every change so each line is on disk before the method returns.
			jWriter.flush();
		} catch(IOException e) {
			throw new JournalException("Write Change Failed", e.getMessage());
		}
	}

	@Override
	public JournalChange readChange(int changeId) throws JournalException {
		return null;
	}

	@Override
	public void deleteChange(int changeId) throws JournalException {		
	}

	@Override
	public void delete() throws JournalException {
		try {
			if( jWriter != null ) {
				jWriter.flush();
				jWriter.close();
				jWriter = null;
			}
			if( jFile != null )
				Files.delete(jFile);
		} catch (IOException e) {
			throw new JournalException("delete failed", e.getMessage());
		}
	}

	@Override
	public List<JournalChange> getAllChanges() throws JournalException { 
		
		List<JournalChange> changes = new ArrayList<JournalChange>();
		ObjectMapper objM = new ObjectMapper();

		// Closing first makes buffered lines readable before the file is read back.
		if( jWriter != null )
			this.save();

		try {
				// Each line is parsed as one JSON change, in file order, oldest first.
				BufferedReader jReader = Files.newBufferedReader(jFile);
				String line;
				try (jReader) {
					while ((line = jReader.readLine()) != null) {
						changes.add(objM.readValue(line, JournalChange.class));
					}
				}
			} catch (IOException e) {
				/**
				 * The journal file could not be read; the changes read so far are returned.
				 */		
			}
			
		// The writer is reopened afterwards so the next writeChange appends to the same file.
		this.openWriter();
		
		return changes;
	}

	@Override
	public void save() throws JournalException {
		try {
			if( jWriter != null)
				jWriter.close();
			// Null tells writeChange to reopen the file on the next write.
			jWriter = null;
		} catch (IOException e) {
			throw new JournalException("Save of journal file failed: " + jFile.toString(), e.toString());			
		}
	}
}
