package com.hcl.products.onetest.datasets;

import com.hcl.products.onetest.datasets.structures.DataSetFind;
import com.hcl.products.onetest.datasets.structures.DataSetFound;

import java.io.File;
import java.util.List;

/**
 * Interface to extend IDataSetCursor to add write features
 */
public interface IDataSetCursor extends IDataSetReadCursor
{
   /**
    * Rewrites the data set without affecting the rows or position. Use this where periodic saves are
    * used to limit possible data loss.
    * 
    * @throws DataSetException
    *            when a file error occurs.
    */
   public void save()
      throws DataSetException;

   /**
    * Tells whether the cursor has been closed.
    * 
    * @return true if the cursor is closed
    */
   public boolean isCursorClosed();

   /**
    * Reopen the file if it was closed. Will throw a exception is no writer available
    */
   public void open() throws DataSetException;

   /**
    * Closes the file in preparation for saving. If keeping the reader open, the file is saved, the previous file (if any)
    * is deleted and the old writer can be swapped for the new writer and calls to open() are ignored until finalize()
    * is called.
    * <p/>
    * If the writer is not kept, then it is closed and access to write operations is denied. To continue, call open()
    * <p/>
    * If not keeping the reader, then it is also closed and access to row data is denied. To continue, call open().
    * <p/>
    * <ul>
    * <li>The normal flow of this method is to call it first with keep writer false and then with
    * keep writer true and finalize as true. This ensures the file cannot be accidentally opened from a open() call.</li>
    * 
    * <li>If you call close with keep writer true and finalize as false, then the writing will happen to a temporary file and open()
    * calls are ignored.</li>
    * 
    * <li>If you call close with keep writer false, then you can call open() to reopen the file</li>
    * <ul>
    * 
    * @param isUpdate
    *            Controls whether the current file will be replaced
    * @param keepReader
    *            Keep the reader open - it will be managed internally.
    * @param keepWriter
    *            Keep the newly opened file as a valid source. If false, you need to call open() explicitly to continue.
    *            If true, the internal file writes will be redirected to the new file.
    */
   public File close(boolean isUpdate, boolean keepReader, boolean keepWriter)
      throws DataSetException;

   /**
    * Adds a new row to the data set. If the position is equal to or greater than the number of rows then it is inserted
    * at the end otherwise it is inserted at the given position. If addColumn is used at the same time, the row value is
    * added to newly created cells called column name.
    * 
    * @param rowNumber
    *            Zero based row number to add the row. If beyond the end then add to end. If less than 0, the row will
    *            be added to the top.
    * @param rowValue
    *            New cell contents for each of the columns in the resultset
    * @param isUpdate
    *            Whether to update the data set file on disk. This is typically set to true.
    */
   public void addRow(int rowNumber, List<String> rowValue, boolean isUpdate);

   /**
    * Delete the specified row in the data set and update the file on disk
    * 
    * @param rowNum
    *            Zero based row number to add the row
    */
   public void deleteRow(int rowNum);

   /**
    * Changes the name of a column on the fly. The change is done in memory only, the file data remains unchanged. This is
    * especially important if the dataset has no header in which case the first column is discarded, but the rest of the
    * file content does not change while the data set content is completely altered.
    * 
    * @param columnName
    *            The current or new column name to change, if added by addColumn.
    * @param newColumnName
    *            The name of a column to change, e.g., if changed by changeColumnName.
    */
   public void changeColumnName(String columnName, String newColumnName)
      throws DataSetException;

   /**
    * Adds a new column to the dataset and if values are specified, they are added using the last insert's row algorithm. It
    * rewrites the dataset file unlike the change column name which only does an in-memory transform.
    * 
    * @param columnIndex
    *            Add the column to a correct position. 0 is at top, -1 or beyond end of columns will append to end. 1 +
    *            number of columns, will add to end as well.
    * @param columnName
    *            the name of the new column
    * @param columnValue
    *            a list of column values, if any, to place in the same order of existing rows
    * @throws DataSetException
    *            error with file writing or access.
    */
   public void addColumn(int columnIndex, String columnName, List<String> columnValue)
      throws DataSetException;

   /**
    * Deletes the column name from the dataset and rewrites the dataset in storage.
    * 
    * @param columnName
    *            the name of column to delete
    * @throws DataSetException
    *            error occurs
    */
   public void deleteColumn(String columnName)
      throws DataSetException;

   /**
    * Set a particular cell value in the row 'rowNumber' to value 'value'. If not found then an exception is thrown. If the
    * rowNumber is more than the size of the row set size , a new row is added to the dataset. The dataset file is overwritten
    * on updating the value.
    * 
    * @param rowNumber
    *            the row number to update, assumed to be already being in order to remain consistent.
    * @param columnName
    *            the column name to change
    * @param value
    *            the value to set
    * @throws DataSetException
    */
   public void setColumnValue(int rowNumber, String columnName, String value)
      throws DataSetException;


   /**
    * Overwrite the column by encrypting the values using the key provided Column will be marked as encrypted
    * 
    * @param columnName
    *            Name of the column to encrypt
    * @param encryptionKey
    *            Encryption key. If null, then the current superkey and password will be used
    * @return true if we updated the column value and false if no change (already encrypted)
    */
   public boolean encryptColumn(String columnName, String encryptionKey)
      throws DataSetException;

   /**
    * Overwrite the column by decrypting the values using the key provided. Column will be marked as no longer encrypted
    * 
    * @param columnName
    *            Name of the column to decrypt
    * @param decryptionKey
    *            Decryption key. If null, then the current superkey and password will be used
    * @return true if we updated the column value and false if no change (already decrypted)
    */
   public boolean decryptColumn(String columnName, String decryptionKey)
      throws DataSetException;

   /**
    * Performs a find and replace in the dataset. Write to disk unless a preview
   * @throws DataSetException 
    * 
    */
	public DataSetFound findAndReplace(DataSetFind find) throws DataSetException;


}
