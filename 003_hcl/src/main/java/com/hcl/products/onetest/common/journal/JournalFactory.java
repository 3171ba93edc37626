/*
 * Caches one Journal per path in a static concurrent map. getJournal builds and stores a Journal
 * on the first request for a path and returns the cached one afterwards, while deleteJournal
 * destroys a journal and evicts it. A JournalException from the Journal constructor leaves the
 * lambda through doThrow, and any exception is then wrapped in a new JournalException.
 */
package com.hcl.products.onetest.common.journal;

import com.hcl.products.onetest.common.journal.internal.Journal;

import java.nio.file.Path;
import java.util.concurrent.ConcurrentHashMap;

public class JournalFactory {

	private JournalFactory() {

	}

	private static ConcurrentHashMap<java.nio.file.Path, Journal> journals = new ConcurrentHashMap<Path, Journal>();

	public static IJournal getJournal(Path journalPath) throws JournalException {
		try {

			return journals.computeIfAbsent(journalPath, (j) -> {
				try {
					return new Journal(journalPath);
				} catch (JournalException e) {
					doThrow(e);
				}
				return null; // This will never happen. doThrow will throw exception.
			});

		} catch (Exception e) {
			throw new JournalException("Journal creation failed", e.toString());
		}
	}

	/**
	 * The cast to an unchecked type parameter lets a checked exception escape a lambda that cannot
	 * declare it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Exception, R> R doThrow(Exception e) throws T {
		throw (T) e;
	}

	public static void deleteJournal(java.nio.file.Path journalId) {

		IJournal j = journals.get(journalId);
		if (j != null) {
			j.destroy();
			journals.remove(journalId);
		}
	}

	public boolean journalExists(java.nio.file.Path journalId) {
		return journals.containsKey(journalId);
	}

}
