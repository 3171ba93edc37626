/*
 * Implements cursor behaviour shared across dataset formats; a subclass supplies fileHandler for
 * file I/O. The rows list holds each whole row as a string, with row number n at index n-1. The
 * constructor builds a decrypter from the password, open validates the file and opens the handler,
 * getNextRowNumber drives the row-access algorithm with optional wrap, and close releases the
 * handler. findAndReplace loads rows through getRows, edits their values and writes changed rows
 * back into rows.
 */
package com.hcl.products.onetest.datasets.internal;

import com.hcl.products.onetest.datasets.DataSetException;
import com.hcl.products.onetest.datasets.DataSetMetadata;
import com.hcl.products.onetest.datasets.DataSetOpenException;
import com.hcl.products.onetest.datasets.DataSetRow;
import com.hcl.products.onetest.datasets.DatasetFileSource;
import com.hcl.products.onetest.datasets.DatasetSource;
import com.hcl.products.onetest.datasets.IDataSetCursor;
import com.hcl.products.onetest.datasets.IRowAccessAlgorithm;
import com.hcl.products.onetest.datasets.options.CursorOptions;
import com.hcl.products.onetest.datasets.options.DSAccessMode;
import com.hcl.products.onetest.datasets.security.ISecureDecrypt;
import com.hcl.products.onetest.datasets.security.internal.DataSetEncryption;
import com.hcl.products.onetest.datasets.structures.DataSetFind;
import com.hcl.products.onetest.datasets.structures.DataSetFound;
import com.hcl.products.onetest.datasets.util.DatasetsLogger;

