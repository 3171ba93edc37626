/*
 * Serves the cursor operations of a dataset service. Each public method resolves a cached dataset
 * or cursor through DatasetsUtil, runs one operation on the underlying IDataSetCursor, and wraps
 * the outcome in a ResponseEntity. Cursors live in the activeCursors map of a CachedDataset: the
 * two add methods, getRows, modifyMetadata and deleteCursor put entries into that map or take them
 * out. Row and column writes first check the client's lastRetrievalTime with
 * verifyClientAndServerDataIsSynced and end with markModified, while getRows and nextRow compare
 * that time against getLastModified to report unchanged data. Apart from getCursorList, every
 * public method logs failures and rethrows DatasetsApiProblem unchanged, wrapping any other
 * exception in InternalServerErrorException.
 */
package com.hcl.products.onetest.datasets.service.api.delegates;

import com.fasterxml.uuid.Generators;
import com.hcl.products.onetest.datasets.DataSet;
import com.hcl.products.onetest.datasets.DataSetException;
import com.hcl.products.onetest.datasets.DataSetMetadata;
import com.hcl.products.onetest.datasets.DataSetRow;
import com.hcl.products.onetest.datasets.IDataSetCursor;
import com.hcl.products.onetest.datasets.model.AddRowsBody;
import com.hcl.products.onetest.datasets.model.ColumnEncryptionBody;
import com.hcl.products.onetest.datasets.model.ColumnsList;
import com.hcl.products.onetest.datasets.model.ColumnsNameChangeList;
import com.hcl.products.onetest.datasets.model.Cursor;
import com.hcl.products.onetest.datasets.model.CursorEditableFields;
import com.hcl.products.onetest.datasets.model.CursorList;
import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.model.DatasetEditableFields;
import com.hcl.products.onetest.datasets.model.EncryptionKeyChangeBody;
import com.hcl.products.onetest.datasets.model.NextRows;
import com.hcl.products.onetest.datasets.model.RowList;
import com.hcl.products.onetest.datasets.service.api.CachedCursor;
import com.hcl.products.onetest.datasets.service.api.CachedDataset;
import com.hcl.products.onetest.datasets.service.api.DatasetMap;
import com.hcl.products.onetest.datasets.service.api.errors.ColumnDecryptionException;
import com.hcl.products.onetest.datasets.service.api.errors.ColumnEncryptionException;
import com.hcl.products.onetest.datasets.service.api.errors.CursorAlreadyExistsException;
import com.hcl.products.onetest.datasets.service.api.errors.CursorNotFoundException;
import com.hcl.products.onetest.datasets.service.api.errors.DatasetsApiProblem;
import com.hcl.products.onetest.datasets.service.api.errors.FieldLockedException;
import com.hcl.products.onetest.datasets.service.api.errors.InternalServerErrorException;
import com.hcl.products.onetest.datasets.service.api.util.DatasetsUtil;
import com.hcl.products.onetest.datasets.service.api.util.LoggerUtil;
import com.hcl.products.onetest.datasets.service.api.util.SecretsUtil;
import com.hcl.products.onetest.datasets.service.persistence.IDBDatasetMetadataService;

import java.io.File;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.BooleanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.MultiValueMap;

/**
 * A Spring service bean. Every public method is synchronized on this instance, so two calls
 * through this bean never touch the activeCursors maps at the same time.
 */
@Service
public class CursorDelegate {
	
	/**
	 * Passed through to every DatasetsUtil lookup and factory call; this class never calls it
	 * directly.
	 */
	@Autowired private IDBDatasetMetadataService dBDatasetMetadataService;
	
	
	/**
	 * Always answers 501 Not Implemented without reading its arguments, so cursor listing is not
	 * served here.
	 */
	public synchronized ResponseEntity<CursorList> getCursorList(MultiValueMap<String, String> headers, String projectId, String datasetId) {
		return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
	}

	
	/*
	 * For use *when client provides cursorID*
	 * 
	 * Effect:add cursor to the dataset's active cursors
	 * 
	 * 		Dataset note:This assumes that the dataset already exists on server. It would be invoked only
	 * 			if the cursor does not already exist.
	 */
	public synchronized ResponseEntity<Cursor> addCursorClient(MultiValueMap<String, String> headers, String projectId, String datasetId, String cursorId, Cursor cursor) {
		// The operation name given to LoggerUtil.logError, so log entries show which operation
		// failed; every method below sets one the same way.
		String opID = "addCursorClient";
		try {
			CachedDataset apiDataset = DatasetsUtil.lookUpDataset(projectId, datasetId, true, headers, dBDatasetMetadataService);
			// A client-chosen id that is already in use is rejected rather than replaced, because
			// put would otherwise drop a live cursor that nothing here closes.
			if (apiDataset.activeCursors.containsKey(cursorId)) {
				throw new CursorAlreadyExistsException(projectId, datasetId, cursorId);
			}
			// The null argument means no prepared DataSetMetadata is handed over; modifyMetadata
			// is the only caller in this class that passes one, after reloading the dataset.
			CachedCursor apiCursor = DatasetsUtil.createCursor(cursor, apiDataset, null, headers, dBDatasetMetadataService);
			// Registered under the id from the path, which is the key deleteCursor later removes;
			// the response echoes the cached cursor's metadata, not the request body.
			apiDataset.activeCursors.put(cursorId, apiCursor);
			return ResponseEntity.status(HttpStatus.OK).body(apiCursor.getCursorMetadata());
		} catch (DatasetsApiProblem apiError) {
			LoggerUtil.logError(apiError, opID, projectId, datasetId);
			throw apiError;
		} catch (Exception e) {
			LoggerUtil.logError(e, opID, projectId, datasetId);
			throw new InternalServerErrorException(e.getMessage());
		}
	}

	
	/*
	 * For use *when ID is assigned server side*
	 * 
	 * Effect:add cursor to the dataset's active cursors
	 * 
	 * 		Dataset note:This assumes that the dataset already exists on server. It would be invoked only
	 * 			if the cursor does not already exist.
	 */
	public synchronized ResponseEntity<Cursor> addCursorServer(MultiValueMap<String, String> headers, String projectId, String datasetId, Cursor cursor) {
		String opID = "addCursorServer";
		try {
			// The id is a fresh time-based (version 1) UUID, and any id in the request is ignored.
			// Owner, last-active time and the share, fetch, access and wrap modes are copied from
			// the request.
			Cursor cursorMetadata = new Cursor(Generators.timeBasedGenerator().generate().toString(),
					cursor.getOwner(), cursor.getLastActive(), cursor.getShareMode(), cursor.getFetchMode(), cursor.getAccessMode(), cursor.getWrap());
			CachedDataset apiDataset = DatasetsUtil.lookUpDataset(projectId, datasetId, true, headers, dBDatasetMetadataService);
			// The same guard as in addCursorClient is kept for the generated id, so an existing
			// cursor is never overwritten.
			if (apiDataset.activeCursors.containsKey(cursorMetadata.getId())) {
				throw new CursorAlreadyExistsException(projectId, datasetId, cursorMetadata.getId());
			}
			CachedCursor apiCursor = DatasetsUtil.createCursor(cursorMetadata, apiDataset, null, headers, dBDatasetMetadataService);
			apiDataset.activeCursors.put(cursorMetadata.getId(), apiCursor);
			return ResponseEntity.status(HttpStatus.OK).body(apiCursor.getCursorMetadata());
		} catch (DatasetsApiProblem apiError) {
			LoggerUtil.logError(apiError, opID, projectId, datasetId);
			throw apiError;
		} catch (Exception e) {
			LoggerUtil.logError(e, opID, projectId, datasetId);
			throw new InternalServerErrorException(e.getMessage());
		}
	}

