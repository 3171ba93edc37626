/*
 * Static helpers that work on data set files by path. createCSVFile writes a new CSV directly,
 * while the cursor helpers load the data set through DataSetFactory, open their own private
 * sequential cursor, make one read or change and close it again, so calls share no cursor state.
 * The metadata helpers set the display name and path to match a new location, using adjustFilePath
 * to put separators into the platform's form. The last two build sidecar paths next to a data set.
 */
package com.hcl.products.onetest.datasets.util;

import com.hcl.products.onetest.datasets.DataSet;
import com.hcl.products.onetest.datasets.DataSetException;
import com.hcl.products.onetest.datasets.DataSetFactory;
import com.hcl.products.onetest.datasets.DataSetMetadata;
import com.hcl.products.onetest.datasets.DataSetRow;
import com.hcl.products.onetest.datasets.IDataSetCursor;
import com.hcl.products.onetest.datasets.options.CursorOptions;
import com.hcl.products.onetest.datasets.options.DSAccessMode;
import com.hcl.products.onetest.datasets.options.DSFetchMode;
import com.hcl.products.onetest.datasets.options.DSOpenMode;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("java:S1192")
public abstract class DataSetUtil {

	private DataSetUtil() {
	    // empty constructor
	}
	private static final String COLUMN_PREFIX = "Column";

	/**
	 * Writes a header of colPrefix1..colPrefixN, then numRows blank lines of numCols-1 commas;
	 * e.g. numCols 3, numRows 2 and a null prefix give "Column1,Column2,Column3" then ",," twice.
	 * Failures are logged, not thrown.
	 */
	public static void createCSVFile(String fileLocation, int numCols, int numRows, String colPrefix) {
		if (colPrefix == null) {
			colPrefix = COLUMN_PREFIX;
		}
		if (!new File(fileLocation).exists()) {
			try {
				// The parent is taken from the last '/' only and just one directory level is
				// created; a path with no '/' makes substring throw, which the catch below only
				// logs before the write is still tried.
				File directory = new File(fileLocation.substring(0, fileLocation.lastIndexOf('/')));
				if (!directory.exists()) {
					Files.createDirectory(directory.toPath());
				}
				Files.createFile(new File(fileLocation).toPath());
			} catch (Exception e1) {
				DatasetsLogger.getLogger().warn("unable to create file {}", fileLocation, e1);
			} 
		}
		// Opening with append false truncates any existing content.
		try (FileOutputStream os = new FileOutputStream(fileLocation, false);
				OutputStreamWriter osr = new OutputStreamWriter(os, StandardCharsets.UTF_8);
				BufferedWriter dpr = new BufferedWriter(osr,65536);) {
			// With zero columns the file is left empty, since the stream above has already
			// truncated it.
			if (numCols == 0)
				return;

			boolean needComma = false;
			for (int i = 0; i < numCols; i++) {
				if (needComma) {
					dpr.write(',');
				}
				dpr.write(colPrefix + Integer.toString(i + 1));
				needComma = true;
			}
			dpr.newLine();
			StringBuilder emptyRows = new StringBuilder();
			needComma = false;
			// A comma goes before every column but the first, so one blank row holds numCols-1
			// commas.
			for (int i = 0; i < numCols; i++) {
				if (needComma) {
					emptyRows.append(',');
				} else {
					emptyRows.append("");
				}
				needComma = true;
			}

			for (int i = 0; i < numRows; i++) {
				dpr.write(emptyRows.toString());
				dpr.newLine();
			}
			dpr.flush();
		}
		catch (FileNotFoundException e) {
			DatasetsLogger.getLogger().error("FileNotFoundException ", e);
		}
		catch (IOException e) {
			DatasetsLogger.getLogger().error("IOException ", e);
		}
	}

/**
 * List of columns to update, and the new column names
 *
 * @param fileLocation
 * @param cols
 * @param newcols
 * @throws DataSetException
 */


	public static void updateColumns(String fileLocation, List<String> cols, List<String> newcols) throws DataSetException {
		 // Old and new names are paired by position, so newcols needs at least as many entries as
		 // cols or newcols.get throws IndexOutOfBoundsException.
		 DataSet ds = DataSetFactory.getDataSet(fileLocation);
		 CursorOptions dso = new CursorOptions(DSOpenMode.PRIVATE, DSAccessMode.OVERWRITE, DSFetchMode.SEQUENTIAL, false, false, "");
		 IDataSetCursor dst = ds.getCursor(dso);
		 int i = 0;
		 for (String col : cols) {
			 dst.changeColumnName(col, newcols.get(i));
			 i++;
		 }
		 dst.close(true, false, false);
	}



