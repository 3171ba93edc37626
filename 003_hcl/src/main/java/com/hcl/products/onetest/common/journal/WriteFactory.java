/*
 * Static factory that returns a new JournalFileWriter for the given path on every call; it caches
 * nothing and cannot be instantiated.
 */
package com.hcl.products.onetest.common.journal;

import com.hcl.products.onetest.common.journal.internal.JournalFileWriter;

import java.nio.file.Path;

public class WriteFactory {

	private WriteFactory() {
		throw new UnsupportedOperationException("You can't do that");
	}

	public static IJournalWriter getWriter(Path journalPath) throws JournalException {

		return new JournalFileWriter(journalPath);

	}

}
