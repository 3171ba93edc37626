package com.hcl.products.onetest.datasets.service.api;

import com.hcl.products.onetest.common.journal.IJournal;
import com.hcl.products.onetest.common.journal.JournalException;
import com.hcl.products.onetest.common.journal.JournalFactory;
import com.hcl.products.onetest.datasets.DataSetException;
import com.hcl.products.onetest.datasets.DataSetMetadata;
import com.hcl.products.onetest.datasets.DataSetRow;
import com.hcl.products.onetest.datasets.IDataSetCursor;
import com.hcl.products.onetest.datasets.model.AddRowsBody;
import com.hcl.products.onetest.datasets.model.ColumnsList;
import com.hcl.products.onetest.datasets.model.ColumnsNameChangeList;
import com.hcl.products.onetest.datasets.model.Cursor;
import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.model.RowList;
import com.hcl.products.onetest.datasets.model.journal.ChangeEditType;
import com.hcl.products.onetest.datasets.service.cache.CachedCursor;
import com.hcl.products.onetest.datasets.service.cache.CachedDataset;
import com.hcl.products.onetest.datasets.service.config.DatasetsConfigProperties;
import com.hcl.products.onetest.datasets.service.errors.ColumnDecryptionException;
import com.hcl.products.onetest.datasets.service.errors.ColumnEncryptionException;
import com.hcl.products.onetest.datasets.service.errors.ColumnHeaderExistsException;
import com.hcl.products.onetest.datasets.service.errors.ColumnHeaderNameEmptyException;
import com.hcl.products.onetest.datasets.service.errors.CursorAlreadyExistsException;
import com.hcl.products.onetest.datasets.service.errors.DatasetNotFoundException;
import com.hcl.products.onetest.datasets.service.persistence.IDatasetMetadataService;
import com.hcl.products.onetest.datasets.service.sources.AssetService;
import com.hcl.products.onetest.datasets.service.util.DatasetsUtil;
import com.hcl.products.onetest.datasets.util.DataSetUtil;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CursorService {

	@Autowired
	private DatasetService datasetService;
	@Autowired
	private AssetService assetService;
	@Autowired
	private BackendService backendService;
	@Autowired
	private IDatasetMetadataService dBDatasetMetadataService;
	@Autowired
	private DatasetsConfigProperties config;
	private static final String FAILED_DUE_TO = "] failed due to [";

	private static final Logger LOGGER = LoggerFactory.getLogger(CursorService.class);
	/**
	 * Per-dataset lock objects. Used to prevent multiple cursors from being
	 * created or deleted for the same dataset at the same time.
	 */
	private ConcurrentHashMap<String, Object> datasetLock = new ConcurrentHashMap<>();
	
	/**
	 * Intended to be called always through the worker thread. Creates a cursor
	 * corresponding to the given parameters.
	 * 
	 * @param projectId
	 *            Project that owns the dataset
	 * @param datasetId
	 *            ID of the dataset
	 * @param cursorMetadata
	 *            metadata for a new cursor. If a cursor with the same ID already
	 *            exists, a CursorAlreadyExistsException is thrown, except for an
	 *            existing "edit" cursor, whose metadata is returned.
	 * @return metadata of the created or existing cursor
	 */
	public Cursor workerCreateCursor(String projectId, String datasetId, Cursor cursorMetadata) {
		// Ensure only one cursor is created at the same time for the dataset.
		synchronized (datasetLock.computeIfAbsent(datasetId, v -> new Object())) {
			CachedDataset apiDataset = null;
			CachedCursor apiCursor = null;

			// A missing dataset is not an error here; apiCursor stays null and the dataset is
			// looked up again below with the flag set to true.
			try {
				apiDataset = datasetService.lookUpDataset(projectId, datasetId, false);
				apiCursor = apiDataset.getCursor(cursorMetadata.getCursorId());
			} catch (DatasetNotFoundException e) {
				// do nothing
			}

			if (apiCursor == null) {
				// Re-looked up with true and synced before the cursor is opened, so a new cursor
				// never starts from the cached state alone.
				apiDataset = datasetService.lookUpDataset(projectId, datasetId, true);
				assetService.syncOneDatasetWithTAM(apiDataset.getProjectId(), apiDataset.getDatasetId());
				apiCursor = datasetService.createCursor(cursorMetadata, apiDataset, null);
				return apiCursor.getCursorMetadata();
			}
			
			// If the dataset has been updated since the cursor was last accessed
			// tear down and regenerate the cursor
			try {
				// An existing edit cursor is rebuilt only when its journal holds no undoable
				// changes, so unsaved edits are never thrown away; either way its metadata is
				// returned rather than raising an error.
				if (apiCursor.getCursorId().contentEquals("edit")) {
					Path journalPath = DataSetUtil.createJournalPath(apiCursor.getFilePath());
					if (DatasetsUtil.getJournal(journalPath).getChanges(ChangeEditType.UNDO).isEmpty()) {
						datasetService.closeCursor(apiDataset, apiCursor, false);
						assetService.syncOneDatasetWithTAM(apiDataset.getProjectId(), apiDataset.getDatasetId());
						apiCursor = datasetService.createCursor(cursorMetadata, apiDataset, null);
					}
					
					return apiCursor.getCursorMetadata();
				} else if (apiCursor.getCursorId().contentEquals("wb")) {
					File dataFile = new File(DatasetsUtil.extractDatasetId(datasetId));
					File tmpFile = new File(apiDataset.getLocalPath(apiCursor.getCursorId()));
					File mdFile = new File(dataFile.toString()+".metadata");
					File tmpMDFile = new File(tmpFile.toString()+".metadata");
					
					// The working copy is rebuilt when the dataset file or its metadata file is
					// newer than the cursor's local copy; a missing file on either side counts as
					// not stale for that pair.
					if ((dataFile.exists() && tmpFile.exists() && (dataFile.lastModified() > tmpFile.lastModified()))
							|| (mdFile.exists() && tmpMDFile.exists() && (mdFile.lastModified() > tmpMDFile.lastModified()))) {
						datasetService.closeCursor(apiDataset, apiCursor, false);
						datasetService.syncLocalDataset(apiDataset.getProjectId(), apiDataset.getDatasetId());
						// After rebuilding, control still falls through to the
						// CursorAlreadyExistsException below, so the caller sees an error even
						// though a fresh cursor now exists.
						datasetService.createCursor(cursorMetadata, apiDataset, null);
					}
				}
			} catch (JournalException | DataSetException e) {
				LOGGER.warn("Error encountered while attempting to refresh existing edit cursor.", e);
			}

			// Cursor already exists
			throw new CursorAlreadyExistsException(projectId, datasetId, cursorMetadata.getCursorId());
		}
	}

	/**
	 * Throws if the client's lastRetrievalTime shows its view predates the cursor's last
	 * modification, so every worker edit below starts from data the client has already seen.
	 */
	public CachedCursor workerGetCursor(String projectId, String datasetId, String cursorId,
			String lastRetrievalTime) {
		CachedCursor apiCursor = datasetService.lookUpCursor(projectId, datasetId, cursorId);
		datasetService.verifyClientAndServerDataIsSynced(lastRetrievalTime, apiCursor.getLastModified());

		return apiCursor;
	}

	/**
	 * Intended to be called always through the worker thread. Adds the columns at
	 * the given positions of the dataset.
	 * 
	 * @param projectId
	 * @param datasetId
	 * @param cursorId
	 * @param lastRetrievalTime
	 * @param columnsList
	 * @throws DataSetException
	 */
	public void workerAddColumns(String projectId, String datasetId, String cursorId, String lastRetrievalTime,
			ColumnsList columnsList) throws DataSetException {
		CachedCursor apiCursor = workerGetCursor(projectId, datasetId, cursorId, lastRetrievalTime);

		// Ensure thread-safety on modifying a shared object
		synchronized (apiCursor) {
			IDataSetCursor dstCursor = apiCursor.getCursor();
			List<String> colNames = columnsList.getColumnNames();
			// Rejects the request before any column is added, so a header conflict never leaves
			// the cursor half changed.
			DatasetsUtil.checkForHeaderConflicts(new HashSet<>(dstCursor.getCursorMetadata().getColHdrs()), colNames);

			Iterator<Integer> numberIterator;
			Iterator<String> nameIterator;
			Iterator<List<String>> valueListIterator;

			List<Integer> colNumbers = columnsList.getColumnNumbers();
			List<List<String>> cellValueLists = columnsList.getValueLists();

			numberIterator = colNumbers.iterator();
			nameIterator = colNames.iterator();
			valueListIterator = cellValueLists.iterator();

			// Only add columns while all lists have values. Every column must have a name.
			while (numberIterator.hasNext() && nameIterator.hasNext() && valueListIterator.hasNext()) {
				dstCursor.addColumn(numberIterator.next(), nameIterator.next(), valueListIterator.next());
			}

			apiCursor.markModified();
		}
	}

	/**
	 * Intended to be called always through the worker thread.
	 *
	 * @param projectId
	 * @param datasetId
	 * @param cursorId
	 * @param lastRetrievalTime
	 * @param addRowsBody
	 * @param overwrite
	 */
	public void workerAddRows(String projectId, String datasetId, String cursorId, String lastRetrievalTime,
			AddRowsBody addRowsBody, boolean overwrite) {
		CachedCursor apiCursor = workerGetCursor(projectId, datasetId, cursorId, lastRetrievalTime);
		// Ensure thread-safety on modifying a shared object
		synchronized (apiCursor) {
			IDataSetCursor dstCursor = apiCursor.getCursor();
			// Rows go into consecutive positions starting at the given index; for example index 5
			// with three rows writes positions 5, 6 and 7.
			int rowNum = addRowsBody.getIndex();
			
			for (List<String> row : addRowsBody.getRowContent()) {
				dstCursor.addRow(rowNum++, row, overwrite);
			}

			apiCursor.markModified();
		}
	}

	/**
	 * Intended to be called always through the worker thread. Decrypts the body of
	 * selected columns.
	 * 
	 * @param projectId
	 * @param datasetId
	 * @param cursorId
	 * @param colNames
	 * @param key
	 * @param lastRetrievalTime
	 */
	public void workerDecryptColumns(String projectId, String datasetId, String cursorId, List<String> colNames,
			String key, String lastRetrievalTime) {
		CachedCursor apiCursor = workerGetCursor(projectId, datasetId, cursorId, lastRetrievalTime);

		// Ensure thread-safety on modifying a shared object
		synchronized (apiCursor) {
			IDataSetCursor dstCursor = apiCursor.getCursor();
			ArrayList<String> failed = new ArrayList<>();
			DataSetException displayError = null;

			for (String colName : colNames) {
				try {
					dstCursor.decryptColumn(colName, key);
				} catch (DataSetException e) {
					// Only the first DataSetException supplies the message shown to the user;
					// every failing column is still listed in the failed entries.
					if (displayError == null) {
						displayError = e;
					}
					failed.add("[" + colName + FAILED_DUE_TO + e.getMessage() + "]");
				} catch (java.lang.NullPointerException e) {
					failed.add("[" + colName + FAILED_DUE_TO + e.getMessage() + "]");
				}
			}

			// Any failure makes the whole call throw, and the stored metadata is saved only when
			// every column was decrypted.
			if (!failed.isEmpty()) {
				if (displayError != null) {
					throw new ColumnDecryptionException(projectId, datasetId, cursorId, failed, displayError.errorMessage);
				} else {
					throw new ColumnDecryptionException(projectId, datasetId, cursorId, failed);
				}
			} else { // no errors
				// Stored metadata is rebuilt from the cursor's current metadata merged over the
				// global metadata, then saved under the cursor ID.
				CachedDataset apiDataset = datasetService.lookUpDataset(projectId, datasetId, true);
				Dataset origMD = datasetService.getGlobalMetadata(apiDataset, apiCursor);
				DataSetMetadata metadata = dstCursor.getCursorMetadata();
				Dataset newMD = backendService.dsmToDataset(metadata, origMD);
				dBDatasetMetadataService.save(newMD, cursorId);
				apiCursor.markModified();
			}
		}
	}

	/**
	 * Intended to be called always through the worker thread. Deletes the specified
	 * columns from the dataset.
	 * 
	 * @param projectId
	 * @param datasetId
	 * @param cursorId
	 * @param lastRetrievalTime
	 * @param columnNames
	 * @throws DataSetException
	 */
	public void workerDeleteColumns(String projectId, String datasetId, String cursorId, String lastRetrievalTime,
			List<String> columnNames) throws DataSetException {
		CachedCursor apiCursor = workerGetCursor(projectId, datasetId, cursorId, lastRetrievalTime);
		// Ensure thread-safety on modifying a shared object
		synchronized (apiCursor) {
			IDataSetCursor dstCursor = apiCursor.getCursor();
			for (String colName : columnNames) {
				dstCursor.deleteColumn(colName);
			}
			apiCursor.markModified();
		}
	}

	/**
	 * Intended to be called always through the worker thread.
	 * 
	 * @param projectId
	 * @param datasetId
	 * @param cursorId
	 * @throws DataSetException
	 */
	public void workerDeleteCursor(String projectId, String datasetId, String cursorId, Boolean writeChanges)
			throws DataSetException {
		// Shares the per-dataset lock with workerCreateCursor, so a cursor cannot be created and
		// deleted at the same time for one dataset.
		synchronized (datasetLock.computeIfAbsent(datasetId, v -> new Object())) {
			CachedDataset dataset = datasetService.lookUpDataset(projectId, datasetId, false);
			CachedCursor apiCursor = dataset.getCursor(cursorId);

			if (apiCursor != null) {
				synchronized (apiCursor) {
					boolean save = false;
					// A null writeChanges is treated as false, so changes are discarded unless
					// saving is explicitly requested.
					if (writeChanges != null && writeChanges) {
						save = true;						
					}
					
					if (save) {
						try {
							IJournal journal = JournalFactory.getJournal(DataSetUtil.createJournalPath(apiCursor.getFilePath()));
							journal.save();
						} catch (JournalException e) {
							LOGGER.error("Failed to save journal", e);
						} 
					}
					
					datasetService.closeCursor(dataset, apiCursor, save);
					
					// The UI cursor for the same dataset is always closed without saving, even
					// when it is the cursor just closed.
					CachedCursor uiCursor = dataset.getCursor(config.getUICursorName());
					if (uiCursor != null) {
						datasetService.closeCursor(dataset, uiCursor, false);
					}
				}
			} else {
				LOGGER.debug("Tried to delete non-existent cursor [{}]", cursorId);
			}
		}
	}

	/**
	 * Intended to be called always through the worker thread. Deletes the rows
	 * from fromRow to toRow if both are set, otherwise the rows listed in row.
	 * Rows are deleted from the highest index down.
	 * 
	 * @param projectId
	 * @param datasetId
	 * @param cursorId
	 * @param lastRetrievalTime
	 * @param row
	 * @param fromRow
	 * @param toRow
	 */
	public void workerDeleteRows(String projectId, String datasetId, String cursorId, String lastRetrievalTime,
			List<Integer> row, Integer fromRow, Integer toRow) {
		CachedCursor apiCursor = workerGetCursor(projectId, datasetId, cursorId, lastRetrievalTime);

		// Ensure thread-safety on modifying a shared object
		synchronized (apiCursor) {
			IDataSetCursor dstCursor = apiCursor.getCursor();
			if (fromRow != null && toRow != null) {
				// Walks from toRow down to fromRow so each deletion leaves the lower,
				// still-pending indices unchanged; both bounds are inclusive, and nothing is
				// deleted when fromRow is greater than toRow.
				for (int rowNumber = toRow; rowNumber >= fromRow; rowNumber--) {
					dstCursor.deleteRow(rowNumber);
				}
			} else {
				// The list is copied before reversing so the caller's list is left untouched; the
				// listed rows are expected in ascending order so that deleting them in reverse
				// keeps later indices valid.
				List<Integer> rowsReversed = new ArrayList<>(row);
				Collections.reverse(rowsReversed);
				
				for (int rowNumber: rowsReversed) {
					dstCursor.deleteRow(rowNumber);
				}
			}

			apiCursor.markModified();
		}
	}

	/**
	 * Intended to be called always through the worker thread. Encrypts the body of
	 * selected columns.
	 * 
	 * @param projectId
	 * @param datasetId
	 * @param cursorId
	 * @param columnNames
	 * @param key
	 * @param lastRetrievalTime
	 */
	public void workerEncryptColumns(String projectId, String datasetId, String cursorId, List<String> columnNames,
			String key, String lastRetrievalTime) {
		// Unlike decryption, metadata is saved as soon as one column was encrypted, so a partial
		// failure still persists the columns that did change before the exception is thrown.
		boolean atLeastOneSucceeded = false;
		CachedCursor apiCursor = workerGetCursor(projectId, datasetId, cursorId, lastRetrievalTime);

		// Ensure thread-safety on modifying a shared object
		synchronized (apiCursor) {
			IDataSetCursor dstCursor = apiCursor.getCursor();
			ArrayList<String> failed = new ArrayList<>();
			DataSetException displayError = null;

			for (String colName : columnNames) {
				try {
					dstCursor.encryptColumn(colName, key);
					atLeastOneSucceeded = true;
				} catch (DataSetException e) {
					if (displayError == null) {
						displayError = e;
					}
					failed.add("[" + colName + FAILED_DUE_TO + e.getMessage() + "]");
				} catch (java.lang.NullPointerException e) {
					failed.add("[" + colName + FAILED_DUE_TO + e.getMessage() + "]");
				}
			}

			if (atLeastOneSucceeded) {
				CachedDataset apiDataset = datasetService.lookUpDataset(projectId, datasetId, true);
				Dataset origMD = datasetService.getGlobalMetadata(apiDataset, apiCursor);
				DataSetMetadata metadata = dstCursor.getCursorMetadata();
				Dataset newMD = backendService.dsmToDataset(metadata, origMD);
				dBDatasetMetadataService.save(newMD, cursorId);
			}

			// The cursor is marked modified only when every column succeeded.
			if (!failed.isEmpty()) {
				if (displayError != null) {
					throw new ColumnEncryptionException(projectId, datasetId, cursorId, failed,
							displayError.errorMessage);
				} else {
					throw new ColumnEncryptionException(projectId, datasetId, cursorId, failed);
				}
			} else { // no errors
				apiCursor.markModified();
			}
		}

	}

	public Dataset workerGetMetadata(String projectId, String datasetId, String cursorId) {
		CachedDataset dataset = datasetService.lookUpDataset(projectId, datasetId, false);
		CachedCursor cursor = null;
		if (cursorId != null) {
			cursor = datasetService.lookUpCursor(projectId, datasetId, cursorId);
		}

		return datasetService.getGlobalMetadata(dataset, cursor);
	}

	/**
	 * Intended to be called always through the worker thread.
	 * 
	 * @param projectId
	 * @param datasetId
	 * @param cursorId
	 * @param lastRetrievalTime
	 * @param row
	 * @param fromRow
	 * @param toRow
	 * @param encryptionKey
	 * @return the values of the requested rows
	 */
	public List<List<String>> workerGetRows(String projectId, String datasetId, String cursorId,
			String lastRetrievalTime, List<Integer> row, Integer fromRow, Integer toRow, String encryptionKey,
			boolean maskEncryption) {
		List<DataSetRow> rowList = new ArrayList<>();
		List<List<String>> rowContent = new ArrayList<>();
		CachedCursor apiCursor = workerGetCursor(projectId, datasetId, cursorId, lastRetrievalTime);

		// Ensure thread-safety on modifying a shared object
		synchronized (apiCursor) {
			IDataSetCursor dstCursor = apiCursor.getCursor();
			// The key is set on the shared cursor and stays there after this call; it is applied
			// when the rows are read.
			dstCursor.setKey(encryptionKey);// This is done if the retrieved dataset should be decrypted
			if (fromRow != null && toRow != null) {
				rowList = dstCursor.getRows(fromRow, toRow, maskEncryption);
			} else {
				// Each listed row is fetched on its own, so the result keeps the caller's order
				// and any duplicate requests.
				for (int rowNumber : row) {
					rowList.addAll(dstCursor.getRows(rowNumber, rowNumber, maskEncryption));
				}
			}
		}

		// Values are copied out after the lock is released; the DataSetRow objects are not read
		// inside the lock.
		for (DataSetRow rowValue : rowList) {
			rowContent.add(rowValue.getValues());
		}

		return rowContent;
	}

	/**
	 * Intended to be called always through the worker thread. Changes the column
	 * names of the dataset.
	 * 
	 * @param projectId
	 * @param datasetId
	 * @param cursorId
	 * @param lastRetrievalTime
	 * @param columnsNameChangeList
	 * @throws DataSetException
	 */
	public void workerModifyColumns(String projectId, String datasetId, String cursorId, String lastRetrievalTime,
			ColumnsNameChangeList columnsNameChangeList) throws DataSetException {
		CachedCursor apiCursor = workerGetCursor(projectId, datasetId, cursorId, lastRetrievalTime);

		// Ensure thread-safety on modifying a shared object
		synchronized (apiCursor) {
			IDataSetCursor dstCursor = apiCursor.getCursor();
			List<String> colNames = new ArrayList<>(dstCursor.getCursorMetadata().getColHdrs());
			
			Iterator<String> oldIterator = columnsNameChangeList.getOldColumnNames().iterator();
			Iterator<String> newIterator = columnsNameChangeList.getNewColumnNames().iterator();
			// Names collected here are reported together in one ColumnHeaderExistsException rather
			// than failing on the first one.
			final Set<String> conflicts = new HashSet<>(1);
			final Set<String> usedHeaders = new HashSet<>();
			String oldName;
			String newName;
			int index;
			
			// Gather old and new names while checking for conflicts
			while (oldIterator.hasNext() && newIterator.hasNext()) {
				newName = newIterator.next();
				
				// An empty new name aborts the whole request at once, before any column is
				// renamed.
				if (newName.isEmpty()) {
					throw new ColumnHeaderNameEmptyException();
				} else if (usedHeaders.contains(newName)) {
					conflicts.add(newName);
				} else {
					usedHeaders.add(newName);
					oldName = oldIterator.next();
					// Renames are first applied to a copy of the header list so the final set of
					// headers can be checked for duplicates before the cursor is touched.
					index = dstCursor.getCursorMetadata().getColHdrsIndexed().get(oldName);
					
					if (index != -1) {
						colNames.set(index, newName);
					}
				}
			}

			usedHeaders.clear();// Free memory we aren't using anymore
			
			// Duplicates in the projected header list catch a new name that clashes with an
			// existing column that is not being renamed.
			for (String colHdr : colNames) {
				if (usedHeaders.contains(colHdr)) {
					conflicts.add(colHdr);
				} else {
					usedHeaders.add(colHdr);
				}
			}
			
			if (!conflicts.isEmpty()) {
				throw new ColumnHeaderExistsException(conflicts);
			}

			// Perform changes
			oldIterator = columnsNameChangeList.getOldColumnNames().iterator();
			newIterator = columnsNameChangeList.getNewColumnNames().iterator();

			while (oldIterator.hasNext() && newIterator.hasNext()) {
				dstCursor.changeColumnName(oldIterator.next(), newIterator.next());
			}

			apiCursor.markModified();
		}
	}

	/**
	 * Takes no lock and does no staleness check, so callers must hold the cursor's lock and verify
	 * sync themselves; each row overwrites the row at its number, and surplus numbers or rows are
	 * ignored.
	 */
	public void workerModifyRows(RowList rowList, CachedCursor apiCursor) {
		List<Integer> rowNumbers = rowList.getRowNumbers();
		List<List<String>> rowContent = rowList.getRowContent();
		
		IDataSetCursor dstCursor = apiCursor.getCursor();

		Iterator<Integer> numberIterator = rowNumbers.iterator();
		Iterator<List<String>> rowIterator = rowContent.iterator();
		
		while (numberIterator.hasNext() && rowIterator.hasNext()) {
			dstCursor.addRow(numberIterator.next(), rowIterator.next(), true);
		}

		apiCursor.markModified();
	}
}
