package com.hcl.products.onetest.datasets;

import com.hcl.products.onetest.datasets.options.CursorOptions;

import java.util.List;

/**
 * Interface to perform reading operations on a dataset
 */
public interface IDataSetReadCursor
{
   /**
    * Closes the data set source. The cursor is no longer usable after calling this method.
    */
   public void close();

   /**
    * Resets the row pointer to the start again and the internal file pointer if read and write operations are performed
    * concurrently
    */
   public void reset();

   /**
    * Returns metadata information about the data set. It does not contain row data.
    * 
    * @return dataset metadata object
    */
	public DataSetMetadata getCursorMetadata();

   /**
    * Returns options set by the initializer based on the XML definition provided for the dataset. This options object
    * cannot be changed.
    * 
    * @return cursor options associated with this cursor
    */
	public CursorOptions getCursorOptions();

   /**
    * This is a convenience method to ensure getNextRow always works whether the firstRow() method has been called. If the
    * read has not started and the row is not excluded then the row is returned and the read pointer is set to row 0
    * otherwise, the current row is returned and the pointer incremented.
    * <p>
    * Simply call firstRow() followed by nextRow() to return the next row. If all rows are exhausted then null is returned.
    * <p>
    * The main use is until the algorithm implementation can access the row data to obtain the row without advancing the
    * pointer.
    * 
    * @return the next row in the sequence
    */
	public DataSetRow getNextRow();

   /**
    * Returns a range of rows up to the maximum count based on the value of startRow. If you specify a row greater than the
    * total row count, then null will be returned. None of the row returned are blacklisted, operating on the basis that
    * whoever called getRows wants to see what rows there are.
    * 
    * @param startRow
    *            Row to start from
    * @param maxRows
    *            Maximum number to return
    * @return a filtered list of rows or null
    */
	public List<DataSetRow> getRows(int startRow, int maxRows);

   /**
    * Returns a range of rows up to the maximum count based on the value of startRow. If you specify a row greater than the
    * total row count, then null will be returned.
    * 
    * @param startRow
    *            Row to start from
    * @param count
    *            Maximum number to return
    * @param usePreviousFilters
    *            When set to false, it uses the filters setup for the reader (if any). If true, the format filter specified
    *            by the caller will be used to render the value.
    * @return a filtered list of rows
    */
	public List<DataSetRow> getRows(int startRow, int count, boolean usePreviousFilters);

   /**
    * This version forces the caller to provide a format filters to transform the cell contents.
    * 
    * @param startRow
    *            Row to start from
    * @param count
    *            Maximum number to return
    * @param usePreviousFilters
    *            When set to false, it uses the filters setup for the reader (if any). If true, the format filter
    *            passed in the call will be used to render the value.
    * @param filters
    *            List of filters to use
    * @return a filtered list of rows
    */
	public List<DataSetRow> getRows(int startRow, int count, boolean usePreviousFilters, List<String> filters);

   /**
    * Returns the total number of rows in the data set.
    * 
    * @return the total row count
    */
	public long getTotalRows();

   /**
    * Set the primary key for the dataset and re-order rows by it
    * 
    * @param keyColumn
    */
	public void setKey(String keyColumn);

}
