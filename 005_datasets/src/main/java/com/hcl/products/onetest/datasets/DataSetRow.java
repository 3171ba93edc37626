package com.hcl.products.onetest.datasets;

import com.hcl.products.onetest.datasets.options.CursorOptions;
import com.hcl.products.onetest.datasets.security.ISecureDecrypt;
import com.hcl.products.onetest.datasets.util.ParseUtils;

import java.util.List;

/**
 * The DatasetRow abstract class holds the encrypted row information until a request to access a value from the row is made. At which point
 * the appropriate entry is indexed using the header information and the information from that location is decrypted and returned.
 */

public abstract class DataSetRow {
    /**
     * Cursor options whose metadata supplies the column headers for this row.
     */
    protected CursorOptions dso;
    protected String row;
    protected int rowNumber;
    protected ISecureDecrypt decrypter;
    protected boolean maskEncrypted = false;

    /**
     *
     * Constructor for DataSetRows
     *
     * @param co
     *            the cursor options
     * @param row
     *            the row
     * @param rowNumber
     *            the row number
     * @param decrypter
     *            the decrypter
     * @param maskEncrypted
     *            whether encrypted values are masked
     */
    public DataSetRow(CursorOptions co, String row, int rowNumber, ISecureDecrypt decrypter, boolean maskEncrypted) {
        this.dso = co;
        this.rowNumber = rowNumber;
        this.decrypter = decrypter;
        this.maskEncrypted = maskEncrypted;
        // A null row leaves the field unset, so getEntireRow returns null.
        if (row != null) {
            this.row = row;
        }

        // Headerless data gets one empty header per value, and an index is built on the options'
        // shared metadata, so later rows skip this step.
        if (co.getMetadata().getColHdrs().isEmpty()) {
            // getValues is a subclass method called from this constructor, so it runs before
            // subclass fields are initialised.
            for (int i = 0; i < getValues().size(); i++) {
                co.getMetadata().getColHdrs().add("");
            }
            ParseUtils.indexHeaders(co.getMetadata());
        }
    }

    /**
     * Constructor.
     *
     * @param rowNumber
     */
    public DataSetRow(int rowNumber) {
        // Creates a row with only a number; dso, row and decrypter stay null.
        this.rowNumber = rowNumber;
    }

    /**
     *
     * Gets the value for the provided header calling the abstract method to decrypt the data for the cell.
     *
     * @param header
     *            the column header to retrieve the decrypted value for
     * @return String
     */
    public abstract String getValue(String header);

    /**
     *
     * Returns the entire row.
     *
     * @return All values as a list
     */
    public abstract List<String> getValues();

    /**
     *
     * Changes the value at the given index to that of value.
     *
     * @param index
     *            Column number
     * @param value
     *            Value to be placed in the specified index #
     */
    public abstract void changeValue(int index, String value);

    /**
     *
     * Changes the value of the column to that of value.
     *
     * @param header
     *            The name of the column
     * @param value
     *            The value to be placed in the specified column
     */
    public abstract void changeValue(String header, String value);

    /**
     *
     * Gets the entire row including separation delimiters.
     *
     * @return The entire row
     */
    public String getEntireRow() {
        return this.row;
    }

    /**
     *
     * Gets the row number
     *
     * @return The row number as int
     */
    public int getRowNumber() {
        return this.rowNumber;
    }

}