	/*
	 * For use with any cursor
	 */
	public synchronized ResponseEntity<Void> deleteCursor(MultiValueMap<String, String> headers, String projectId, String datasetId, String cursorId, Boolean writeChanges) {
		String opID = "deleteCursor";
		try {
			CachedDataset dataset = DatasetsUtil.lookUpDataset(projectId, datasetId, true, headers, dBDatasetMetadataService);
			CachedCursor apiCursor = DatasetsUtil.lookUpCursor(projectId, datasetId, cursorId, headers, dBDatasetMetadataService);
			IDataSetCursor dstCursor = apiCursor.getCursor();
			// A null writeChanges counts as false, so changes are written only when explicitly
			// requested; save runs before close, while the cursor is still open.
			if ((writeChanges != null) && writeChanges) {	
				dstCursor.save();
			}
			// Close and temp-file cleanup come before removal from activeCursors. If close throws,
			// the entry stays registered and the caller gets an error.
			dstCursor.close();
			dataset.cleanTempFiles();
			dataset.activeCursors.remove(cursorId);

			// The dataset is fetched again from the DatasetMap singleton by its composed key, to
			// sweep view-only cursors after this one is gone.
			String key = DatasetsUtil.datasetKey(projectId, datasetId);
			CachedDataset cachedDataset = DatasetMap.getInstance().getMap().get(key);
			if(!cachedDataset.activeCursors.isEmpty()) {
				// Entries are removed through the iterator, because changing a standard map
				// directly inside this loop would break the iteration.
				for (Iterator<Map.Entry<String, CachedCursor>> cursoritr = cachedDataset.activeCursors.entrySet().iterator(); cursoritr.hasNext();) 
		        {
		            Map.Entry<String, CachedCursor> cursorEntry = cursoritr.next();
		            // The key test ignores case, so a view cursor registered as view_only by
		            // getRows is also closed; deleting any cursor of the dataset therefore also
		            // closes its view cursor.
		            if(cursorEntry.getKey().equalsIgnoreCase("VIEW_ONLY")) {
		            	IDataSetCursor viewCursor = cursorEntry.getValue().getCursor();
		            	viewCursor.close();
		            	LoggerUtil.log.debug("Dataset cursor [{}] closed due to execution completing.", cursorEntry.getKey());
		            	cursoritr.remove();
		            }
		        }
			}
			
			// Temp files are cleaned again only when no cursor at all remains. For example,
			// deleting the last edit cursor while only a VIEW_ONLY cursor was open leaves the map
			// empty and triggers this.
			if(cachedDataset.activeCursors.isEmpty()) {
				LoggerUtil.log.debug("Cleaned temp file for dataset [{}] due to execution completing.", cachedDataset.getDatasetId());
				cachedDataset.cleanTempFiles();
			}	
			
			return new ResponseEntity<>(HttpStatus.OK);
		} catch (DatasetsApiProblem apiError) {
			LoggerUtil.logError(apiError, opID, projectId, datasetId);
			throw apiError;
		} catch (Exception e) {
			LoggerUtil.logError(e, opID, projectId, datasetId);
			throw new InternalServerErrorException(e.getMessage());
		}
	}

	/*
	 * For use with any cursor
	 */
	public synchronized ResponseEntity<Cursor> getCursor(MultiValueMap<String, String> headers, String projectId, String datasetId, String cursorId) {
		String opID = "getCursor";
		try {
			CachedCursor apiCursor = DatasetsUtil.lookUpCursor(projectId, datasetId, cursorId, headers, dBDatasetMetadataService);
			// Read only: returns the cached metadata without renewing the cursor; modifyCursor
			// with ping set is the way to renew it.
			return ResponseEntity.status(HttpStatus.OK).body(apiCursor.getCursorMetadata());
		} catch (DatasetsApiProblem apiError) {
			LoggerUtil.logError(apiError, opID, projectId, datasetId);
			throw apiError;
		} catch (Exception e) {
			LoggerUtil.logError(e, opID, projectId, datasetId);
			throw new InternalServerErrorException(e.getMessage());
		}
	}

