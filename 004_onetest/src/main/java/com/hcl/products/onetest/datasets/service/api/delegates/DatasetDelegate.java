/*
 * Serves dataset requests: it uploads, downloads and deletes dataset files, lists datasets, and
 * reads or edits their stored metadata. For project "wb", the file path comes from
 * DatasetsUtil.extractDatasetId. For other projects, the file is confined to the JVM temp
 * directory by resolveInTempDir. Metadata operations first resolve a CachedDataset with
 * DatasetsUtil.lookUpDataset, then read or write through DatasetsUtil and the injected persistence
 * service. The synchronized methods share this instance's monitor, and a scheduled task prunes
 * expired cursors in the shared DatasetMap singleton.
 */
package com.hcl.products.onetest.datasets.service.api.delegates;

import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.model.DatasetEditableFields;
import com.hcl.products.onetest.datasets.model.DatasetList;
import com.hcl.products.onetest.datasets.service.api.CachedCursor;
import com.hcl.products.onetest.datasets.service.api.CachedDataset;
import com.hcl.products.onetest.datasets.service.api.DatasetMap;
import com.hcl.products.onetest.datasets.service.api.errors.DatasetAlreadyExistsException;
import com.hcl.products.onetest.datasets.service.api.errors.DatasetNotFoundException;
import com.hcl.products.onetest.datasets.service.api.errors.DatasetsApiProblem;
import com.hcl.products.onetest.datasets.service.api.errors.FieldLockedException;
import com.hcl.products.onetest.datasets.service.api.errors.FieldNotProvidedException;
import com.hcl.products.onetest.datasets.service.api.errors.InternalServerErrorException;
import com.hcl.products.onetest.datasets.service.api.util.AssetsUtil;
import com.hcl.products.onetest.datasets.service.api.util.DatasetsConstants;
import com.hcl.products.onetest.datasets.service.api.util.DatasetsUtil;
import com.hcl.products.onetest.datasets.service.api.util.LoggerUtil;
import com.hcl.products.onetest.datasets.service.persistence.IDBDatasetMetadataService;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.InputStreamResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.util.MultiValueMap;
import org.springframework.web.multipart.MultipartFile;

@Service
public class DatasetDelegate {

	/**
	 * Injected by Spring and passed into every lookup, search and metadata read or write, so all
	 * of them use the same store.
	 */
	@Autowired
	private IDBDatasetMetadataService dBDatasetMetadataService;

	/**
	 * Unlike postDatasetFile, no extension is appended, so a file stored as "sales" plus "csv"
	 * must be deleted with datasetid "sales.csv".
	 */
	public ResponseEntity<Void> deleteDatasetFile(String projid, String datasetid) {

		String opID = "deleteDatasetFile";

		try {

			String filePath;

			if (projid.equals("wb")) {
				filePath = DatasetsUtil.extractDatasetId(datasetid);
			} else {
				filePath = resolveInTempDir(datasetid);
			}

			File destinationFile = new File(Paths.get(filePath).toString());

			if (!destinationFile.exists()) {
				throw new DatasetNotFoundException(projid, datasetid);
			}

			// File.delete reports failure only through its false return, so it is turned into an
			// exception here and surfaces as InternalServerErrorException.
			if (!destinationFile.delete()) {
				throw new Exception("Failed to delete dataset file.");
			}

		} catch (DatasetsApiProblem apiError) {
			LoggerUtil.logError(apiError, opID, projid, datasetid);
			throw apiError;
		} catch (Exception e) {
			// Every other failure, including the IllegalArgumentException from resolveInTempDir or
			// a null projid, is wrapped with its message kept.
			LoggerUtil.logError(e, opID, projid, datasetid);
			throw new InternalServerErrorException(e.getMessage());
		}

		return new ResponseEntity<>(HttpStatus.OK);
	}

