/*
 * Reads an Excel workbook as a data set through ExcelFileHandler, exposing each sheet row as a
 * comma-joined row object. The constructor opens the file and then settles column headers, either
 * from preset metadata or from a sheet row. Row numbers from the row iterator are zero-based and
 * are shifted by the metadata's data start row to reach sheet indexes. When wrapping is on,
 * reading past the last row restarts the iterator. Editing and encryption calls change nothing,
 * and saving is delegated to the handler.
 */
package com.hcl.products.onetest.datasets.excel;

import com.hcl.products.onetest.datasets.DataSetException;
import com.hcl.products.onetest.datasets.DataSetRow;
import com.hcl.products.onetest.datasets.DatasetFileSource;
import com.hcl.products.onetest.datasets.IRowAccessAlgorithm;
import com.hcl.products.onetest.datasets.csv.DataSetRowCSV;
import com.hcl.products.onetest.datasets.internal.DataSetCursor;
import com.hcl.products.onetest.datasets.internal.ILocalRowAccessAlgotithm;
import com.hcl.products.onetest.datasets.options.CursorOptions;
import com.hcl.products.onetest.datasets.util.ParseUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataSetCursorExcel extends DataSetCursor {
	
	/**
	 * While this stays -1, getTotalRows computes the count from the sheet on each call.
	 */
	long totalRows = -1;
	
	public DataSetCursorExcel(String path, CursorOptions dso, IRowAccessAlgorithm rowIterator, String password) throws DataSetException {
		this(path, dso, rowIterator, password, null);
	}

	public DataSetCursorExcel(String path, CursorOptions dso, IRowAccessAlgorithm rowIterator, String password, List<String> hdrFilterList) throws DataSetException {
		super(dso, rowIterator, password, new DatasetFileSource(path));
		// The preset header count becomes the minimum width every read row is padded to; open must
		// run before buildColumnNames, because headers are read from the loaded sheet.
		fileHandler = new ExcelFileHandler(path, dso.getMetadata().getColHdrs().size());
		open();
		buildColumnNames();
	}
	
	private void buildColumnNames() {
		if (needHeaders()) {
			boolean alwaysOverwrite = false;
			List<String> values = null;
			// With no header row configured, the first data row supplies the column count, and
			// every name is then replaced by a generated one.
			if (this.co.getMetadata().getColumnHeaderRow() <= 0) {
				values = ((ExcelFileHandler)fileHandler).getRowValues(this.co.getMetadata().getDataStartRow()-1);
				alwaysOverwrite = true;
			} else {
				values = ((ExcelFileHandler)fileHandler).getRowValues(this.co.getMetadata().getColumnHeaderRow()-1);
			}
			
			if (values != null) {
				fillEmptyColumnHeaders(values, alwaysOverwrite);
				this.co.getMetadata().setColHdrs(values);
			} else
				this.co.getMetadata().setColHdrs(Collections.<String>emptyList());
		}
		// Indexing runs even when headers were preset, so lookups by name work either way.
		ParseUtils.indexHeaders(this.co.getMetadata());
	}


	/**
	 * For example, ["id", "", "x"] becomes ["id", "Column2", "x"], while with alwaysOverwrite it
	 * becomes ["Column1", "Column2", "Column3"].
	 */
	private void fillEmptyColumnHeaders(List<String> values, boolean alwaysOverwrite) {
		for (int i = 0; i < values.size(); i++) {
			if (values.get(i).isEmpty() || alwaysOverwrite)
				values.set(i, "Column" + Integer.toString(i+1));
		}
	}

	private boolean needHeaders() {
		return (this.co.getMetadata().getColHdrs() == null || this.co.getMetadata().getColHdrs().isEmpty());
	}

	@Override
	public DataSetRow getNextRow() {
		// A -1 from the iterator marks the end; currentRow is updated first so it reflects that
		// state too.
		int nextRow = getNextRowNumber();
		currentRow = nextRow;
		if (nextRow == -1) { // EOF
			return null;
		}
		// For example, nextRow 0 with data start row 2 reads sheet index 1, the second sheet row.
		String row = ((ExcelFileHandler)fileHandler).getRow(nextRow + this.co.getMetadata().getDataStartRow() - 1);
		// A missing row with wrapping on resets the cursor; only a local algorithm is asked for a
		// fresh number, otherwise the same number is retried.
		if (row == null && this.co.isWrap()) {
			reset();
			if (this.rowIterator instanceof ILocalRowAccessAlgotithm) {
				nextRow = rowIterator.next();
				currentRow = nextRow;
			}
			row = ((ExcelFileHandler)fileHandler).getRow((nextRow) + this.co.getMetadata().getDataStartRow() - 1);
		}
		if (row == null) {
			return null;
		} else 
			return new DataSetRowCSV(co, row, nextRow + 1, decrypter, false);
	}
	
	@Override
	public int getNextRowNumber() {
		int rowNum = super.getNextRowNumber(); 
		// A local iterator whose number reaches the total row count is restarted when wrapping, so
		// its first number is returned instead.
		if (this.rowIterator instanceof ILocalRowAccessAlgotithm && rowNum >= getTotalRows() && this.co.isWrap()) {
			rowIterator.reset();
			rowNum = rowIterator.next();
		}
		return rowNum;
	}

	@Override
	public List<DataSetRow> getRows(int start, int end, boolean maskEncrypted) {
		return getRows(start, end, maskEncrypted, null);
	}

	@Override
	public List<DataSetRow> getRows(int start, int end, boolean maskEncrypted, List<String> hdrFilterList) {
		List<DataSetRow> dsrows = new ArrayList<DataSetRow>();
		// start and end are one-based and both inclusive: start 1, end 3 reads i = 0, 1 and 2; the
		// loop stops at the first missing row.
		for (int i = start-1; i < end; i++) {
			// Offsets by the data start row, the same way getNextRow does.
			String row = ((ExcelFileHandler)fileHandler).getRow(i + this.co.getMetadata().getDataStartRow() - 1);
			if (row == null) {
				break;
			} else 
				dsrows.add(new DataSetRowCSV(this.co, row, i+1, decrypter, maskEncrypted, hdrFilterList));
		}
		return dsrows;
	}

	@Override
	public long getTotalRows() {
		// For example, 10 sheet rows with data start row 2 give 9 data rows.
		if (totalRows != -1)
			return totalRows;
		else
			return (long) ((ExcelFileHandler)fileHandler).getTotalRows() - this.co.getMetadata().getDataStartRow() + 1;
	}


	@Override
	public void save() throws DataSetException {
		fileHandler.save(co, null, null, null, false);
	}

	@Override
	public void deleteRow(int rowNum) {
		
	}

	@Override
	public void changeColumnName(String oldColName, String newColName) throws DataSetException {
		
	}

	@Override
	public void addColumn(int i, String colName, List<String> values) throws DataSetException {
		
	}

	@Override
	public void deleteColumn(String colName) throws DataSetException {
		
	}

	@Override
	public void setColumnValue(int rowNum, String columnName, String value) throws DataSetException {
		
	}

	@Override
	public boolean encryptColumn(String colName, String password) throws DataSetException {
		return false;
	}

	@Override
	public boolean decryptColumn(String colName, String password) throws DataSetException {
		return false;
	}

	@Override
	public void addRow(int next, List<String> values, boolean overwrite) {
		
	}

	@Override
	public File close(boolean save, boolean keepTempFile, boolean reopen) throws DataSetException {
		// The handler is neither closed nor reopened here, and no file is returned.
		if (save)
			fileHandler.save(co, null, null, null, false);
		return null;
	}
}