	/*
	 * For use with any cursor
	 */
	public synchronized ResponseEntity<Cursor> modifyCursor(MultiValueMap<String, String> headers, String projectId, String datasetId, String cursorId, CursorEditableFields cursorEditableFields) {
		String opID = "pingCursor";
		try {
			CachedCursor apiCursor = DatasetsUtil.lookUpCursor(projectId, datasetId, cursorId, headers, dBDatasetMetadataService);
			// Only a ping of true renews the cursor; a null or false ping still returns the
			// current metadata unchanged.
			if (BooleanUtils.isTrue(cursorEditableFields.getPing())) {
				apiCursor.renew();
			}
			return ResponseEntity.status(HttpStatus.OK).body(apiCursor.getCursorMetadata());
		} catch (DatasetsApiProblem apiError) {
			LoggerUtil.logError(apiError, opID, projectId, datasetId);
			throw apiError;
		} catch (Exception e) {
			LoggerUtil.logError(e, opID, projectId, datasetId);
			throw new InternalServerErrorException(e.getMessage());
		}
	}

	/*
	 * For use with any cursor
	 */
	public synchronized ResponseEntity<Dataset> getMetadata(MultiValueMap<String, String> headers, String projectId, String datasetId, String cursorId) {
		String opID = "getMetadata";
		try {
			CachedCursor apiCursor = DatasetsUtil.lookUpCursor(projectId, datasetId, cursorId, headers, dBDatasetMetadataService);
			IDataSetCursor dstCursor = apiCursor.getCursor();
			DataSetMetadata metadata = dstCursor.getCursorMetadata();
			
			String internalResourceId = null;   //TODO where does this come from?
			String classificationId = null;     // Where does this come from?
			String classificationName = null;
			// dataPath and displayPath both come from extractDatasetId on the same id, so they
			// always hold equal values.
			String dataPath = DatasetsUtil.extractDatasetId(datasetId);
			String displayName = "<UnrecognizedFileName>";
			// displayName is cut between the last platform file separator and the last dot. It
			// keeps the placeholder when either is absent or the dot comes before the separator,
			// and because File.separator is used, the result depends on the server's operating
			// system.
			int nameStart = datasetId.lastIndexOf(File.separator);
			int nameEnd = datasetId.lastIndexOf('.');
			if ((nameStart != -1) && (nameEnd != -1) && (nameEnd >= nameStart)) {
				displayName = datasetId.substring(nameStart, nameEnd);
			}
			String displayPath = DatasetsUtil.extractDatasetId(datasetId); // TODO separate named path from identifying path
			
			// Copied into a new list, so the response holds its own collection rather than the
			// metadata's set.
			List<String> encryptedColNames = new ArrayList<String>();
			encryptedColNames.addAll(metadata.getEncryptedColumns());
			// Null replacement texts are reported as empty strings, which matches modifyMetadata,
			// where an empty string is stored as null.
			String treatTextAsEmpty = "";
			if (metadata.getEmptyStringReplacement() != null) {
				treatTextAsEmpty = metadata.getEmptyStringReplacement();
			}
			String treatTextAsNull = "";
			if (metadata.getNullReplacement() != null) {
				treatTextAsNull = metadata.getNullReplacement();
			}
			
			// The total row count is boxed to Long; header row, data start row, the empty-as-null
			// flag and the current row come straight from the cursor's metadata.
			Dataset resp = new Dataset(projectId, datasetId, internalResourceId, classificationId, 
					classificationName, dataPath, displayPath, displayName, Long.valueOf(metadata.getTotalRows()), 
					metadata.getColHdrs(),  encryptedColNames, metadata.getColumnHeaderRow(), 
					metadata.getDataStartRow(), metadata.isEmptyStringIsNull(), treatTextAsNull, 
					treatTextAsEmpty, metadata.getCurrentRow());
			return ResponseEntity.status(HttpStatus.OK).body(resp);
		} catch (DatasetsApiProblem apiError) {
			LoggerUtil.logError(apiError, opID, projectId, datasetId);
			throw apiError;
		} catch (Exception e) {
			LoggerUtil.logError(e, opID, projectId, datasetId);
			throw new InternalServerErrorException(e.getMessage());
		}
	}