	public ResponseEntity<Resource> getDatasetFile(MultiValueMap<String, String> headers, String projectId,
			String datasetId) {

		String opID = "getDatasetFile";

		try {

			// The download name in Content-Disposition is the dataset id, not the local file's
			// name, and the content type is always text/csv.
			String fileName = datasetId;

			CachedDataset dataset = DatasetsUtil.lookUpDataset(projectId, datasetId, true, headers,
					dBDatasetMetadataService);

			File file = new File(Paths.get(dataset.getLocalPath(headers)).toString());

			// The stream opened here is handed to Spring inside the resource and is read only when
			// the response body is written after return.
			InputStreamResource resource = new InputStreamResource(new FileInputStream(file));

			ResponseEntity<Resource> resp = ResponseEntity.ok()
					.header(HttpHeaders.CONTENT_DISPOSITION, "attachment;filename=\"" + fileName + "\"")
					.contentType(MediaType.parseMediaType("text/csv")).body((Resource) resource);

			return resp;

		} catch (DatasetsApiProblem apiError) {
			LoggerUtil.logError(apiError, opID, projectId, datasetId);
			throw apiError;
		} catch (Exception e) {
			LoggerUtil.logError(e, opID, projectId, datasetId);
			throw new InternalServerErrorException(e.getMessage());
		}

	}

	@SuppressWarnings("java:S2886")
	public synchronized ResponseEntity<DatasetList> getDatasetList(MultiValueMap<String, String> headers,
			String projectId, List<String> columnNames, String classificationId) {

		String opID = "getDatasetList";

		try {

			// Project "wb" has no listing and gets 501 NOT_IMPLEMENTED without touching the store.
			if (projectId.equals("wb")) {
				return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
			}

			// Runs before the search, so the results reflect whatever the sync has just written to
			// the store.
			AssetsUtil.syncDatasetsWithTAM(projectId, headers, dBDatasetMetadataService);

			List<Dataset> resultList = new ArrayList<>();
			List<Dataset> searchResults = dBDatasetMetadataService
					.searchByColumnNames(projectId, DatasetsConstants.Cache.ORIGINAL, columnNames);

			CachedDataset rad;
			Dataset dataset = null;

			for (Dataset match : searchResults) {

				// Each match has its own try, so a dataset that fails to load is logged as a
				// warning and skipped rather than failing the whole list.
				try {

					rad = DatasetsUtil.lookUpDataset(projectId, match.getDatasetId(), false, headers,
							dBDatasetMetadataService);

					dataset = DatasetsUtil.getGlobalMetadata(rad.getProjectId(), rad.getDatasetId(),
							rad.getLocalPath(headers), headers, dBDatasetMetadataService);

					// A null classificationId means no filter. StringUtils.equals also treats a
					// dataset with no classification as a non-match, so with filter "c1" a null
					// classification is skipped.
					if (classificationId != null
							&& !StringUtils.equals(dataset.getClassificationId(), classificationId)) {
						continue;
					}

					resultList.add(dataset);

				} catch (Exception e) {
					LoggerUtil.log.warn("Failed to add dataset to list: {}", e);
				}

			}

			// An empty result is still answered with 200 and an empty DatasetList; it is only
			// logged at debug level.
			if (resultList.isEmpty()) {
				LoggerUtil.log.debug("Unable to find any datasets matching the search criteria.");
			}

			return ResponseEntity.status(HttpStatus.OK).body(new DatasetList(resultList));

		} catch (Exception e) {
			LoggerUtil.logError(e, opID, projectId);
			throw new InternalServerErrorException(e.getMessage());
		}
	}

	@SuppressWarnings("java:S2886")
	public synchronized ResponseEntity<Dataset> getGlobalMetadata(MultiValueMap<String, String> headers, String projid,
			String datasetid) {

		String opID = "getGlobalMetadata";

		try {

			CachedDataset rad = DatasetsUtil.lookUpDataset(projid, datasetid, true, headers, dBDatasetMetadataService);

			Dataset resp = DatasetsUtil.getGlobalMetadata(rad.getProjectId(), rad.getDatasetId(), rad.getLocalPath(headers),
					headers, dBDatasetMetadataService);

			return ResponseEntity.status(HttpStatus.OK).body(resp);

		} catch (DatasetsApiProblem apiError) {
			LoggerUtil.logError(apiError, opID, projid, datasetid);
			throw apiError;
		} catch (Exception e) {
			LoggerUtil.logError(e, opID, projid, datasetid);
			throw new InternalServerErrorException(e.getMessage());
		}

	}