	public static long getRowCount(String fileLocation) throws DataSetException {
		DataSet ds = DataSetFactory.getDataSet(fileLocation);
		return ds.getMetaData().getTotalRows();
	}

	public static DataSetRow getRow(String fileLocation) throws DataSetException {
		DataSet ds = DataSetFactory.getDataSet(fileLocation);
		// Only the first row is read, through a READ access cursor that is closed before the row
		// is returned.
		CursorOptions dso = new CursorOptions(DSOpenMode.PRIVATE, DSAccessMode.READ, DSFetchMode.SEQUENTIAL, false, false, "");
		IDataSetCursor dst = ds.getCursor(dso);
		DataSetRow row = dst.getNextRow();
		dst.close();
		return row;
	}

	public static void setColumnValue(String fileLocation, int i, String columnName, String value) throws DataSetException {
		DataSet ds = DataSetFactory.getDataSet(fileLocation);
		CursorOptions dso = new CursorOptions(DSOpenMode.PRIVATE, DSAccessMode.OVERWRITE, DSFetchMode.SEQUENTIAL, false, false, "");
		IDataSetCursor dst = ds.getCursor(dso);
		dst.setColumnValue(i, columnName, value);
		dst.close(true, false, false);
	}

	public static void addColumn(String fileLocation, String colName, String selectedText) throws DataSetException {
		DataSet ds = DataSetFactory.getDataSet(fileLocation);
		CursorOptions dso = new CursorOptions(DSOpenMode.PRIVATE, DSAccessMode.OVERWRITE, DSFetchMode.SEQUENTIAL, false, false, "");
		IDataSetCursor dst = ds.getCursor(dso);
		// A non-null selectedText is passed as a one-element list, and null is passed on
		// unchanged.
		dst.addColumn(-1, colName, (selectedText == null) ? null : Arrays.asList(selectedText));
		dst.close(true, false, false);
	}

	public static void fixMetadata(Path fileLocation, String newDSPath) {
		DataSet ds = DataSetFactory.getDataSet(fileLocation.toString());
		// Separators are normalized first so that the lastIndexOf(File.separator) in the helper
		// finds the file name; on Windows "a/b/c.csv" becomes "a\b\c.csv", giving the display name
		// "c.csv".
		newDSPath = adjustFilePath(newDSPath);
		DataSetUtil.fixMetadataWithRenamedDirectoryStructure(newDSPath, ds);
	}

	private static void fixMetadataWithRenamedDirectoryStructure(String newDSPath, DataSet ds) {
		DataSetMetadata md = ds.getMetaData();
		// With no separator, lastIndexOf gives -1, so the substring starts at 0 and the whole path
		// becomes the display name.
		md.setDisplayName(newDSPath.substring(newDSPath.lastIndexOf(File.separator) + 1));
		md.setDisplayPath(newDSPath);
		md.persistMetaData();
	}

	public static void fixMetadataWithRenamedDirectoryStructure(String newDSPath) {
		DataSetUtil.fixMetadataWithRenamedDirectoryStructure(newDSPath, DataSetFactory.getDataSet(newDSPath));
	}

	public static void createDataSet(String path, String varName, String varData) {
		List<String> lines = Arrays.asList(varName, varData);
        try {
			// CREATE_NEW makes the write fail if the file already exists; that IOException is
			// logged and swallowed.
			Files.write(Paths.get(path), lines, StandardOpenOption.CREATE_NEW);
		} catch (IOException e) {
			DatasetsLogger.getLogger().error("Unable to create dataset {}", path);
		}
	}

	public static String adjustFilePath(String path) {
		if (File.separator.equals("\\")) {
			// String.replace takes the text literally, so "\\" yields one backslash per slash.
			return path.replace("/", "\\");
		}
		// replaceAll takes a regex, so the pattern "\\\\" matches one backslash; e.g. "a\b"
		// becomes "a/b".
		if (File.separator.equals("/")) {
			return path.replaceAll("\\\\", "/");
		}
		return path;
	}

	/**
	 * The sidecar path is the full data set path plus a suffix, e.g. "x.csv" gives
	 * "x.csv.metadata".
	 */
	public static Path createMetadataPath(String dsPath) {
		return Paths.get(dsPath + ".metadata");
	}

	public static Path createJournalPath(String dsPath) {
		return Paths.get(dsPath + ".journal");
	}
}
