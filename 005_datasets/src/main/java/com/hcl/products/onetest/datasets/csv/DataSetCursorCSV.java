package com.hcl.products.onetest.datasets.csv;

import com.hcl.products.onetest.datasets.DataSetException;
import com.hcl.products.onetest.datasets.DataSetRow;
import com.hcl.products.onetest.datasets.DatasetFileSource;
import com.hcl.products.onetest.datasets.IRowAccessAlgorithm;
import com.hcl.products.onetest.datasets.exceptions.DataSetInvalidPasswordException;
import com.hcl.products.onetest.datasets.exceptions.NeedMigrationException;
import com.hcl.products.onetest.datasets.internal.DataSetCursor;
import com.hcl.products.onetest.datasets.internal.ILocalRowAccessAlgotithm;
import com.hcl.products.onetest.datasets.nls.Messages;
import com.hcl.products.onetest.datasets.options.CursorOptions;
import com.hcl.products.onetest.datasets.options.DSAccessMode;
import com.hcl.products.onetest.datasets.options.DSFetchMode;
import com.hcl.products.onetest.datasets.options.DSOpenMode;
import com.hcl.products.onetest.datasets.security.ISecureEncrypt;
import com.hcl.products.onetest.datasets.security.internal.DataSetEncryption;
import com.hcl.products.onetest.datasets.util.DataSetUtil;
import com.hcl.products.onetest.datasets.util.DatasetsLogger;
import com.hcl.products.onetest.datasets.util.ParseUtils;