	/*
	 * For use with any cursor
	 */
	public synchronized ResponseEntity<Void> modifyMetadata(MultiValueMap<String, String> headers, String projectId, String datasetId,
			String cursorId, DatasetEditableFields datasetEditableFields) {
		String opID = "modifyMetadata";
		try {
			// shifting records whether the header row or data start row actually changes; only
			// then is the dataset reloaded and the cursor rebuilt.
			boolean shifting = false;
			CachedDataset apiDataset = DatasetsUtil.lookUpDataset(projectId, datasetId, true, headers, dBDatasetMetadataService);
			CachedCursor apiCursor = DatasetsUtil.lookUpCursor(projectId, datasetId, cursorId, headers, dBDatasetMetadataService);
			IDataSetCursor dstCursor = apiCursor.getCursor();
			DataSetMetadata currentMetadata = dstCursor.getCursorMetadata();
			
			// Moving the names row is refused with FieldLockedException while any column is
			// encrypted. Sending the current value is allowed and is not a shift: with header row
			// 1, a request for 1 passes, while a request for 2 is locked out if columns are
			// encrypted and sets shifting otherwise.
			if (datasetEditableFields.getNamesRow() != null) {
				if (!(currentMetadata.getEncryptedColumns().isEmpty()) &&
						(datasetEditableFields.getNamesRow() != currentMetadata.getColumnHeaderRow())) {
					throw new FieldLockedException("namesRow");
				}
				 if (datasetEditableFields.getNamesRow() != currentMetadata.getColumnHeaderRow()) {
					 shifting = true;
				 }
			}
			// The same lock-and-shift rule applies to the first content row.
			if (datasetEditableFields.getContentStartsOn() != null) {
				if (!(currentMetadata.getEncryptedColumns().isEmpty()) &&
						(datasetEditableFields.getContentStartsOn() != currentMetadata.getDataStartRow())) {
					throw new FieldLockedException("contentStartsOn");
				}
				 if (datasetEditableFields.getContentStartsOn() != currentMetadata.getDataStartRow()) {
					 shifting = true;
				 }
			}
			
			DataSetMetadata metadata = null;
			DataSet ds = null;
			// For a shift, pending cursor changes are saved and the cursor is closed before the
			// DataSet is reopened from its local path. The new settings are then applied to the
			// freshly loaded metadata, not to the closed cursor.
			if (shifting) {
				dstCursor.save();
				dstCursor.close();
				ds = DatasetsUtil.getDataSet(apiDataset.getProjectId(), apiDataset.getDatasetId(), apiDataset.getLocalPath(headers), headers, dBDatasetMetadataService);
				metadata = ds.getMetaData();
			} else {
				// Without a shift, the settings go onto the metadata object the live cursor
				// returns, and no reload happens.
				metadata = dstCursor.getCursorMetadata();
			}
			
			if (datasetEditableFields.getNamesRow() != null) {
				metadata.setColumnHeaderRow(datasetEditableFields.getNamesRow());
			}
			if (datasetEditableFields.getContentStartsOn() != null) {
				metadata.setDataStartRow(datasetEditableFields.getContentStartsOn());
			}
			if (datasetEditableFields.getTreatEmptyAsNull() != null) {
				metadata.setEmptyStringIsNull(datasetEditableFields.getTreatEmptyAsNull());
			}
			// An empty string clears the null replacement by storing null, while null in the
			// request leaves it unchanged.
			if (datasetEditableFields.getTreatTextAsNull() != null) {
				if (datasetEditableFields.getTreatTextAsNull().equals("")) {
					metadata.setNullReplacement(null);
				} else metadata.setNullReplacement(datasetEditableFields.getTreatTextAsNull());
			}
			// The same empty-string-clears rule applies to the empty-string replacement.
			if (datasetEditableFields.getTreatTextAsEmpty() != null) {
				if (datasetEditableFields.getTreatTextAsEmpty().equals("")) {
					metadata.setEmptyStringReplacement(null);
				} else metadata.setEmptyStringReplacement(datasetEditableFields.getTreatTextAsEmpty());
			}
			if (datasetEditableFields.getCurrentRow() != null) {
				metadata.setCurrentRow(datasetEditableFields.getCurrentRow());
			}
			
			// After a shift, the edited metadata is persisted and the DataSet refreshes from it. A
			// new cursor built from the old cursor's settings then replaces the closed one under
			// the same id, so the client keeps using its cursorId.
			if (shifting && ds != null) {
				metadata.persistMetaData();
				ds.refreshMetaData();
				apiCursor = DatasetsUtil.createCursor(apiCursor.getCursorMetadata(), apiDataset, ds.getMetaData(), headers, dBDatasetMetadataService);
				apiDataset.activeCursors.put(cursorId, apiCursor);
				ds = DatasetsUtil.getDataSet(apiDataset.getProjectId(), apiDataset.getDatasetId(), apiDataset.getLocalPath(headers), headers, dBDatasetMetadataService);
				dstCursor = apiCursor.getCursor();
			}
			
			// markModified runs only when every step succeeded; any exception skips it, and the
			// same holds in the write methods below.
			apiCursor.markModified();
			return new ResponseEntity<>(HttpStatus.OK);
		} catch (DatasetsApiProblem apiError) {
			LoggerUtil.logError(apiError, opID, projectId, datasetId);
			throw apiError;
		} catch (Exception e) {
			LoggerUtil.logError(e, opID, projectId, datasetId);
			throw new InternalServerErrorException(e.getMessage());
		}
	}

	/*
	 * For use with any cursor
	 */
	public synchronized ResponseEntity<Void> addRows(MultiValueMap<String, String> headers, String projectId, String datasetId, String cursorId, String lastRetrievalTime,
			AddRowsBody body) {
		String opID = "addRows";
		try {
			CachedCursor apiCursor = DatasetsUtil.lookUpCursor(projectId, datasetId, cursorId, headers, dBDatasetMetadataService);
			// The sync check runs before any row is written, so when it rejects the request
			// nothing has changed.
			DatasetsUtil.verifyClientAndServerDataIsSynced(lastRetrievalTime, apiCursor.getLastModified());
			List<Integer> rowNumbers = new ArrayList<>();
			List<List<String>> rowContent = body.getRowContent();
			// Rows get consecutive numbers starting at the body's index; for example, index 5 with
			// three rows gives 5, 6 and 7, so both iterators below have the same length.
			for (int num = body.getIndex(); num < (body.getIndex() + rowContent.size()); ++num) {
				rowNumbers.add(num);
			}
			
			IDataSetCursor dstCursor = apiCursor.getCursor();
			Iterator<Integer> numberIterator = rowNumbers.iterator();
			Iterator<List<String>> rowIterator = rowContent.iterator();
			while (numberIterator.hasNext() && rowIterator.hasNext()) {
				// The row's values are quoted where needed and joined with commas into the single
				// CSV line that addRow receives; an empty value list gives an empty line.
				String rowStr = "";
				Iterator<String> valueIterator = rowIterator.next().iterator();
				while (valueIterator.hasNext()) {
					rowStr = rowStr + quoteCsvValue(valueIterator.next());
					if (valueIterator.hasNext()) {
						rowStr = rowStr + ",";
					}
				}
				// The false flag is what separates this from modifyRows, which passes true to the
				// same call.
				dstCursor.addRow(numberIterator.next(), rowStr, false);
			}
			
			apiCursor.markModified();
			return new ResponseEntity<>(HttpStatus.OK);
		} catch (DatasetsApiProblem apiError) {
			LoggerUtil.logError(apiError, opID, projectId, datasetId);
			throw apiError;
		} catch (Exception e) {
			LoggerUtil.logError(e, opID, projectId, datasetId);
			throw new InternalServerErrorException(e.getMessage());
		}
	}

