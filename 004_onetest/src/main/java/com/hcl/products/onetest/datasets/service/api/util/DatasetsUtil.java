package com.hcl.products.onetest.datasets.service.api.util;

import com.hcl.products.onetest.datasets.DataSet;
import com.hcl.products.onetest.datasets.DataSetFactory;
import com.hcl.products.onetest.datasets.DataSetMetadata;
import com.hcl.products.onetest.datasets.IDataSetCursor;
import com.hcl.products.onetest.datasets.model.Cursor;
import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.options.CursorOptions;
import com.hcl.products.onetest.datasets.options.DSAccessMode;
import com.hcl.products.onetest.datasets.options.DSFetchMode;
import com.hcl.products.onetest.datasets.options.DSOpenMode;
import com.hcl.products.onetest.datasets.service.api.CachedCursor;
import com.hcl.products.onetest.datasets.service.api.CachedDataset;
import com.hcl.products.onetest.datasets.service.api.DatasetMap;
import com.hcl.products.onetest.datasets.service.api.errors.CursorNotFoundException;
import com.hcl.products.onetest.datasets.service.api.errors.DataVersionMismatchException;
import com.hcl.products.onetest.datasets.service.api.errors.DatasetNotFoundException;
import com.hcl.products.onetest.datasets.service.api.errors.FieldNotProvidedException;
import com.hcl.products.onetest.datasets.service.persistence.IDBDatasetMetadataService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.MultiValueMap;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

/**
 * Helpers shared by the datasets API: cache keys, id encoding, cursor creation, and moving
 * metadata between the local dataset file and the database caches.
 */
public class DatasetsUtil {

	private DatasetsUtil() {
		// Utility classes should not have public constructors.
		throw new IllegalStateException("Tried to instantiate utility class.");
	}