import java.io.File;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DataSetCursorCSV extends DataSetCursor
{
	// This is the prefix name given if no column name is given by the user
	private static final String COLUMNHDR_PREFIX = "Column"; //$NON-NLS-1$

	// Constructors
	public DataSetCursorCSV(String path, CursorOptions dso, IRowAccessAlgorithm rowIterator, String password) throws DataSetException
	{
		super(dso, rowIterator, password, new DatasetFileSource(path));
		this.fileHandler = new CSVFileHandler(path);
		open();
	}

	@Override
	public void open() throws DataSetException
	{
		super.open();
		internalOpen();
	}

	// Performs the CSV open intense tasks that are done again after re-reading
	// the file for an addColumn/deleteColumn command
	private void internalOpen()
	{
		parseHeaders();

		((CSVFileHandler) fileHandler).setNumColHdrs(co.getMetadata().getColHdrs().size());

		// Read in entire file if possible
		if ((co.getDsAccessMode() == DSAccessMode.OVERWRITE) || (co.getDsFetchMode() == DSFetchMode.RANDOM) || (co.getDsFetchMode() == DSFetchMode.SHUFFLED)) {
			loadRows();
		}

		createColumnHeaders();
	}

	@Override
	public void deleteRow(int rowNum)
	{
		// Switch to OVERWRITE if the dataset is only opened for reading
		checkAccessMode();

		if (!rowsLoaded) {
			loadRows();
		}

		if ((rowNum > 0) && (rowNum <= rows.size())) {
			rows.remove(rowNum - 1);
			adjustTotalRows();
		}
	}

	@Override
	public void addColumn(int index, String colName, List<String> values) throws DataSetException
	{
		// Callers give a 1-based index, with -1 meaning append; any index past the last column is
		// also treated as an append.
		if (index != -1) {
			// adjust the index since it starts at 1
			index--;
		}

		if ((index == -1) || (index >= co.getMetadata().getColHdrs().size())) {
			index = co.getMetadata().getColHdrs().size();
		}

		if (colName.isEmpty()) {
			// The name is empty
			colName = COLUMNHDR_PREFIX + Integer.toString(index + 1);

			// If by coincidence the name you picked is a real column, we will
			// append the number until it doesn't exist in the set of column names
			while (co.getMetadata().getColHdrs().contains(colName)) {
				// The number is appended again each time: "Column3" becomes "Column33", then
				// "Column333", until the name is unused.
				colName = colName.concat(Integer.toString(index + 1));
			}
		}

		if (co.getMetadata().getColHdrs().contains(colName)) {
			throw new DataSetException("Column Header already exists: " + colName, ""); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Existing rows get their new cell before the header is inserted, so row contents and
		// headers stay the same width.
		if (!co.getMetadata().getColHdrs().isEmpty()) {
			// Update all the rows
			adjustColumns(index, true, values);
			co.getMetadata().getColHdrs().add(index, colName);
		} else {
			// We are adding the first column in the dataset
			if (values != null) {
				co.getMetadata().getColHdrs().add(index, colName);
				// Add one row for each value
				for (String value : values) {
					// With no headers yet, each value becomes a one-column row, and addRow bumps
					// totalRows for every row added.
					addRow(-1, Arrays.asList(value), false);
				}
			} else {
				// No values were passed in, added without rows then
				co.getMetadata().getColHdrs().add(index, colName);
			}
		}

		// Update the indexes of all columns greater than index
		for (String key : co.getMetadata().getColHdrsIndexed().keySet()) {
			int curIndex = co.getMetadata().getColHdrsIndexed().get(key);
			// Shifting uses >= because the new column takes over the old occupant's slot. The map
			// is updated before the new name is put in, so the new column is never shifted.
			if (curIndex >= index) {
				co.getMetadata().getColHdrsIndexed().put(key, curIndex + 1);
			}
		}
		// Now add the new column to the indexed map
		co.getMetadata().getColHdrsIndexed().put(colName, index);
	}

	// Goes through each row and adds a value in that columns position or
	// removes it depending on the added flag
	private void adjustColumns(int index, boolean added, List<String> values)
	{
		// Load rows in memory so that we can modify them
		if (!rowsLoaded) {
			loadRows();
		}

		int i = 0;
		Iterator<String> rowIterator = rows.iterator();
		// i only advances for kept rows; when a row becomes empty and is removed, the next row
		// moves into slot i and must be written back at that same position.
		while (rowIterator.hasNext()) {
			String row = rowIterator.next();
			DataSetRowCSV dsr = createDataSetRow(i + 1, row, false);
			if (added) {
				// Either add the value at that index or empty
				if (values != null && i < values.size()) {
					dsr.addValue(index, values.get(i));
				} else {
					dsr.addValue(index, ""); //$NON-NLS-1$
				}
				rows.set(i, dsr.getEntireRow());
			} else {
				// Remove the value
				dsr.deleteValue(index);
				if (!dsr.getValues().isEmpty()) {
					rows.set(i, dsr.getEntireRow());
				} else {
					// Last value removed, remove the row; the next row takes its index
					rowIterator.remove();
					adjustTotalRows();
					continue;
				}
			}
			i++;
		}
	}

	// Adjust the total rows and make sure current row is adjusted accordingly
	private void adjustTotalRows()
	{
		// Adjust the current row count accordingly
		co.getMetadata().setTotalRows(co.getMetadata().getTotalRows() - 1);
		// The current row goes back to 1 once it no longer points inside the shrunken dataset.
		if (co.getMetadata().getCurrentRow() >= co.getMetadata().getTotalRows()) {
			co.getMetadata().setCurrentRow(1);
		}
	}

	/**
	 * This parses the headers to determine if there are any pre headers that
	 * need to be stored in case they need to be rewritten back to the file. It
	 * will read until the column header row and then parse it into a map. It
	 * also sets the metadata for these columns.
	 */
	private void parseHeaders()
	{
		int i = 0;
		String readLine = null;
		// columnHeaderRow is 1-based; every line before it is kept as a pre-header, and the last
		// line read is the header itself. A value of 0 reads nothing, so the file has no header
		// row.
		for (; i < co.getMetadata().getColumnHeaderRow(); i++) {
			readLine = ((CSVFileHandler) fileHandler).readNextFullRowFromFile();
			// Save any preheaders because we will lose them
			if (i + 1 < co.getMetadata().getColumnHeaderRow()) {
				if (preHeaders == null) {
					preHeaders = new ArrayList<>(co.getMetadata().getColumnHeaderRow());
				}
				preHeaders.add(readLine);
			}
		}

		// InitializeColumnHeaders if there is the actual header row
		if (readLine != null) {
			ParseUtils.parseHeaders(readLine, co.getMetadata(), co.getMetadata().getSeparator());
			ParseUtils.indexHeaders(co.getMetadata());
		}

		// Store any extra pre rows if there are any
		for (; i + 1 < co.getMetadata().getDataStartRow(); i++) {
			if (preRows == null) {
				preRows = new ArrayList<>();
			}

			readLine = ((CSVFileHandler) fileHandler).readNextFullRowFromFile();
			if (readLine == null) {
				break;
			}
			preRows.add(readLine);
		}
	}

	@Override
	public void deleteColumn(String colName) throws DataSetException
	{
		if (!co.getMetadata().getColHdrsIndexed().containsKey(colName)) {
			throw new DataSetException(Messages.getString("InvalidColumn"), "Column name: " + colName); //$NON-NLS-1$ //$NON-NLS-2$
		}

		int index = co.getMetadata().getColHdrsIndexed().get(colName);

		// Update all the rows
		adjustColumns(index, false, null);

		// Update the indexes of all columns greater than index
		for (String key : co.getMetadata().getColHdrsIndexed().keySet()) {
			int curIndex = co.getMetadata().getColHdrsIndexed().get(key);
			// Strictly greater: the removed column's own entry is deleted further down rather than
			// shifted.
			if (curIndex > index) {
				co.getMetadata().getColHdrsIndexed().put(key, curIndex - 1);
			}
		}
		// Remove the column from the index
		co.getMetadata().getColHdrsIndexed().remove(colName);
		co.getMetadata().getColHdrs().remove(colName);

		// Remove from the encrypted column listing, if it previously existed
		co.getMetadata().getEncryptedColumns().remove(colName);
		// and if it is the last encrypted column then remove the id
		if (co.getMetadata().getEncryptedColumns().isEmpty()) {
			co.getMetadata().setId(null);
		}
	}

	@Override
	public void setColumnValue(int rowNum, String columnName, String value)
	{
		if ((rows != null) && (rowNum > 0) && (rowNum <= rows.size())) {
			DataSetRowCSV dsr = createDataSetRow(rowNum, rows.get(rowNum - 1), false);
			dsr.changeValue(co.getMetadata().getColHdrsIndexed().get(columnName), value);
			rows.set(rowNum - 1, dsr.getEntireRow());
		} else {
			DatasetsLogger.getLogger().error(Messages.getString("InvalidOpenMode")); //$NON-NLS-1$
		}
	}

	@Override
	public List<DataSetRow> getRows(int start, int end, boolean maskEncrypted)
	{
		return getRows(start, end, maskEncrypted, null);
	}

	@Override
	public List<DataSetRow> getRows(int start, int end, boolean maskEncrypted, List<String> hdrFilterList)
	{
		ArrayList<DataSetRow> dsrows = new ArrayList<>();

		// We get all the rows from the start
		if (rows == null || rows.isEmpty()) {
			rows = new ArrayList<>();

			// Re-read in the file from the beginning
			fileHandler.resetReader();
			totalRowsRead = 0;
			parseHeaders();
		}

		if (end == -1) {
			end = (int) getTotalRows();
		}

		int rowNum = rows.size();
		// Rows are pulled one at a time until index end is reached; getRow appends each line read
		// from the file to rows as a side effect, so rows.size() grows with each call.
		while (rowNum <= end && !rowsLoaded) {
			// Add a row to the end of the rows list
			if (getRow(rowNum++) == null) {
				break;
			}
		}

		if ((start > 0) && (start <= rows.size())) {
			// Row numbers are 1-based: start=2, end=4 returns list entries 1..3, clipped to what
			// was actually read, so an end past the last row is not an error.
			for (int i = start - 1; i < end && i < rows.size(); i++) {
				dsrows.add(new DataSetRowCSV(co, rows.get(i), i + 1, decrypter, maskEncrypted, hdrFilterList));
			}
		}

		return dsrows;
	}

	private DataSetRow getRow(int rowNumber)
	{
		String line = null;
		// Check if we have the line already
		if ((rowsLoaded && rowNumber >= rows.size()) || (rowNumber == -1)) {
			return null;
		}

		if ((rows != null) && (rowNumber < rows.size())) {
			line = rows.get(rowNumber);
		} else {
			line = getNextRowFromFile(rowNumber);
			// We are EOF, check if we need to wrap or return null
			if ((line == null) && (co.isWrap())) {
				// We are EOF, reset
				reset();

				// Set if it is a local algorithm
				if (rowIterator instanceof ILocalRowAccessAlgotithm) {
					rowNumber = rowIterator.next();
					// Current row to be used by getNextRow, since it adds the
					// row to the currentRow
					currentRow = rowNumber + 1;
				}
				line = getNextRowFromFile(rowNumber);
			}
		}

		if (line != null) {
			return createDataSetRow(rowNumber + 1, line, true);
		}
		return null;
	}

	@Override
	public DataSetRow getNextRow()
	{
		return getRow(getNextRowNumber());
	}

	private DataSetRowCSV createDataSetRow(int rowNumber, String line, boolean validate)
	{
		// The decrypter is null, then there are no encrypted values
		DataSetRowCSV dsr = new DataSetRowCSV(co, line, rowNumber, decrypter, false);
		// When validating, an invalid row is only kept if it has values
		if (!dsr.isValid() && validate) {
			if (!dsr.getValues().isEmpty()) {
				return dsr;
			}
			return null;
		}
		return dsr;
	}

	/**
	 * This method is used to get the next row from the file. It keeps reading
	 * lines until the requested row has been read.
	 * 
	 * @param nextRow
	 *            Zero based row number to get the next from the
	 * @return The line in our datafile number nextRow
	 */
	private String getNextRowFromFile(int nextRow)
	{
		String line = null;

		// Keep reading the next line until totalRow gets to nextRow
		while (totalRowsRead <= nextRow) {
			line = ((CSVFileHandler) fileHandler).readNextFullRowFromFile();
			if (line == null) {
				break;
			}
			if (rows != null) {
				rows.add(line);
			}
			totalRowsRead++;
		}

		return line;
	}

	public void loadRows()
	{
		if (rowsLoaded) {
			return;
		}

		// Set before the reopen below, because internalOpen can call loadRows again and that
		// nested call must return at once instead of recursing.
		rowsLoaded = true;
		// There is a possibility that we already read in some rows, in which
		// case we need to reset the file and reparse
		if ((rows != null) && (rows.size() > 0)) {
			// Re-read in the file from the beginning
			fileHandler.resetReader();
			internalOpen();
		}

		// Create a fresh instance
		rows = new ArrayList<>();

		String line = null;

		while ((line = ((CSVFileHandler) fileHandler).readNextFullRowFromFile()) != null) {
			rows.add(line);
		}
	}

	@Override
	public long getTotalRows()
	{
		// This is called to load all the rows
		if (!rowsLoaded) {
			loadRows();
		}
		return rows.size();
	}

	@Override
	public boolean encryptColumn(String colName, String password) throws DataSetException
	{
		// Encrypting a column a second time is rejected; adding another column requires the same
		// password as the columns already encrypted.
		if (co.getMetadata().getEncryptedColumns().contains(colName)) {
			throw new DataSetException(Messages.getString("ColumnEncrypted"), ""); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (!co.getMetadata().getEncryptedColumns().isEmpty()) {
			// Already have encryted columns, make sure it is the same password
			checkPassword(password);

			// This will be reset so that it will be reinisitalized
			decrypter = null;
		}

		try {
			Set<String> allColumns = new HashSet<>();
			allColumns.add(colName);
			ISecureEncrypt encryptor = getEncryptor(password, allColumns);

			// This is for migration, and the decrypted columns remaining
			if (!rowsLoaded) {
				loadRows();
			}

			for (String col : allColumns) {
				int i = 0;
				// allColumns can hold previously encrypted columns that migration re-decrypted, so
				// all of them are encrypted again under the new key.
				int index = co.getMetadata().getColHdrsIndexed().get(col);
				for (String row : rows) {
					DataSetRowCSV dsr = createDataSetRow(i, row, false);
					dsr.changeValue(index, encryptor.encrypt(dsr.getValue(col)));
					rows.set(i, dsr.getEntireRow());
					i++;
				}
				co.getMetadata().getEncryptedColumns().add(col);
			}

			co.getMetadata().setId(encryptor.getEncryptedKey());
			return true;
		} catch (InvalidKeyException e) {
			throw new DataSetException(Messages.getString("InvalidPassword"), ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * This method will call the getEncryptor API in DataSetEncryption but if a
	 * NeedMigrationException is thrown we will migrate all currently encrypted
	 * columns and add them to the set of passed in columns.
	 * 
	 * @param password
	 *            The password used for the encryption
	 * @param allColumns
	 *            The current set of columns that will get encrypted.
	 * @return The encryptor to use for the columns
	 * @throws InvalidKeyException
	 *             Thrown if the password does not match and currently encrypted
	 *             columns exist
	 * @throws DataSetException
	 *             Thrown if the encrypted support level is a no match
	 */
	private ISecureEncrypt getEncryptor(String password, Set<String> allColumns) throws InvalidKeyException, DataSetException
	{
		ISecureEncrypt encryptor;
		try {
			encryptor = DataSetEncryption.getEncryptor(password, co.getMetadata().getId());
		} catch (NeedMigrationException e) {
			// Migration decrypts every encrypted column with the old scheme, then a fresh
			// encryptor is made with no existing id.
			allColumns.addAll(migrateEncryption(password));
			encryptor = DataSetEncryption.getEncryptor(password);
		}
		return encryptor;
	}

	private Set<String> migrateEncryption(String password) throws DataSetException
	{
		if (!co.getMetadata().getEncryptedColumns().isEmpty()) {
			// Keep a copy of the encrypted columns
			Set<String> encColumns = new HashSet<>();
			// A copy is needed because decryptColumn removes entries from the live set while this
			// loop is running.
			encColumns.addAll(co.getMetadata().getEncryptedColumns());

			for (String col : encColumns) {
				decryptColumn(col, password);
			}
			return encColumns;
		}
		return new HashSet<>();
	}

	@Override
	public boolean decryptColumn(String colName, String password) throws DataSetException
	{
		checkPassword(password);

		if (!co.getMetadata().getEncryptedColumns().contains(colName)) {
			throw new DataSetException(Messages.getString("ColumnNotEncrypted"), ""); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Entire files are stored in memory
		if (!rowsLoaded) {
			loadRows();
		}

		// I need to iterator over all of the rows
		int i = 0;
		List<String> values = new ArrayList<String>();
		int colIndex = getCursorMetadata().getColHdrsIndexed().get(colName);
		String separator = getCursorMetadata().getSeparator();
		for (String row : rows) {
			values.clear();
			DataSetRowCSV dsr = createDataSetRow(i, row, false);
			// The raw fields are re-parsed so that only the target cell is replaced with plain
			// text; other still-encrypted cells keep their ciphertext.
			ParseUtils.parseString(row, values, separator);

			// Decrypt the value
			values.set(colIndex, dsr.getValue(colName));
			rows.set(i, ParseUtils.createString(values, separator));
			i++;
		}
		// Remove the column, and if the encrypted columns is empty, then clear
		// the encrypted key.
		co.getMetadata().getEncryptedColumns().remove(colName);
		if (co.getMetadata().getEncryptedColumns().isEmpty()) {
			co.getMetadata().setId(null);
		}

		// Reset the decrypter
		decrypter = null;
		return true;
	}

	private void checkPassword(String password) throws DataSetException
	{
		try {
			decrypter = DataSetEncryption.getDecryptor(password, co.getMetadata().getId());
		} catch (InvalidKeyException e) {
			throw new DataSetInvalidPasswordException(Messages.getString("InvalidPassword"), e.toString()); //$NON-NLS-1$
		}
	}

	@Override
	public void changeColumnName(String oldColName, String newColName) throws DataSetException
	{
		if (!co.getMetadata().getColHdrsIndexed().containsKey(oldColName)) {
			throw new DataSetException(Messages.getString("InvalidColumn"), ""); //$NON-NLS-1$ //$NON-NLS-2$
		}

		int index = co.getMetadata().getColHdrsIndexed().get(oldColName);
		co.getMetadata().getColHdrs().set(index, newColName);
		co.getMetadata().getColHdrsIndexed().remove(oldColName);
		co.getMetadata().getColHdrsIndexed().put(newColName, index);

		// If this column name was encrypted, UPDATE IT
		if (co.getMetadata().getEncryptedColumns().contains(oldColName)) {
			co.getMetadata().getEncryptedColumns().remove(oldColName);
			co.getMetadata().getEncryptedColumns().add(newColName);
		}
	}

	@Override
	public void save() throws DataSetException
	{
		if (isWrite()) {
			// Write the rows held in memory back to the file
			fileHandler.save(co, preHeaders, preRows, rows, false);
		}

		createColumnHeaders();
		saveMetadata(DataSetUtil.createMetadataPath(((DatasetFileSource) datasetSource).getFilepath()).toString());

		// Since we saved metadata now the file is changed so I need to re
		// set the file
		open();
	}

	/**
	 * If there are no column headers, this creates default ones based on the
	 * number of values in the first row.
	 */
	private void createColumnHeaders()
	{
		if ((co.getMetadata().getColHdrs().isEmpty()) && (rows.size() > 0)) {
			ArrayList<String> rowValues = new ArrayList<>();
			ParseUtils.parseString(rows.get(0), rowValues, co.getMetadata().getSeparator());
			for (int i = 0; i < rowValues.size(); i++) {
				co.getMetadata().getColHdrs().add(COLUMNHDR_PREFIX + Integer.toString(i + 1));
			}
		}
	}

	/**
	 * If the OpenMode is SHARED it needs to update its currentRow in the
	 * metadata file. On close or save if the access mode is write, it will
	 * write out the metadata.
	 */
	protected void saveMetadata(String path)
	{
		if (co.getDsOpenMode() == DSOpenMode.SHARED_ALL) {
			// The persisted position wraps to 1 once it passes the last row, so a shared reader
			// continues from the top of the file.
			if (currentRow + 1 > getTotalRows()) {
				co.getMetadata().setCurrentRow(1);
			} else {
				co.getMetadata().setCurrentRow(currentRow + 1);
			}
			co.getMetadata().persistMetaData(path);
		} else if (isWrite()) {
			co.getMetadata().persistMetaData(path);
		}
	}

	@Override
	public void reset()
	{
		super.reset();

		// If there are no rows, we would need to close the file and re-open it
		// or else the BufferedReader is at the end of the file.
		if (rows == null) {
			close(!rowsLoaded);
			try {
				open();
			} catch (DataSetException e) {
				DatasetsLogger.getLogger().debug("Open failed on a reset??", e); //$NON-NLS-1$
			}
		}
	}

	@Override
	public synchronized void addRow(int rowNum, List<String> values, boolean overwrite)
	{
		checkAccessMode();

		// Before we add the row we have to get the list of values and add
		// whatever extra columns, else if there are less values than columns we
		// need to add blanks.
		values = addExtraColumnsAndRowValues(values);
		workerAddRow(rowNum, ParseUtils.createString(values, co.getMetadata().getSeparator()), overwrite);
	}

	private void checkAccessMode()
	{
		// Opening read-only does not allow edits, so the first edit switches the access mode to
		// OVERWRITE and reopens, which loads the rows into memory.
		if (co.getDsAccessMode().equals(DSAccessMode.READ)) {
			co.setDsAccessMode(DSAccessMode.OVERWRITE);
			try {
				// Reopen with the new access mode
				close(false, false, true);
			} catch (DataSetException e) {
				DatasetsLogger.getLogger().error("Reopen in addRow failed"); //$NON-NLS-1$
			}
		}
	}

	private void workerAddRow(int rowNum, String row, boolean overwrite)
	{
		boolean overwrote = false;
		// Overwrite is only possible when the rows are loaded in memory
		if (rowsLoaded) {
			if ((rowNum > 0) && (rowNum <= rows.size())) {
				if (overwrite) {
					rows.set(rowNum - 1, row);
					overwrote = true;
				} else {
					// This is needed to add a row at rowNum and shift all rows
					// below it.
					rows.add(rowNum - 1, row);
				}
			} else {
				// At the end of the file.
				rows.add(row);
			}
		} else {
			fileHandler.writeLine(row);
		}
		// Replacing a row leaves the total unchanged; an insert or an append adds one.
		if (!overwrote) {
			co.getMetadata().setTotalRows(co.getMetadata().getTotalRows() + 1);
		}
	}

	@Override
	public File close(boolean save, boolean keepTempFile, boolean reopen) throws DataSetException
	{
		File tmpFile = null;
		if (save) {
			if (isWrite()) {
				// Write the rows held in memory back to the file
				tmpFile = fileHandler.save(co, preHeaders, preRows, rows, keepTempFile);
			}
			if (keepTempFile && tmpFile!=null) {
				saveMetadata(tmpFile.getPath() + ".metadata"); //$NON-NLS-1$
			} else {
				saveMetadata(((DatasetFileSource) datasetSource).getFilepath() + ".metadata"); //$NON-NLS-1$
			}
		}

		close(true);
		if (reopen) {
			open();
		}

		return tmpFile;
	}
}