	/*
	 * For use with any cursor
	 */
	public synchronized ResponseEntity<Void> modifyRows(MultiValueMap<String, String> headers, String projectId, String datasetId, String cursorId, String lastRetrievalTime,
			RowList body) {
		String opID = "modifyRows";
		try {
			CachedCursor apiCursor = DatasetsUtil.lookUpCursor(projectId, datasetId, cursorId, headers, dBDatasetMetadataService);
			DatasetsUtil.verifyClientAndServerDataIsSynced(lastRetrievalTime, apiCursor.getLastModified());
			// Row numbers come from the client rather than being generated. Pairs are taken in
			// order and any surplus in the longer list is ignored, so three numbers with two rows
			// touch only the first two numbers.
			List<Integer> rowNumbers = body.getRowNumbers();
			List<List<String>> rowContent = body.getRowContent();
			
			IDataSetCursor dstCursor = apiCursor.getCursor();
			Iterator<Integer> numberIterator = rowNumbers.iterator();
			Iterator<List<String>> rowIterator = rowContent.iterator();
			while (numberIterator.hasNext() && rowIterator.hasNext()) {
				String rowStr = "";
				Iterator<String> valueIterator = rowIterator.next().iterator();
				while (valueIterator.hasNext()) {
					rowStr = rowStr + quoteCsvValue(valueIterator.next());
					if (valueIterator.hasNext()) {
						rowStr = rowStr + ",";
					}
				}
				// true here versus false in addRows is the only difference in how the cursor is
				// called.
				dstCursor.addRow(numberIterator.next(), rowStr, true);
			}
			
			apiCursor.markModified();
			return new ResponseEntity<>(HttpStatus.OK);
		} catch (DatasetsApiProblem apiError) {
			LoggerUtil.logError(apiError, opID, projectId, datasetId);
			throw apiError;
		} catch (Exception e) {
			LoggerUtil.logError(e, opID, projectId, datasetId);
			throw new InternalServerErrorException(e.getMessage());
		}
	}

	/*
	 * For use with any cursor
	 */
	public synchronized ResponseEntity<Void> deleteRows(MultiValueMap<String, String> headers, String projectId, String datasetId, String cursorId, String lastRetrievalTime,
			List<Integer> row, Integer fromRow, Integer toRow) {
		String opID = "deleteRows";
		try {
			CachedCursor apiCursor = DatasetsUtil.lookUpCursor(projectId, datasetId, cursorId, headers, dBDatasetMetadataService);
			DatasetsUtil.verifyClientAndServerDataIsSynced(lastRetrievalTime, apiCursor.getLastModified());
			
			IDataSetCursor dstCursor = apiCursor.getCursor();
			// A range is used only when both bounds are given; with one bound or none, the
			// explicit row list is used instead.
			if ((fromRow != null) && (toRow != null)) {
				// Walking from toRow down to fromRow, inclusive, means each deletion only shifts
				// rows already handled; range 2..4 deletes 4, 3 and 2, and fromRow above toRow
				// deletes nothing.
				for (int rowNumber = toRow; rowNumber >= fromRow; --rowNumber) {  // from highest to lowest
					dstCursor.deleteRow(rowNumber);
				}
			} else {
				// Copied before sorting, so the caller's list keeps its order. For example, [2, 5,
				// 3] is deleted as 5, 3, 2, whereas deleting 2 first would leave the old row 5 at
				// number 4. A duplicate number calls deleteRow twice.
				ArrayList<Integer> rowsReversed = new ArrayList<>(row);
				rowsReversed.sort(Collections.reverseOrder());    // delete from highest to lowest due to shifting
				for (int rowNumber : rowsReversed) {
					dstCursor.deleteRow(rowNumber);
				}
			}
			
			apiCursor.markModified();
			return new ResponseEntity<>(HttpStatus.OK);
		} catch (DatasetsApiProblem apiError) {
			LoggerUtil.logError(apiError, opID, projectId, datasetId);
			throw apiError;
		} catch (Exception e) {
			LoggerUtil.logError(e, opID, projectId, datasetId);
			throw new InternalServerErrorException(e.getMessage());
		}
	}

	/*
	 * For use with any cursor
	 */
	public synchronized ResponseEntity<List<List<String>>> getRows(MultiValueMap<String, String> headers, String projectId, String datasetId, String cursorId, String lastRetrievalTime,
			List<Integer> row, Integer fromRow, Integer toRow, Boolean decrypt, Boolean maskEncrypted) {
		String opID = "getRows";
		try {
			OffsetDateTime clientLastRetrievalTime = null;
			// When present, the time must be an ISO-8601 date-time with offset; a malformed value
			// fails to parse and is reported as an internal server error.
			if (lastRetrievalTime != null) {
				clientLastRetrievalTime = OffsetDateTime.parse(lastRetrievalTime);
			}
			List<List<String>> rowContent = new ArrayList<>();
			
			CachedCursor apiCursor = null;
			try {
				apiCursor = DatasetsUtil.lookUpCursor(projectId, datasetId, cursorId, headers, dBDatasetMetadataService);
			} catch (CursorNotFoundException e) {
				// a missing view-only cursor is created on demand
				if (cursorId.equalsIgnoreCase("VIEW_ONLY")) {
					CachedDataset apiDataset = DatasetsUtil.lookUpDataset(projectId, datasetId, true, headers, dBDatasetMetadataService);
					// If a cursor with this key exists after all, the original exception is
					// rethrown rather than replacing that cursor.
					if (apiDataset.activeCursors.containsKey(cursorId)) {
						throw e;
					}
					// The on-demand view cursor has no owner and no last-active time, and uses
					// reserved sharing, sequential fetch, overwrite access and wrap enabled.
					Cursor viewCursor = new Cursor(cursorId, null, null, Cursor.ShareModeEnum.RESERVED, Cursor.FetchModeEnum.SEQUENTIAL, Cursor.AccessModeEnum.OVERWRITE, true);
					apiCursor = DatasetsUtil.createCursor(viewCursor, apiDataset, null, headers, dBDatasetMetadataService);
					apiDataset.activeCursors.put(cursorId, apiCursor);
				} else {
					throw e;
				}
			}
			
			IDataSetCursor dstCursor = apiCursor.getCursor();
			String encryptionKey = null;
			// A key is fetched only when decryption is requested and the project is not "wb";
			// otherwise it stays null and is passed to getRows that way.
			if (Boolean.TRUE.equals(decrypt) && !projectId.equals("wb")) {
				encryptionKey = SecretsUtil.getSecret(headers, projectId, datasetId, DatasetsUtil.getCachedMetadata(projectId, datasetId, dBDatasetMetadataService).getClassificationId());
			}
			boolean maskEncryption = false;
			if (Boolean.TRUE.equals(maskEncrypted)) {
				maskEncryption = true;
			}
			// Not Modified is returned only when the client's time is strictly after the cursor's
			// last change, so an equal time still returns rows. The check comes after cursor
			// creation and key lookup, so both happen even for a 304.
			if ( (clientLastRetrievalTime != null) && clientLastRetrievalTime.isAfter(apiCursor.getLastModified()) ) {
					return new ResponseEntity<List<List<String>>>(HttpStatus.NOT_MODIFIED);
				}
			List<DataSetRow> rowList = new ArrayList<>();
			// A range is fetched in one call. Otherwise each listed number is fetched as a one-row
			// range, in list order, with duplicates fetched again.
			if ((fromRow != null) && (toRow != null)) {
				rowList = dstCursor.getRows(fromRow, toRow, encryptionKey, maskEncryption);
			} else {
				for (int rowNumber : row) {
					rowList.addAll(dstCursor.getRows(rowNumber, rowNumber, encryptionKey, maskEncryption));
				}
			}
			// Only cell values are returned; row numbers are dropped from this response.
			for (DataSetRow rowValue : rowList) {
				rowContent.add(rowValue.getValues());
			}
			
			return ResponseEntity.status(HttpStatus.OK).body(rowContent);
		} catch (DatasetsApiProblem apiError) {
			LoggerUtil.logError(apiError, opID, projectId, datasetId);
			throw apiError;
		} catch (Exception e) {
			LoggerUtil.logError(e, opID, projectId, datasetId);
			throw new InternalServerErrorException(e.getMessage());
		}
	}

