/*
 * Unpacks a compressed input stream into a single target file. decompressGZIP writes the whole
 * gunzipped stream. decompressZIP and decompressTarGZ skip entries until the first whose name ends
 * in .csv, .xls or .xlsx, ignoring case, and copy only that entry. Each entry point first replaces
 * the target with a fresh empty file, so when no entry matches, the result is an empty file.
 */
package com.hcl.products.onetest.datasets.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

public class Decompressor {
	private Decompressor() {
		
	}
	public static void decompressTarGZ(InputStream bais, File fileToWrite) throws IOException {
		getFile(fileToWrite);
		try (GZIPInputStream gzis = new GZIPInputStream(bais);
				TarArchiveInputStream tis = new TarArchiveInputStream(gzis);
				FileOutputStream writer = new FileOutputStream(fileToWrite);
		) {
			ArchiveEntry ze = tis.getNextEntry();
			while (ze != null && notTheEntry(ze.getName().toLowerCase())) {
				ze = tis.getNextEntry();
			}
			if (ze!=null) {
				writeFile(tis, writer);
			}
		}

	}
	/**
	 * True for names without a spreadsheet extension; callers lowercase the name first, so
	 * "DATA.CSV" matches.
	 */
	private static boolean notTheEntry(String zeName) {
		return !zeName.endsWith(".csv") && !zeName.endsWith(".xls") && !zeName.endsWith(".xlsx");
	}
	
	/**
	 * Deleting and recreating the file clears any old contents before writing.
	 */
	private static void getFile(File fileToWrite) throws IOException {
		if ( fileToWrite.exists() ) {
			fileToWrite.delete();
		}
		fileToWrite.createNewFile();
	}
	
	public static void decompressGZIP(InputStream bais, File fileToWrite) throws IOException {
		getFile(fileToWrite);
		try (GZIPInputStream gzis = new GZIPInputStream(bais);
				FileOutputStream os = new FileOutputStream(fileToWrite);) {
			writeFile(gzis, os);
		}
	}

	public static void decompressZIP(InputStream is, File fileToWrite) throws IOException {
		getFile(fileToWrite);
		try (ZipInputStream zis = new ZipInputStream(is);
				FileOutputStream writer = new FileOutputStream(fileToWrite);) {
			ZipEntry ze = zis.getNextEntry();
			while (ze != null && notTheEntry(ze.getName().toLowerCase())) {
				ze = zis.getNextEntry();
			}
			if (ze!=null) {
				writeFile(zis, writer);
			}
		}

	}

	/**
	 * Copies in 64000-byte chunks until read returns -1; for zip and tar inputs this happens at
	 * the current entry's end, so only that entry is written. Closing the buffered writer also
	 * closes os.
	 */
	private static void writeFile(InputStream zis, FileOutputStream os) throws IOException {
		try (BufferedOutputStream writer = new BufferedOutputStream(os)) {
			byte[] buffer = new byte[64000];

			int len;
			while ((len = zis.read(buffer)) != -1) {
				writer.write(buffer, 0, len);
			}
			writer.flush();
		}
	}

}