import java.io.File;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public abstract class DataSetCursor implements IDataSetCursor {

    protected CursorOptions co = null;
    protected ArrayList<String> rows = null;
    protected ArrayList<String> preHeaders = null;
    protected ArrayList<String> preRows = null;
    protected boolean cursorClosed = false;
    protected boolean rowsLoaded = false;
    protected IRowAccessAlgorithm rowIterator;
    protected int totalRowsRead = 0;
    protected boolean remote = false;
    protected DatasetSource datasetSource;
    protected int currentRow = 0;
    /**
     * Subclasses must assign this before open or close, since both call it directly.
     */
    protected IDataSetFileHandler fileHandler;

    protected ISecureDecrypt decrypter;

    public DataSetCursor(CursorOptions dso, IRowAccessAlgorithm rowIterator, String password,
            DatasetSource datasetSource) {
        this.co = dso;
        this.rowIterator = rowIterator;
        this.datasetSource = datasetSource;

        setKey(password);
    }

    /**
     * A null or empty password leaves no decrypter, and so does a key the encryption layer
     * rejects; that case is only logged, so no exception reaches the caller. The decryptor depends
     * on the metadata id as well as the password.
     */
    @Override
    public void setKey(String password) {
        try {
            if (password == null || password.isEmpty()) {
                decrypter = null;
            } else {
                decrypter = DataSetEncryption.getDecryptor(password, this.co.getMetadata().getId());
            }
        } catch (InvalidKeyException e) {
            decrypter = null;
            DatasetsLogger.getLogger().error("password provided is incorrect");
        }

    }

    @Override
    public void open() throws DataSetException {

        // Every mode other than READ counts as writing, both for the read-only check and for the
        // handler.
        checkFileValid(co.getDsAccessMode() != DSAccessMode.READ);
        this.cursorClosed = false;
        fileHandler.open((this.co.getDsAccessMode() != DSAccessMode.READ));

    }

    /**
     * Only file sources are checked. File.canWrite is false for a missing file, so write modes
     * fail on one, while File.length returns 0 for it and the size check passes.
     */
    private void checkFileValid(boolean needWrite) throws DataSetException {

        if (datasetSource instanceof DatasetFileSource) {
            File theFile = new File(((DatasetFileSource) datasetSource).getFilepath());
            if (needWrite) {
                if (!theFile.canWrite()) {
                    throw new DataSetOpenException(
                            theFile.getPath() + " is marked read only but is being asked to write to.", theFile.getPath());
                }
            }

            if (theFile.length() > 100 * 1024 * 1024) {
                throw new DataSetOpenException(theFile.getAbsolutePath() + " is too large.  Maximum size is 100MB.  File size is " + theFile.length(), theFile.getPath());
            }
        }

    }

    public void close(boolean clearRows) {

        fileHandler.close();

        // Passing false keeps the loaded rows and totalRowsRead for a later reopen, unless no rows
        // were ever loaded; the header and pre-row buffers are cleared either way.
        if (clearRows || rows == null) {
            if (rows != null) {
                this.rows.clear();
            }

            this.rowsLoaded = false;
            this.totalRowsRead = 0;
        }

        if (preHeaders != null) {
            this.preHeaders.clear();
        }

        if (preRows != null) {
            this.preRows.clear();
        }

        this.cursorClosed = true;
    }

    @Override
    public void close() {
        close(true);
    }

    @Override
    public void reset() {
        rowIterator.reset();
    }

    @Override
    public List<DataSetRow> getRows(int start, int end) {
        return getRows(start, end, false);
    }

    @Override
    public DataSetMetadata getCursorMetadata() {
        return this.co.getMetadata();
    }

    @Override
    public CursorOptions getCursorOptions() {
        return this.co;
    }

    public int getNextRowNumber() {

        // first call for row of data
        int nextRow = this.rowIterator.next();
        // With wrap on, an exhausted iterator (-1) or an index past the loaded rows restarts the
        // iterator. For example, with 3 rows loaded, a sequential index of 3 triggers reset and
        // the call returns 0. Without wrap, the value is returned unchanged.
        if (this.co.isWrap() && (nextRow == -1 || this.rowsLoaded && nextRow >= this.rows.size())) {
            this.reset();

            nextRow = this.rowIterator.next();
        }

        if (nextRow != -1) {
            // currentRow is kept 1-based, so index 0 records row 1; a result of -1 leaves it
            // unchanged.
            this.currentRow = nextRow + 1;
        }

        return nextRow;
    }

    private void matches(DataSetFind dsfa, DataSetFound dsFound, DataSetRow row) {

        // startColumnIndex is 1-based. Scanning stops after the first hit unless replaceAll is
        // set, so one call can replace in several columns of a row.
        for (int i = dsfa.getStartColumnIndex() - 1; i < row.getValues().size()
                && (!dsFound.isFound() || dsfa.isReplaceAll()); i++) {

            String str = row.getValues().get(i);
            if (!dsfa.isCaseSensitive()) {
                str = str.toLowerCase();
            }

            if (dsfa.isMatchWholeWord()) {
                replaceWholeWord(dsfa, dsFound, row, i, str);
            } else if (dsfa.isRegex()) {
                replaceWithRegex(dsfa, dsFound, row, i, str);
            } else {
                replacePartOfData(dsfa, dsFound, row, i, str);
            }
        }
        // Only the first row searched honours the start column; later rows scan from column 1.
        dsfa.setStartColumnIndex(1);

    }

    private void replaceWholeWord(DataSetFind dsfa, DataSetFound dsFound, DataSetRow row, int i, String str) {
        // The whole cell, lowercased when the search is case-insensitive, must equal the find text
        // exactly.
        if (str.equals(dsfa.getFind())) {
            if (dsfa.shouldReplace()) {
                row.changeValue(i, new String(dsfa.getReplace()));
            }
            found(dsFound, row.getRowNumber(), i);
        }
    }

    private void replacePartOfData(DataSetFind dsfa, DataSetFound dsFound, DataSetRow row, int i, String str) {
        // Matches are located in str, which may be lowercased, while text is copied from orig, so
        // unmatched parts keep their case. For example, orig "abcab" with find "ab" and replace
        // "X" yields "XcX"; start reaches 5, so no tail is appended.
        int index = str.indexOf(dsfa.getFind());
        if (index != -1) {

            found(dsFound, row.getRowNumber(), i);

            if (dsfa.shouldReplace()) {
                StringBuilder newStr = new StringBuilder();
                String orig = row.getValues().get(i);
                int start = 0;
                while (index != -1) {
                    newStr.append(orig.substring(start, index));
                    newStr.append(dsfa.getReplace());
                    start = index + dsfa.getFind().length();
                    index = str.indexOf(dsfa.getFind(), start);
                }
                if (start < str.length()) {
                    newStr.append(orig.substring(start));
                }

                row.changeValue(i, newStr.toString());
            }
        }
    }

    private void replaceWithRegex(DataSetFind dsfa, DataSetFound dsFound, DataSetRow row, int i, String str) {
        Matcher m = dsfa.getPattern().matcher(str);

        // matches() requires the pattern to cover the whole cell, not just part of it.
        if (m.matches()) {
            if (dsfa.shouldReplace()) {
                if (dsfa.isReplaceAll()) {
                    row.changeValue(i, m.replaceAll(dsfa.getReplace()));
                } else {
                    row.changeValue(i, m.replaceFirst(dsfa.getReplace()));
                }
            }
            found(dsFound, row.getRowNumber(), i);
        }
    }

    /**
     * Records the hit, converting the 0-based column index to 1-based.
     */
    private void found(DataSetFound dsfa, int rowNum, int colIndex) {
        dsfa.setFoundColumnIndex(colIndex + 1);
        dsfa.setFoundRow(rowNum);
        dsfa.setFound(true);
    }

    @Override
    public DataSetFound findAndReplace(DataSetFind dsfArgs) throws DataSetException {

        DataSetFound dsFound = new DataSetFound();

        // Fetches the rows from the start row through the total row count in one list.
        List<DataSetRow> dsrows = getRows(dsfArgs.getStartRow(), (int) getTotalRows());

        for (DataSetRow row : dsrows) {
            matches(dsfArgs, dsFound, row);
            if (!dsFound.isFound()) {
                continue;
            }

            // Row numbers are 1-based, hence the -1 when writing the row text back into rows.
            // Because dsFound stays true after the first hit, under replaceAll each later row is
            // written back as well.
            rows.set(row.getRowNumber() - 1, row.getEntireRow());

            if (!dsfArgs.isReplaceAll()) {
                break;
            }
        }

        return dsFound;
    }

    protected List<String> addExtraColumnsAndRowValues(List<String> values) {
        // Each value beyond the current header count triggers addColumn at its 1-based position
        // with an empty name; a failure there is only logged.
        for (int i = this.co.getMetadata().getColHdrs().size(); i < values.size(); i++) {
            try {
                addColumn(i + 1, "", null);
            } catch (DataSetException e) {
                DatasetsLogger.getLogger().warn("Adding extra columns failed");
            }
        }

        try {
            for (int i = values.size(); i < this.co.getMetadata().getColHdrs().size(); i++) {
                values.add("");
            }
        } catch (Exception e) {
            // Padding fails on a fixed-size or unmodifiable list, so the values are copied into an
            // ArrayList and padded there; callers must use the returned list.
            values = new ArrayList<>(values);
            for (int i = values.size(); i < this.co.getMetadata().getColHdrs().size(); i++) {
                values.add("");
            }
        }

        return values;
    }

    protected boolean isWrite() {
        return (this.co.getDsAccessMode() == DSAccessMode.OVERWRITE
                || this.co.getDsAccessMode() == DSAccessMode.READWRITE);
    }

    @Override
    public boolean isCursorClosed() {
        return cursorClosed;
    }
}