	/*
	 * For use with any cursor
	 */
	public synchronized ResponseEntity<NextRows> nextRow(MultiValueMap<String, String> headers, String projectId, String datasetId, String cursorId, String lastRetrievalTime,
			Integer body) {
		String opID = "nextRow";
		// body is unboxed before the try, so it must be non-null; its value is the number of
		// getNextRow calls made.
		int numberOfRowsToGet = body.intValue();
		try { 
			OffsetDateTime clientLastRetrievalTime = null;
			if (lastRetrievalTime != null) {
				clientLastRetrievalTime = OffsetDateTime.parse(lastRetrievalTime);
			}
			List<List<String>> rowContent = new ArrayList<>();
			List<Integer> rowNumbers = new ArrayList<>();

			CachedCursor apiCursor = DatasetsUtil.lookUpCursor(projectId, datasetId, cursorId, headers, dBDatasetMetadataService);
			IDataSetCursor dstCursor = apiCursor.getCursor();
			// Every slot is filled, so both lists have exactly numberOfRowsToGet entries, and zero
			// or a negative count gives empty lists. A null row becomes an empty list with number
			// -1: asking for 3 when the third call returns null yields numbers [n1, n2, -1].
			for (int i = 0; i < numberOfRowsToGet; ++i) {
				DataSetRow dsr = dstCursor.getNextRow();
				if (dsr == null) {
					rowContent.add(new ArrayList<>());
					rowNumbers.add(-1);
				} else {
					rowContent.add(dsr.getValues());
					rowNumbers.add(dsr.getRowNumber());
				}
			}
			
			Boolean clientVersionIsCurrent = false;
			// The freshness check runs after reading, so the cursor has advanced either way. When
			// the client is current, only the contents are dropped and the row numbers are still
			// sent.
			if ( (clientLastRetrievalTime != null) && clientLastRetrievalTime.isAfter(apiCursor.getLastModified()) ) {
					clientVersionIsCurrent = true;
					rowContent = null;
			}
			return ResponseEntity.ok(new NextRows(clientVersionIsCurrent, rowNumbers, rowContent));
		} catch (DatasetsApiProblem apiError) {
			LoggerUtil.logError(apiError, opID, projectId, datasetId);
			throw apiError;
		} catch (Exception e) {
			LoggerUtil.logError(e, opID, projectId, datasetId);
			throw new InternalServerErrorException(e.getMessage());
		}
	}

	/*
	 * For use with any cursor
	 */
	public synchronized ResponseEntity<Void> addColumns(MultiValueMap<String, String> headers, String projectId, String datasetId, String cursorId, String lastRetrievalTime,
			ColumnsList columnsList) {
		String opID = "addColumns";
		try {
			CachedCursor apiCursor = DatasetsUtil.lookUpCursor(projectId, datasetId, cursorId, headers, dBDatasetMetadataService);
			DatasetsUtil.verifyClientAndServerDataIsSynced(lastRetrievalTime, apiCursor.getLastModified());
			IDataSetCursor dstCursor = apiCursor.getCursor();
			List<String> colNames = columnsList.getColumnNames();
			List<Integer> colNumbers = columnsList.getColumnNumbers();
			List<List<String>> cellValueLists = columnsList.getValueLists();
			
			// Numbers, names and value lists are matched by position, and the loop stops at the
			// end of the shortest list.
			Iterator<Integer> numberIterator = colNumbers.iterator();
			Iterator<String> nameIterator = colNames.iterator();
			Iterator<List<String>> valueListIterator = cellValueLists.iterator();
			while (numberIterator.hasNext() && nameIterator.hasNext() && valueListIterator.hasNext()) {
				dstCursor.addColumn(numberIterator.next(), nameIterator.next(), valueListIterator.next());
			}
			
			apiCursor.markModified();
			return new ResponseEntity<>(HttpStatus.OK);
		} catch (DataSetException  e) {
			LoggerUtil.logError(e, opID, projectId, datasetId, cursorId);
			throw new InternalServerErrorException(e.getMessage(), e.errorMessage);
		} catch (DatasetsApiProblem apiError) {
			LoggerUtil.logError(apiError, opID, projectId, datasetId, cursorId);
			throw apiError;
		} catch (Exception e) {
			LoggerUtil.logError(e, opID, projectId, datasetId, cursorId);
			throw new InternalServerErrorException(e.getMessage());
		}
	}