	@SuppressWarnings("java:S2886")
	public synchronized ResponseEntity<Dataset> modifyGlobalMetadata(MultiValueMap<String, String> headers,
			String projectId, String datasetId, DatasetEditableFields datasetEditableFields) {

		String opID = "modifyGlobalMetadata";

		try {

			// Every edit starts from the stored metadata, and each request field left null keeps
			// its current value.
			CachedDataset rad = DatasetsUtil.lookUpDataset(projectId, datasetId, true, headers,
					dBDatasetMetadataService);
			Dataset metadata = DatasetsUtil.getGlobalMetadata(rad.getProjectId(), rad.getDatasetId(),
					rad.getLocalPath(headers), headers, dBDatasetMetadataService);
			String oldClassificationId = metadata.getClassificationId();

			// Catch edge cases where the user is trying to modify the namesRow
			// or contentStartsOn fields on an encrypted dataset

			int namesRow = metadata.getNamesRow();
			if (datasetEditableFields.getNamesRow() != null) {

				// Once any column is encrypted, namesRow may only be resent unchanged. For
				// example, current 1 and request 1 passes, but request 2 throws
				// FieldLockedException.
				if (!metadata.getEncryptedColumns().isEmpty()
						&& !datasetEditableFields.getNamesRow().equals(metadata.getNamesRow())) {
					throw new FieldLockedException("namesRow");
				}

				namesRow = datasetEditableFields.getNamesRow();
			}

			int contentStartsOn = metadata.getContentStartsOn();
			if (datasetEditableFields.getContentStartsOn() != null) {

				// Applies the same lock as namesRow, so contentStartsOn can change only while no
				// column is encrypted.
				if (!metadata.getEncryptedColumns().isEmpty()
						&& !datasetEditableFields.getContentStartsOn().equals(metadata.getContentStartsOn())) {
					throw new FieldLockedException("contentStartsOn");
				}

				contentStartsOn = datasetEditableFields.getContentStartsOn();
			}

			Boolean treatEmptyAsNull = metadata.getTreatEmptyAsNull();
			if (datasetEditableFields.getTreatEmptyAsNull() != null) {
				treatEmptyAsNull = datasetEditableFields.getTreatEmptyAsNull();
			}

			String treatTextAsNull = metadata.getTreatTextAsNull();
			if (datasetEditableFields.getTreatTextAsNull() != null) {
				// An empty string clears the setting to null, whereas a null field leaves it
				// unchanged; treatTextAsEmpty below follows the same rule.
				if (datasetEditableFields.getTreatTextAsNull().equals("")) {
					treatTextAsNull = null;
				} else {
					treatTextAsNull = datasetEditableFields.getTreatTextAsNull();
				}
			}

			String treatTextAsEmpty = metadata.getTreatTextAsEmpty();
			if (datasetEditableFields.getTreatTextAsEmpty() != null) {
				if (datasetEditableFields.getTreatTextAsEmpty().equals("")) {
					treatTextAsEmpty = null;
				} else {
					treatTextAsEmpty = datasetEditableFields.getTreatTextAsEmpty();
				}
			}

			int currentRow = metadata.getCurrentRow();
			if (datasetEditableFields.getCurrentRow() != null) {
				currentRow = datasetEditableFields.getCurrentRow();
			}

			String classificationId = metadata.getClassificationId();
			if (datasetEditableFields.getClassificationId() != null) {
				classificationId = datasetEditableFields.getClassificationId();
			}

			// This check uses the request's classificationId, not the merged one, so a password
			// sent without an explicit id is rejected even if the dataset already has one. Nothing
			// has been saved at this point.
			if (datasetEditableFields.getClassificationPassword() != null
					&& datasetEditableFields.getClassificationId() == null) {
				throw new FieldNotProvidedException("classificationId");
			}

			// Identity, paths, row count, column names and encrypted columns are copied unchanged,
			// and only the merged editable values differ. The argument order must match the
			// Dataset constructor.
			Dataset appliedMetadata = new Dataset(metadata.getProjectId(), metadata.getDatasetId(),
					metadata.getInternalResourceId(), classificationId, metadata.getClassificationName(),
					metadata.getDataPath(), metadata.getDisplayPath(), metadata.getDisplayName(),
					metadata.getTotalRows(), metadata.getColumnNames(), metadata.getEncryptedColumns(), namesRow,
					contentStartsOn, treatEmptyAsNull, treatTextAsNull, treatTextAsEmpty, currentRow);

			// Receives the previous classification id and the supplied password alongside the new
			// record, plus the local file path.
			DatasetsUtil.setGlobalMetadata(headers, dBDatasetMetadataService, appliedMetadata, oldClassificationId,
					datasetEditableFields.getClassificationPassword(), rad.getLocalPath(headers));

			// The response is read back from the store rather than echoing appliedMetadata, so it
			// shows what setGlobalMetadata actually persisted.
			return ResponseEntity.status(HttpStatus.OK).body(DatasetsUtil.getGlobalMetadata(rad.getProjectId(),
					rad.getDatasetId(), rad.getLocalPath(headers), headers, dBDatasetMetadataService));

		} catch (DatasetsApiProblem apiError) {
			LoggerUtil.logError(apiError, opID, projectId, datasetId);
			throw apiError;
		} catch (Exception e) {
			LoggerUtil.logError(e, opID, projectId, datasetId);
			throw new InternalServerErrorException(e.getMessage());
		}

	}

