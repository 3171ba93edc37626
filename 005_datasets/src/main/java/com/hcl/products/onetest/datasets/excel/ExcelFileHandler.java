/*
 * Loads the first sheet of a workbook through Apache POI and turns each sheet row into a list of
 * formatted cell strings, padded to a minimum width. open must be called first; until then, or
 * when the workbook has no sheets, the sheet is null, row reads return null and the row count is
 * 0.
 */
package com.hcl.products.onetest.datasets.excel;

import com.hcl.products.onetest.datasets.DataSetException;
import com.hcl.products.onetest.datasets.internal.IDataSetFileHandler;
import com.hcl.products.onetest.datasets.options.CursorOptions;
import com.hcl.products.onetest.datasets.util.DatasetsLogger;
import com.hcl.products.onetest.datasets.util.ParseUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ExcelFileHandler implements IDataSetFileHandler {
	/**
	 * Renders each cell as its displayed text, including number and date formats, rather than its
	 * raw value.
	 */
	private static final DataFormatter formatter = new DataFormatter();
	
	private Sheet sheet = null;
	private Workbook workbook;
	private int numColumns = 0;
	private String dpPath;
	
	
	public ExcelFileHandler(String filePath, int numColumns) {
		dpPath = filePath;
		this.numColumns = numColumns;
	}
	
	@Override
	public void close() {
		try {
			if (workbook != null) {
				workbook.close();
			}
		} catch (IOException e) {
			DatasetsLogger.getLogger().warn("Workbook close failed for file: "+dpPath);
		}
	}

	/**
	 * Counts up to the last row index and trims trailing missing rows; 0 when no sheet was
	 * opened.
	 */
	public int getTotalRows() {
		if (sheet == null)
			return 0;
		// Trailing rows the sheet no longer holds are dropped: if the last row index is 9 but rows
		// 8 and 9 are missing, the count is 8.
		int totalRows = sheet.getLastRowNum() + 1;
		while (totalRows > 0 && sheet.getRow(totalRows - 1) == null)
			totalRows--;
		return totalRows;
	}
	
	public String getRow(int rowNum) {
		List<String> rowValues = getRowValues(rowNum);
		if (rowValues == null) {
			return null;
		} else 
			return ParseUtils.createString(rowValues, ",");
	}

	protected List<String> getRowValues(int rowNum) {
		if (sheet == null)
			return null;
		
		Row excelRow = sheet.getRow(rowNum);
		if (excelRow == null) {
			DatasetsLogger.getLogger().debug("No row returned. ");
			return null;
		}
		List<String> row = new ArrayList<>();
		int curIndex = 0; 
		// For example, cells only at columns 0 and 3 give ["a", "", "", "d"], and numColumns 6
		// then adds two more empty strings.
		for (Cell cell: excelRow) {
			// pad skipped (undefined) cells with empty values
			while (cell.getColumnIndex() != curIndex++) {
				row.add("");
			}
			row.add(formatter.formatCellValue(cell));
		}
		while (curIndex++ < numColumns) {
			row.add("");
		}
		return row;
	}


	@Override
	public File save(CursorOptions co, List<String> preHeaders, List<String> preRows, List<String> rows,
			boolean keepTemp) throws DataSetException {
		try (FileOutputStream out = new FileOutputStream("c:\\foo.output")){
			sheet.getWorkbook().write(out);
			if (keepTemp)
				return new File("c:\\fo2.ouput");
			else
				return null;
		} catch (IOException e1) {
			throw new DataSetException(e1.toString(), "Save failed");
		}
	}

	@Override
	public void writeLine(String row) {

	}

	@Override
	public void resetReader() {

	}

	@Override
	public void open(boolean needWriter) {
		try {
		    // The workbook opens read-only unless writing is needed, and without a password; any
		    // failure is logged and rethrown unchecked.
		    workbook = WorkbookFactory.create(new File(dpPath), null, !needWriter);
		} catch (Exception e) {
		    DatasetsLogger.getLogger().error(dpPath +
		    	" Could not create a Workbook from the stream: " + e.getMessage() + e.toString());
		    throw new IllegalStateException(dpPath + " Could not create a Workbook from the stream", e);
		}

		// The method returns without setting a sheet, so later reads act as if the file were
		// empty.
		if (workbook.getNumberOfSheets() < 1) {
			String msg = "The Excel workbook did not contain any data";
			DatasetsLogger.getLogger().error(msg);
			return;
		}
		
		this.sheet = workbook.getSheetAt(0);
	}

}