	/*
	 * For use with any cursor
	 */
	public synchronized ResponseEntity<Void> modifyColumns(MultiValueMap<String, String> headers, String projectId, String datasetId, String cursorId, String lastRetrievalTime,
			ColumnsNameChangeList columnsNameChangeList) {
		String opID = "modifyColumns";
		try {
			CachedCursor apiCursor = DatasetsUtil.lookUpCursor(projectId, datasetId, cursorId, headers, dBDatasetMetadataService);
			DatasetsUtil.verifyClientAndServerDataIsSynced(lastRetrievalTime, apiCursor.getLastModified());
			IDataSetCursor dstCursor = apiCursor.getCursor();
			
			List<String> oldColNames = columnsNameChangeList.getOldColumnNames();
			List<String> newColNames = columnsNameChangeList.getNewColumnNames();
			Iterator<String> oldIterator = oldColNames.iterator();
			Iterator<String> newIterator = newColNames.iterator();
			// Renames run one at a time in list order, each old name paired with the new name at
			// the same position. An exception stops the loop, and earlier renames stay applied.
			while (oldIterator.hasNext() && newIterator.hasNext()) {
				dstCursor.changeColumnName(oldIterator.next(), newIterator.next());
			}
			
			apiCursor.markModified();
			return new ResponseEntity<>(HttpStatus.OK);
		} catch (DataSetException  e) {
			LoggerUtil.logError(e, opID, projectId, datasetId, cursorId);
			throw new InternalServerErrorException(e.getMessage(), e.errorMessage);
		} catch (DatasetsApiProblem apiError) {
			LoggerUtil.logError(apiError, opID, projectId, datasetId, cursorId);
			throw apiError;
		} catch (Exception e) {
			LoggerUtil.logError(e, opID, projectId, datasetId, cursorId);
			throw new InternalServerErrorException(e.getMessage());
		}
	}

	/*
	 * For use with any cursor
	 */
	public synchronized ResponseEntity<Void> deleteColumns(MultiValueMap<String, String> headers, String projectId, String datasetId, String cursorId, List<String> columnNames,
			String lastRetrievalTime) {
		String opID = "deleteColumns";
		try {
			CachedCursor apiCursor = DatasetsUtil.lookUpCursor(projectId, datasetId, cursorId, headers, dBDatasetMetadataService);
			DatasetsUtil.verifyClientAndServerDataIsSynced(lastRetrievalTime, apiCursor.getLastModified());
			IDataSetCursor dstCursor = apiCursor.getCursor();

			// Columns are deleted one by one; a failure stops the loop, keeps the earlier
			// deletions and skips markModified.
			for (String colName : columnNames) {
				dstCursor.deleteColumn(colName);
			}
			
			apiCursor.markModified();
			return new ResponseEntity<>(HttpStatus.OK);
		} catch (DataSetException  e) {
			LoggerUtil.logError(e, opID, projectId, datasetId, cursorId);
			throw new InternalServerErrorException(e.getMessage(), e.errorMessage);
		} catch (DatasetsApiProblem apiError) {
			LoggerUtil.logError(apiError, opID, projectId, datasetId, cursorId);
			throw apiError;
		} catch (Exception e) {
			LoggerUtil.logError(e, opID, projectId, datasetId, cursorId);
			throw new InternalServerErrorException(e.getMessage());
		}
	}

	/*
	 * For use with any cursor
	 */
	public synchronized ResponseEntity<Void> encryptColumns(MultiValueMap<String, String> headers, String projectId, String datasetId, String cursorId,
			ColumnEncryptionBody columnEncryptionBody, String lastRetrievalTime) {
		String opID = "encryptColumns";
		try {
			CachedCursor apiCursor = DatasetsUtil.lookUpCursor(projectId, datasetId, cursorId, headers, dBDatasetMetadataService);
			DatasetsUtil.verifyClientAndServerDataIsSynced(lastRetrievalTime, apiCursor.getLastModified());
			IDataSetCursor dstCursor = apiCursor.getCursor();
			
			ArrayList<String> failed = new ArrayList<>();
			DataSetException displayError = null;
			// Every column is attempted even after a failure, so one bad column does not stop the
			// rest. Columns that succeeded stay encrypted even when the call ends in
			// ColumnEncryptionException.
			for (String colName : columnEncryptionBody.getColumnNames()) {
				try {
					dstCursor.encryptColumn(colName, columnEncryptionBody.getKey());
				} catch (Exception e) {
					if (e instanceof DataSetException) {
						if (displayError == null) { // keep the first dataset error for display
							displayError = (DataSetException) e;
						}
					}
					// Each failure is recorded as the column name with the exception message, and
					// the whole list goes into the thrown exception.
					failed.add("[" + colName + "] failed due to [" + e.getMessage() + "]");
				}
			}
			// The first DataSetException's errorMessage is attached when there is one; failures of
			// other exception types only add entries to the list.
			if (failed.size() > 0) {
				if (displayError != null) {
					throw new ColumnEncryptionException(projectId, datasetId, cursorId, failed, displayError.errorMessage);
				} else {
					throw new ColumnEncryptionException(projectId, datasetId, cursorId, failed);
				}
			}
						
			apiCursor.markModified();
			return new ResponseEntity<>(HttpStatus.OK);
		} catch (DatasetsApiProblem apiError) {
			LoggerUtil.logError(apiError, opID, projectId, datasetId, cursorId);
			throw apiError;
		} catch (Exception e) {
			LoggerUtil.logError(e, opID, projectId, datasetId, cursorId);
			throw new InternalServerErrorException(e.getMessage());
		}
	}