	public ResponseEntity<Void> postDatasetFile(String projid, String datasetid, String fileType,
			MultipartFile file) {

		String opID = "postDatasetFile";

		try {

			String filePath;

			if (projid.equals("wb")) {
				filePath = DatasetsUtil.extractDatasetId(datasetid);
			} else {
				// Builds the temp file name from id and type, so datasetid "sales" with fileType
				// "csv" becomes <tmpdir>/sales.csv.
				filePath = resolveInTempDir(datasetid + "." + fileType);
			}

			File destinationFile = new File(Paths.get(filePath).toString());

			// Existing files are never overwritten; a second upload of the same name raises
			// DatasetAlreadyExistsException.
			if (destinationFile.exists()) {
				throw new DatasetAlreadyExistsException(projid, datasetid);
			}

			file.transferTo(destinationFile);

		} catch (DatasetsApiProblem apiError) {
			LoggerUtil.logError(apiError, opID, projid, datasetid);
			throw apiError;
		} catch (Exception e) {
			LoggerUtil.logError(e, opID, projid, datasetid);
			throw new InternalServerErrorException(e.getMessage());
		}

		return new ResponseEntity<>(HttpStatus.OK);
	}

	private static String resolveInTempDir(String fileName) {
		// Both paths are normalized so that "." and ".." segments are collapsed before the
		// containment check.
		Path base = Paths.get(System.getProperty("java.io.tmpdir")).toAbsolutePath().normalize();
		Path resolved = base.resolve(fileName).normalize();
		// startsWith compares whole path components, so "../x" or an absolute "/etc/x" lands
		// outside base and is rejected. A sibling like "/tmpfoo" is not inside "/tmp", and "."
		// resolves to base itself, which is also rejected.
		if (!resolved.startsWith(base) || resolved.equals(base)) {
			throw new IllegalArgumentException("Invalid dataset file name.");
		}
		return resolved.toString();
	}

	/**
	 * Checks all active cursors in memory and closes and discards any that have
	 * expired; datasets without active cursors get their temp files cleaned.
	 */

	@Scheduled(fixedRate = 6000 * 10)
	public void cleanExpiredCursors() {

		// Runs every 60000 ms (6000 * 10) and walks the shared DatasetMap entries directly through
		// iterators.
		Iterator<Map.Entry<String, CachedDataset>> datasetIterator = DatasetMap.getInstance()
				.getMap().entrySet().iterator();

		while (datasetIterator.hasNext()) {

			Map.Entry<String, CachedDataset> datasetEntry = datasetIterator.next();

			LoggerUtil.log.trace("Checking dataset [{}] for expired cursors.", datasetEntry.getKey());

			// A dataset with cursors gets only its expired cursors removed in this pass. For
			// example, a dataset whose single cursor has expired loses it now, and its temp files
			// are cleaned on the next run, when the cursor map is empty.
			if (!datasetEntry.getValue().activeCursors.isEmpty()) {

				Iterator<Map.Entry<String, CachedCursor>> cursorIterator = datasetEntry.getValue().activeCursors
						.entrySet().iterator();

				while (cursorIterator.hasNext()) {

					Map.Entry<String, CachedCursor> cursorEntry = cursorIterator.next();
					LoggerUtil.log.trace("Checking cursor [{}].", cursorEntry.getKey());

					if (cursorEntry.getValue().isExpired()) {

						LoggerUtil.log.debug("Dataset cursor [{}] expired and has been discarded.", cursorEntry.getKey());

						// The cursor is closed while the entry still holds it, because after
						// removal nothing here keeps a reference to close it.
						cursorEntry.getValue().getCursor().close();
						// Removing through the iterator avoids the ConcurrentModificationException
						// that a direct map removal during iteration can raise.
						cursorIterator.remove();

					}

				}

			} else {

				// Called on every run for each dataset without cursors, and the dataset entry
				// itself stays in the map.
				datasetEntry.getValue().cleanTempFiles();

			}

		}

	}

}