	/**
	 * Copies response messages from examples in HTTP response body.
	 * 
	 * @param req
	 * @param contentType the MIME type of the message; e.g., 'application/json'
	 * @param example
	 */
	public static void setExampleResponse(NativeWebRequest req, String contentType, String example) {
		// The header is added before the body is written, because headers can no longer change
		// once output is committed.
		try {
			((HttpServletResponse) req.getNativeResponse(HttpServletResponse.class)).addHeader("Content-Type",
					contentType);
			((HttpServletResponse) req.getNativeResponse(HttpServletResponse.class)).getOutputStream().print(example);
		} catch (IOException e) {
			// Wrapped so that callers need not handle a checked exception.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Generates the key used to index datasets in the active cache. Always combines
	 * projid and datasetid.
	 * 
	 * @param projid
	 * @param datasetid
	 * @return
	 */
	public static String datasetKey(String projid, String datasetid) {
		// For example, project "p1" and dataset "ds9" give "p1-ds9", the key lookUpDataset uses in
		// DatasetMap.
		return projid + "-" + datasetid;
	}

	public static Boolean wbMode(String projectId) {
		// Requires an exact, case-sensitive match on "wb". A null projectId throws
		// NullPointerException.
		if (projectId.equals("wb"))
			return true;
		else
			return false;
	}

	public static String generateDatasetId(String datasetURI) {
		// Uses URL-safe Base64 with padding and is reversed by extractDatasetId. For example,
		// "a.csv" becomes "YS5jc3Y=". In workbench mode the id therefore carries the file path.
		return new String(Base64.getUrlEncoder().encode(datasetURI.getBytes(StandardCharsets.UTF_8)),
				StandardCharsets.UTF_8);
	}

	public static String extractDatasetId(String datasetId) {
		// Throws IllegalArgumentException when the id is not valid Base64.
		return new String(Base64.getUrlDecoder().decode(datasetId), StandardCharsets.UTF_8);
	}

	/**
	 * Sets the builder's port from the TestPort header, if present.
	 */
	public static void setPort(MultiValueMap<String, String> headers, ServletUriComponentsBuilder builder) {
		try {
			// Only the first TestPort value is used. With no header the port stays unchanged, and
			// a non-numeric value is only logged as a warning.
			List<String> testPorts = headers.get("TestPort");
			if (testPorts != null) {
				int portNum = Integer.parseInt(testPorts.get(0));
				builder.port(portNum);
			}
		} catch (Exception e) {
			LoggerUtil.log.warn("Failed to set datasets test port.");
		}
	}

	/**
	 * Will convert the internal DataSet passed in to an API Dataset object.
	 * 
	 * @param ds
	 * @return
	 */
	public static Dataset dataSetToDataset(DataSet ds, String projectId, String datasetId, String internalResourceId,
			List<String> dbColNames, List<String> dbEncryptedColNames, String dataPath, String classificationId,
			String classificationName) {
		DataSetMetadata metadata = ds.getMetaData();

		List<String> colNames = new ArrayList<>();
		List<String> encryptedColNames = new ArrayList<>();
		String displayPath = null;

		// Workbench mode takes the column names from the file and a fresh copy of its encrypted
		// set, and shows the decoded id as the path. Otherwise the database lists passed in are
		// used as they are.
		if (wbMode(projectId)) {
			colNames = metadata.getColHdrs();
			encryptedColNames.addAll(metadata.getEncryptedColumns());
			displayPath = extractDatasetId(datasetId); // in WB mode, dataset ID stores the file path
		} else {
			colNames = dbColNames;
			encryptedColNames = dbEncryptedColNames;
			displayPath = metadata.getDisplayPath();
		}

		// Null replacement texts become "" here. writeLocalMetadata turns "" back into null, so an
		// API object written back restores the same metadata.
		Dataset resp = new Dataset(projectId, datasetId, internalResourceId, classificationId, classificationName,
				dataPath, displayPath, metadata.getDisplayName(), metadata.getTotalRows(), colNames, encryptedColNames,
				metadata.getColumnHeaderRow(), metadata.getDataStartRow(), metadata.isEmptyStringIsNull(),
				metadata.getNullReplacement() != null ? metadata.getNullReplacement() : "",
				metadata.getEmptyStringReplacement() != null ? metadata.getEmptyStringReplacement() : "",
				metadata.getCurrentRow());

		return resp;
	}

	/**
	 * Returns true only if every listed field matches, and two nulls count as equal. Column lists,
	 * project id and classification name are not compared.
	 */
	public static boolean compareDatasetFields(Dataset a, Dataset b) {
		if (!(Objects.equals(a.getNamesRow(), b.getNamesRow())
				&& Objects.equals(a.getContentStartsOn(), b.getContentStartsOn())
				&& Objects.equals(a.getCurrentRow(), b.getCurrentRow())
				&& Objects.equals(a.getTreatEmptyAsNull(), b.getTreatEmptyAsNull())
				&& StringUtils.equals(a.getTreatTextAsEmpty(), b.getTreatTextAsEmpty())
				&& StringUtils.equals(a.getTreatTextAsNull(), b.getTreatTextAsNull())))
			return false;

		if (!StringUtils.equals(a.getClassificationId(), b.getClassificationId()))
			return false;
		if (!Objects.equals(a.getTotalRows(), b.getTotalRows()))
			return false;
		if (!(StringUtils.equals(a.getDatasetId(), b.getDatasetId())
				&& Objects.equals(a.getInternalResourceId(), b.getInternalResourceId())
				&& StringUtils.equals(a.getDisplayName(), b.getDisplayName())
				&& StringUtils.equals(a.getDisplayPath(), b.getDisplayPath())
				&& StringUtils.equals(a.getDataPath(), b.getDataPath())
				&& StringUtils.equals(a.getUniqId(), b.getUniqId())))
			return false;

		return true;
	}

	/**
	 * Will find the local cached dataset if possible, or create a new one if not
	 * found in the cache. If not found outside workbench mode, throws a dataset not
	 * found exception.
	 * 
	 * @param projectId
	 * @param datasetId
	 * @param sync
	 * @param headers
	 * @param dBDatasetMetadataService
	 * @return Fully initialized dataset object
	 * @throws UnsupportedEncodingException
	 */
	public static synchronized CachedDataset lookUpDataset(String projectId, String datasetId, boolean sync,
			MultiValueMap<String, String> headers, IDBDatasetMetadataService dBDatasetMetadataService)
			throws UnsupportedEncodingException {
		// Syncing runs before the cache read. Both happen while holding the class lock, which
		// lookUpCursor also takes.
		if (sync)
			AssetsUtil.syncDatasetsWithTAM(projectId, headers, dBDatasetMetadataService);
		String key = datasetKey(projectId, datasetId);

		CachedDataset apiDataset = DatasetMap.getInstance().getMap().get(key);

		// Only workbench mode builds a dataset on a cache miss. Any other project must already be
		// in DatasetMap.
		if (apiDataset == null) {
			if (!projectId.equals("wb")) // For datasets team mode, not datasets workbench
				throw new DatasetNotFoundException(projectId, datasetId);
			apiDataset = new CachedDataset(projectId, datasetId, dBDatasetMetadataService); // Everything done in
																							// constructor, so don't
																							// need to save it
			DatasetMap.getInstance().getMap().put(key, apiDataset);
		}
		return apiDataset;
	}

	/**
	 * Will lookup the cursor based on a datasetid and cursorid. It will sync with
	 * the datasets sync list, so if the dataset was updated, the cursor here will
	 * be the updated cursor. It's safe to assume that valid datasetids are used, it
	 * will throw otherwise.
	 * 
	 * @param projid
	 * @param datasetid
	 * @param cursorid
	 * @param headers
	 * @param dBDatasetMetadataService
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static synchronized CachedCursor lookUpCursor(String projid, String datasetid, String cursorid,
			MultiValueMap<String, String> headers, IDBDatasetMetadataService dBDatasetMetadataService)
			throws UnsupportedEncodingException {
		// Cursor lookups always sync first, so the cursor comes from the dataset as it is held
		// after syncing.
		CachedDataset apiDataset = lookUpDataset(projid, datasetid, true, headers, dBDatasetMetadataService);
		CachedCursor apiCursor = apiDataset.activeCursors.get(cursorid);
		if (apiCursor == null)
			throw new CursorNotFoundException(projid, datasetid, cursorid);
		return apiCursor;
	}

	/**
	 * If this method is called, we have already checked that the cursor doesn't
	 * exist. So, create a new cursor for the dataset.
	 * 
	 * @param cursor          the global cursor object
	 * @param apiDataset      the internal relevant dataset information
	 * @param dBDatasetMetadataService
	 * @return
	 * @throws Exception
	 */
	public static CachedCursor createCursor(Cursor cursor, CachedDataset apiDataset, DataSetMetadata mdOverwrite,
			MultiValueMap<String, String> headers, IDBDatasetMetadataService dBDatasetMetadataService)
			throws Exception {
		// All four options are required and are checked before any file is opened. wrap is unboxed
		// only after its null check.
		if (cursor.getShareMode() == null) {
			throw new FieldNotProvidedException("shareMode");
		}
		if (cursor.getFetchMode() == null) {
			throw new FieldNotProvidedException("fetchMode");
		}
		if (cursor.getAccessMode() == null) {
			throw new FieldNotProvidedException("accessMode");
		}
		if (cursor.getWrap() == null) {
			throw new FieldNotProvidedException("wrap");
		}
		boolean wrap = cursor.getWrap();

		// Each switch starts from a default, which stays in effect for any constant the switch
		// does not list.
		DSFetchMode fetchMode = DSFetchMode.SEQUENTIAL;
		switch (cursor.getFetchMode()) {
			case SEQUENTIAL:
				fetchMode = DSFetchMode.SEQUENTIAL;
				break;
			case RANDOM:
				fetchMode = DSFetchMode.RANDOM;
				break;
			case SHUFFLED:
				fetchMode = DSFetchMode.SHUFFLED;
				break;
			case SPECIFIC:
				fetchMode = DSFetchMode.SPECIFIC_ROWS;
				break;
		}
		DSAccessMode accessMode = DSAccessMode.READ;
		switch (cursor.getAccessMode()) {
			case READ:
				accessMode = DSAccessMode.READ;
				break;
			case READWRITE:
				accessMode = DSAccessMode.READWRITE;
				break;
			case OVERWRITE:
				accessMode = DSAccessMode.OVERWRITE;
				break;
			case DELETE:
				accessMode = DSAccessMode.DELETE;
				break;
		}
		DSOpenMode openMode = DSOpenMode.SHARED;
		switch (cursor.getShareMode()) {
			// The API's RESERVED share mode corresponds to the library's PRIVATE open mode.
			case RESERVED:
				openMode = DSOpenMode.PRIVATE;
				break;
			case SHARED:
				openMode = DSOpenMode.SHARED;
				break;
			case SHARED_ALL:
				openMode = DSOpenMode.SHARED_ALL;
				break;
		}

		DataSet ds = getDataSet(apiDataset.getProjectId(), apiDataset.getDatasetId(), apiDataset.getLocalPath(headers),
				headers, dBDatasetMetadataService);
		CursorOptions cursorOptions = new CursorOptions(openMode, accessMode, fetchMode, wrap, false, "");

		if (mdOverwrite != null) {
			cursorOptions.setMetadata(mdOverwrite);
		}
		IDataSetCursor dsc = ds.getCursor(cursorOptions);

		return new CachedCursor(cursor, dsc);
	}

	/**
	 * will pick the last updated pointfrom the client and server and check if they
	 * are within synced
	 * 
	 * return true if synced to pass check to continue get operation else throw
	 * DataVersionMismatchException
	 * 
	 * **/
	public static boolean verifyClientAndServerDataIsSynced(String clientRetrieval, OffsetDateTime serverUpdated) {
		// The client copy counts as current only if its retrieval time is strictly after the
		// server update, so equal times are a mismatch. A null time means a first retrieval and
		// passes. This never returns false: a mismatch is logged and thrown, and a malformed
		// string makes OffsetDateTime.parse throw.
		String opID = "verifyClientAndServerDataIsSynced";
		OffsetDateTime clientLastRetrievalTime = null;
		if (clientRetrieval != null) {
			clientLastRetrievalTime = OffsetDateTime.parse(clientRetrieval);
			if (clientLastRetrievalTime.isAfter(serverUpdated)) {
				return true;
			} else {
				DataVersionMismatchException err = new DataVersionMismatchException(clientRetrieval,
						serverUpdated.toString());

				LoggerUtil.logError(err, opID);

				throw err;
			}
		} else {
			// first Retrieval
			return true;
		}
	}

	/**
	 * Will return the dataset marked by the filepath if using WB, or return the
	 * dataset if using the datasets service.
	 * 
	 * @param projectId The id of the project
	 * @param filePath  url for dataset adcording to the project NOTE: Only used in
	 *                  WORKBENCH MODE
	 * @param headers
	 * @param dBDatasetMetadataService
	 * @return
	 * @throws Exception
	 */
	public static DataSet getDataSet(String projectId, String datasetId, String filePath,
			MultiValueMap<String, String> headers, IDBDatasetMetadataService dBDatasetMetadataService) throws Exception {
		// Outside workbench mode, the file's own metadata is overwritten with the database copy
		// and persisted before the dataset is used.
		DataSet ds = DataSetFactory.getDataSet(filePath);
		if (!wbMode(projectId)) {
			Dataset serverMetadata = getCachedMetadata(projectId, datasetId, dBDatasetMetadataService);
			if (serverMetadata != null) {
				ds = writeLocalMetadata(ds, serverMetadata);
			}
		}

		return ds;
	}

	public static Dataset getCachedMetadata(String projectId, String datasetId,
			IDBDatasetMetadataService dBDatasetMetadataService) throws DatasetNotFoundException {
		Dataset cachedMD = null;
		// The ACTIVE cache takes precedence over ORIGINAL. When neither holds the id, this throws
		// rather than returning null.
		Optional<Dataset> serverDataset = dBDatasetMetadataService.findByDatasetId(datasetId,
				DatasetsConstants.Cache.ACTIVE);
		if (serverDataset.isPresent()) {
			LoggerUtil.log.debug("Pulling dataset metadata from ACTIVE cache.");
			cachedMD = serverDataset.get();
		} else {
			LoggerUtil.log.debug("Pulling dataset metadata from ORIG cache.");
			serverDataset = dBDatasetMetadataService.findByDatasetId(datasetId, DatasetsConstants.Cache.ORIGINAL);
			if (serverDataset.isPresent()) {
				cachedMD = serverDataset.get();
			} else {
				LoggerUtil.log.warn("Dataset [{}] not found in database.", datasetId);
				throw new DatasetNotFoundException(projectId, datasetId);
			}
		}

		// Init metadata to ensure we are returning the global metadata object (not
		// db-mapped version)
		cachedMD = new Dataset(cachedMD.getProjectId(), cachedMD.getDatasetId(), cachedMD.getInternalResourceId(),
				cachedMD.getClassificationId(), cachedMD.getClassificationName(), cachedMD.getDataPath(),
				cachedMD.getDisplayPath(), cachedMD.getDisplayName(), cachedMD.getTotalRows(),
				cachedMD.getColumnNames(), cachedMD.getEncryptedColumns(), cachedMD.getNamesRow(),
				cachedMD.getContentStartsOn(), cachedMD.getTreatEmptyAsNull(), cachedMD.getTreatTextAsNull(),
				cachedMD.getTreatTextAsEmpty(), cachedMD.getCurrentRow(), cachedMD.getUniqId());
		return cachedMD;
	}

	/**
	 * Retrieves a dataset and returns the metadata (without column metadata). Works
	 * in WORKBENCH mode and DATASETS mode. This is the global data set.
	 * 
	 * @param projectId The id of the project
	 * @param datasetId The id of the dataset
	 * @param filePath  url for dataset according to the project NOTE: Only used in
	 *                  WORKBENCH MODE
	 * @param headers
	 * @param dBDatasetMetadataService
	 * @return
	 * @throws Exception
	 */
	public static Dataset getGlobalMetadata(String projectId, String datasetId, String filePath,
			MultiValueMap<String, String> headers, IDBDatasetMetadataService dBDatasetMetadataService) throws Exception {

		DataSet ds = getDataSet(projectId, datasetId, filePath, headers, dBDatasetMetadataService);

		String dataPath = null;
		String classId = null;
		String className = null;
		String internalResourceId = null;
		List<String> dbColNames = new ArrayList<>();
		List<String> dbEncryptedColNames = new ArrayList<>();
		if (!wbMode(projectId)) {
			Dataset dbMetadata = getCachedMetadata(projectId, datasetId, dBDatasetMetadataService);
			dataPath = dbMetadata.getDataPath();
			internalResourceId = dbMetadata.getInternalResourceId();
			dbColNames = dbMetadata.getColumnNames();
			dbEncryptedColNames = dbMetadata.getEncryptedColumns();
			classId = dbMetadata.getClassificationId();
			// The classification name is looked up only when the dataset has a classification id.
			if (classId != null)
				className = SecretsUtil.getClassificationName(projectId, classId, headers);
		} else {
			// In workbench mode the file path also serves as the data path.
			dataPath = filePath;
		}

		Dataset retVal = dataSetToDataset(ds, projectId, datasetId, internalResourceId, dbColNames, dbEncryptedColNames,
				dataPath, classId, className);

		return retVal;
	}

	/**
	 * Takes in the new dataset metadata object, writes it to the local dataset and
	 * saves it ONLY to the ACTIVE cache.
	 * 
	 * @param headers
	 * @param dBDatasetMetadataService
	 * @param newMetadata
	 * @param oldClassificationId
	 * @param newClassificationPassword
	 * @param filePath
	 * @throws Exception
	 */
	public static void setGlobalMetadata(MultiValueMap<String, String> headers,
			IDBDatasetMetadataService dBDatasetMetadataService, Dataset newMetadata, String oldClassificationId,
			String newClassificationPassword, String filePath) throws Exception {

		DataSet oldDataSet = getDataSet(newMetadata.getProjectId(), newMetadata.getDatasetId(), filePath, headers,
				dBDatasetMetadataService);

		// The secret is written with the metadata as it stood before this update, ahead of any
		// local change. If this throws, the file is not rewritten.
		if (!wbMode(newMetadata.getProjectId()) && newMetadata.getClassificationId() != null) {
			SecretsUtil.writeSecret(headers, newMetadata.getProjectId(), newMetadata.getDatasetId(), oldClassificationId,
					newMetadata.getClassificationId(), newClassificationPassword, oldDataSet.getMetaData());
		}

		DataSet newDataSet = writeLocalMetadata(oldDataSet, newMetadata);

		String classId = null;

		// Write back to the database (updated cache)
		if (!wbMode(newMetadata.getProjectId())) {
			// Set up class id in cached metadata
			if (newMetadata.getClassificationId() != null && !newMetadata.getClassificationId().equals(""))
				classId = newMetadata.getClassificationId();

			// Rebuilt from the rewritten dataset and saved to ACTIVE only, so ORIGINAL keeps the
			// earlier values. The classification name is stored as null.
			Dataset recalculatedMetadata = dataSetToDataset(newDataSet, newMetadata.getProjectId(),
					newMetadata.getDatasetId(), newMetadata.getInternalResourceId(), newMetadata.getColumnNames(),
					newMetadata.getEncryptedColumns(), newMetadata.getDataPath(), classId, null);
			dBDatasetMetadataService.save(recalculatedMetadata, DatasetsConstants.Cache.ACTIVE);
		}
	}

	/**
	 * Changes the metadata of ds in place, persists it, and returns the same object.
	 */
	private static DataSet writeLocalMetadata(DataSet ds, Dataset newMetadata) {
		DataSetMetadata metadata = ds.getMetaData();

		metadata.setColHdrs(newMetadata.getColumnNames());
		// Copying into a HashSet collapses duplicate names and drops their order. A null list
		// throws NullPointerException.
		metadata.setEncryptedColumns(new HashSet<String>(newMetadata.getEncryptedColumns()));

		metadata.setDisplayName(newMetadata.getDisplayName());
		metadata.setDisplayPath(newMetadata.getDisplayPath());
		metadata.setTotalRows(newMetadata.getTotalRows());
		metadata.setColumnHeaderRow(newMetadata.getNamesRow());
		metadata.setDataStartRow(newMetadata.getContentStartsOn());
		// Handle possible null values
		if (newMetadata.getTreatEmptyAsNull() != null)
			metadata.setEmptyStringIsNull(newMetadata.getTreatEmptyAsNull());
		else
			metadata.setEmptyStringIsNull(false);
		// A null field leaves the current value untouched, while "" clears it to null. The
		// empty-string replacement and the unique id below follow the same rule.
		if (newMetadata.getTreatTextAsNull() != null) {
			if (newMetadata.getTreatTextAsNull().equals(""))
				metadata.setNullReplacement(null);
			else
				metadata.setNullReplacement(newMetadata.getTreatTextAsNull());
		}
		if (newMetadata.getTreatTextAsEmpty() != null) {
			if (newMetadata.getTreatTextAsEmpty().equals(""))
				metadata.setEmptyStringReplacement(null);
			else
				metadata.setEmptyStringReplacement(newMetadata.getTreatTextAsEmpty());
		}

		if (newMetadata.getUniqId() != null) {
			if (newMetadata.getUniqId().equals("")) {
				metadata.setId(null);
			} else {
				metadata.setId(newMetadata.getUniqId());
			}
		}

		metadata.setCurrentRow(newMetadata.getCurrentRow());
		metadata.persistMetaData();
		ds.refreshMetaData();

		return ds;
	}
}