	/*
	 * For use with any cursor
	 */
	public synchronized ResponseEntity<Void> decryptColumns(MultiValueMap<String, String> headers, String projectId, String datasetId, String cursorId,
			ColumnEncryptionBody columnEncryptionBody, String lastRetrievalTime) {
		String opID = "decryptColumns";
		try {
			CachedCursor apiCursor = DatasetsUtil.lookUpCursor(projectId, datasetId, cursorId, headers, dBDatasetMetadataService);
			DatasetsUtil.verifyClientAndServerDataIsSynced(lastRetrievalTime, apiCursor.getLastModified());
			IDataSetCursor dstCursor = apiCursor.getCursor();
			
			ArrayList<String> failed = new ArrayList<>();
			DataSetException displayError = null;
			// Mirrors encryptColumns with decryptColumn and ColumnDecryptionException; columns
			// decrypted before a failure stay decrypted.
			for (String colName : columnEncryptionBody.getColumnNames()) {
				try {
					dstCursor.decryptColumn(colName, columnEncryptionBody.getKey());
				} catch (Exception e) {
					if (e instanceof DataSetException) {
						if (displayError == null) { // keep the first dataset error for display
							displayError = (DataSetException) e;
						}
					}
					failed.add("[" + colName + "] failed due to [" + e.getMessage() + "]");
				}
			}
			if (failed.size() > 0) {
				if (displayError != null) {
					throw new ColumnDecryptionException(projectId, datasetId, cursorId, failed, displayError.errorMessage);
				} else {
					throw new ColumnDecryptionException(projectId, datasetId, cursorId, failed);
				}
			}
						
			apiCursor.markModified();
			return new ResponseEntity<>(HttpStatus.OK);
		} catch (DatasetsApiProblem apiError) {
			LoggerUtil.logError(apiError, opID, projectId, datasetId, cursorId);
			throw apiError;
		} catch (Exception e) {
			LoggerUtil.logError(e, opID, projectId, datasetId, cursorId);
			throw new InternalServerErrorException(e.getMessage());
		}
	}

	/*
	 * For use with any cursor
	 */
	public synchronized ResponseEntity<Void> changeEncryptionKey(MultiValueMap<String, String> headers, String projectId, String datasetId, String cursorId,
			EncryptionKeyChangeBody encryptionKeyChangeBody, String lastRetrievalTime) {
		String opID = "changeEncryptionKey";
		try {
			CachedCursor apiCursor = DatasetsUtil.lookUpCursor(projectId, datasetId, cursorId, headers, dBDatasetMetadataService);
			DatasetsUtil.verifyClientAndServerDataIsSynced(lastRetrievalTime, apiCursor.getLastModified());
			IDataSetCursor dstCursor = apiCursor.getCursor();
			DataSetMetadata metadata = dstCursor.getCursorMetadata();
			// The encrypted names are copied into a list, so both passes walk the same fixed names
			// even if decrypting changes the metadata's set.
			Set<String> columnNames = metadata.getEncryptedColumns();
			ArrayList<String> columnNamesList = new ArrayList<>();
			for (String colName : columnNames) {
				columnNamesList.add(colName);
			}
			
			ArrayList<String> failedDecrypt = new ArrayList<>();
			ArrayList<String> failedEncrypt = new ArrayList<>();
			DataSetException displayError = null;
			// Pass one decrypts every encrypted column with the old key. Any failure throws before
			// re-encryption starts, leaving the columns that did decrypt in plain form.
			for (String colName : columnNamesList) {
				try {
					dstCursor.decryptColumn(colName, encryptionKeyChangeBody.getOldKey());
				} catch (Exception e) {
					if (e instanceof DataSetException) {
						if (displayError == null) { // keep the first dataset error for display
							displayError = (DataSetException) e;
						}
					}
					failedDecrypt.add("[" + colName + "] failed due to [" + e.getMessage() + "]");
				}
			}
			if (failedDecrypt.size() > 0) {
				if (displayError != null) {
					throw new ColumnDecryptionException(projectId, datasetId, cursorId, failedDecrypt, displayError.errorMessage);
				} else {
					throw new ColumnDecryptionException(projectId, datasetId, cursorId, failedDecrypt);
				}
			}
			// Pass two encrypts the same columns with the new key. displayError is still null
			// here, because any earlier failure already threw.
			for (String colName : columnNamesList) {
				try {
					dstCursor.encryptColumn(colName, encryptionKeyChangeBody.getNewKey());
				} catch (Exception e) {
					if (e instanceof DataSetException) {
						if (displayError == null) {
							displayError = (DataSetException) e;
						}
					}
					failedEncrypt.add("[" + colName + "] failed due to [" + e.getMessage() + "]");
				}
			}
			if (failedEncrypt.size() > 0) {
				if (displayError != null) {
					throw new ColumnEncryptionException(projectId, datasetId, cursorId, failedEncrypt, displayError.errorMessage);
				} else {
					throw new ColumnEncryptionException(projectId, datasetId, cursorId, failedEncrypt);
				}
			}
						
			// With no encrypted columns, both passes are empty and the call still succeeds and
			// marks the cursor modified.
			apiCursor.markModified();
			return new ResponseEntity<>(HttpStatus.OK);
		} catch (DatasetsApiProblem apiError) {
			LoggerUtil.logError(apiError, opID, projectId, datasetId, cursorId);
			throw apiError;
		} catch (Exception e) {
			LoggerUtil.logError(e, opID, projectId, datasetId, cursorId);
			throw new InternalServerErrorException(e.getMessage());
		}
	}

	/**
	 * Quotes only when needed: a value containing a comma, double quote, CR or LF is wrapped in
	 * double quotes with inner quotes doubled, so a"b,c becomes "a""b,c". Other values and null
	 * pass through unchanged.
	 */
	private static String quoteCsvValue(String value) {
		if (value != null && (value.indexOf(',') >= 0 || value.indexOf('"') >= 0
				|| value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0)) {
			return "\"" + value.replace("\"", "\"\"") + "\"";
		}
		return value;
	}

}
