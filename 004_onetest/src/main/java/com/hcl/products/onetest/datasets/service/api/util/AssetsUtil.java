/*
 * Synchronises a project's dataset metadata with the TAM asset listing and fetches dataset file
 * contents from TAM. syncDatasetsWithTAM sends TAM the last-modified time it stored for the
 * project, converts each metadata entry with constructDatasetFromTAM, and saves it as the ORIGINAL
 * copy. It refreshes any existing ACTIVE copy through mergeDatapathFromTAM or mergeDatasetFromTAM,
 * registers the dataset in the shared DatasetMap, and finally deletes stored datasets that TAM no
 * longer lists. obtainFileFromTAM returns one file's bytes from either its binary or its text
 * content. Both TAM-calling methods are static synchronized, so they share one class-level lock
 * and never run at the same time.
 */
package com.hcl.products.onetest.datasets.service.api.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.service.api.CachedCursor;
import com.hcl.products.onetest.datasets.service.api.CachedDataset;
import com.hcl.products.onetest.datasets.service.api.DatasetMap;
import com.hcl.products.onetest.datasets.service.api.MicroClient;
import com.hcl.products.onetest.datasets.service.api.errors.DatabaseException;
import com.hcl.products.onetest.datasets.service.api.errors.DatasetsApiProblem;
import com.hcl.products.onetest.datasets.service.api.errors.InternalServerErrorException;
import com.hcl.products.onetest.datasets.service.api.errors.TestAssetsException;
import com.hcl.products.onetest.datasets.service.persistence.IDBDatasetMetadataService;
import com.hcl.products.onetest.testassets.service.dto.FileContentPojo;
import com.hcl.products.onetest.testassets.service.dto.FileListPojo;
import com.hcl.products.onetest.testassets.service.dto.FilesListPojo;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

public class AssetsUtil {

	/**
	 * When true, the stored last-modified time is ignored and 0 is sent instead.
	 */
	@Value("${datasets.always-sync}")
	private static boolean alwaysSync;

	/**
	 * Throwing here blocks instantiation even through reflection; all members are static.
	 */
	private AssetsUtil() {
		throw new IllegalStateException("Tried to instantiate utility class.");
	}

	/**
	 * Holds TAM's Last-Modified header value per project id. It is read at the start of the next
	 * sync for that project and replaced after every 200 reply; a 304 reply leaves it unchanged.
	 */
	private static ConcurrentHashMap<String, Long> tamLastModified = new ConcurrentHashMap<String, Long>();
	
	/**
	 * Update Datasets Map with available datasets in TAM
	 * 
	 * @param projid                   project whose datasets are synced
	 * @param headers                  http headers to be passed to tam client
	 * @param dBDatasetMetadataService
	 */
	public static synchronized void syncDatasetsWithTAM(String projid, MultiValueMap<String, String> headers,
			IDBDatasetMetadataService dBDatasetMetadataService) {

		// Passed to LoggerUtil.logError so failures are tagged with this operation.
		final String opID = "syncDatasets";

		try {

			// Project "wb" is never synced: the method returns before any database or TAM access.
			if (projid.equals("wb")) {
				return;
			}

			// current datasets
			List<Dataset> dropList = dBDatasetMetadataService.searchByProjectId(projid,DatasetsConstants.Cache.ORIGINAL);

			// Stays 0 when the project has no stored time or alwaysSync is set; otherwise the last
			// value stored from TAM is passed to MicroClient.
			long tamLM = 0L;
			LoggerUtil.log.debug("Always sync: {}", alwaysSync);
			if (tamLastModified.containsKey(projid) && !alwaysSync) {
				tamLM = tamLastModified.get(projid);
			}
			MicroClient client = new MicroClient(new RestTemplate(), headers, tamLM, null);
			ServletUriComponentsBuilder builder = ServletUriComponentsBuilder.fromCurrentRequestUri();
			// The builder keeps the current request's scheme and host and swaps in the TAM
			// asset-listing path for this project.
			builder.replacePath("/rest/projects/" + projid + "/assets/?assettype=DATASET");
			DatasetsUtil.setPort(headers, builder);
			String url = builder.build().toUriString();

			LoggerUtil.log.debug("Making populate call to: {}", url);

			// accept OK and NOT_MODIFIED
			MicroClient.StatusValidation acceptableCodes = code -> code == 200
					|| code == 304;

			// Make Tam Call
			ResponseEntity<String> tamResponse = null;
			try {
				// Any client failure, including a status other than 200 or 304, is rethrown as
				// InternalServerErrorException.
				tamResponse = client.execute(url, acceptableCodes, String.class);
			} catch (Exception e) {
				throw new InternalServerErrorException(
						"Unable to obtain metadata from the Test Assets service. Error: " + e.getMessage());
			}

			// On 304 the method returns without touching either cache, the drop list or
			// tamLastModified.
			if (tamResponse.getStatusCode().equals(HttpStatus.NOT_MODIFIED)) {
				LoggerUtil.log.debug("TAM reports no updates since last sync: {}", tamLM);

				return;
			}

			// read last-modified time from response, store for use in future calls to TAM
			tamLastModified.put(projid, tamResponse.getHeaders().getLastModified());

			// Map response to dataset POJO
			String responseJSON = tamResponse.getBody();
			// The new last-modified time was stored above, before the body is parsed, so it stays
			// stored even if the mapping below throws.
			LoggerUtil.log.debug("Response from TAM: {}", responseJSON);
			ObjectMapper mapper = new ObjectMapper();
			FilesListPojo datasetFilesList = mapper.readValue(responseJSON, FilesListPojo.class);

			for (FileListPojo datasetFile : datasetFilesList.getFilesList()) {
				
				// One file entry can carry several metadata maps; each map becomes its own
				// dataset.
				List<Map<String, Object>> listOfMaps = (List<Map<String, Object>>) datasetFile
						.getAssetMetadataInfo();
				if (null != listOfMaps) {

					for (Map<String, Object> map : listOfMaps) {
						Dataset dataset = null;
						try {
							dataset = constructDatasetFromTAM(datasetFile, projid, map);
						} catch (Exception e) {
							// A map that fails to convert is skipped and the remaining maps of
							// this file are still processed.
							LoggerUtil.log.warn("Unable to construct dataset from TAM metadata. {}", e.getMessage());
							continue;
						}

						// should never happen
						if (null == dataset) {
							break;
						}

						// An ACTIVE copy is only refreshed when one already exists; otherwise only
						// the ORIGINAL copy is written below.
						Optional<Dataset> serverDataset = dBDatasetMetadataService.findByDatasetId(dataset.getDatasetId(), DatasetsConstants.Cache.ACTIVE);
						if (serverDataset.isPresent()) { // if active exists then original exists as well
							// compares 'original' dataset with newly obtained dataset
							Optional<Dataset> origDataset = dBDatasetMetadataService.findByDatasetId(dataset.getDatasetId(), DatasetsConstants.Cache.ORIGINAL);
							if (origDataset.isEmpty()) {
								// Throwing here ends the whole sync: datasets already saved stay
								// saved, and nothing from the drop list is deleted.
								throw new DatabaseException(projid, dataset.getDatasetId(), DatasetsConstants.Cache.ORIGINAL,"Something went wrong. Dataset exists in Active cache but no record in Original cache was found.");
							}
								
							// This compares against the ORIGINAL copy from the previous sync,
							// because the new ORIGINAL copy is saved only after this block. If the
							// fields match, only the data path is copied into ACTIVE; otherwise
							// TAM's values replace it but classification and current row are kept.
							if (DatasetsUtil.compareDatasetFields(origDataset.get(), dataset)) {
								// update to active cache dataset data path
								Dataset mergedDataset = mergeDatapathFromTAM(dataset, serverDataset.get());
								dBDatasetMetadataService.save(mergedDataset, DatasetsConstants.Cache.ACTIVE);
								LoggerUtil.log.debug("Dataset <{}> is already up-to-date.", dataset.getDatasetId());
							} else {
								// update to active cache dataset
								Dataset mergedDataset = mergeDatasetFromTAM(dataset, serverDataset.get());
								dBDatasetMetadataService.save(mergedDataset, DatasetsConstants.Cache.ACTIVE);
								LoggerUtil.log.debug("Obtained updates for dataset <{}>.", dataset.getDatasetId());
							}
						}

						// update to original cache dataset
						dBDatasetMetadataService.save(dataset, DatasetsConstants.Cache.ORIGINAL);
						
						// tick dataset off drop list
						Iterator<Dataset> it = dropList.iterator();
						// dropList began as every ORIGINAL dataset of the project. Removing each
						// id TAM still lists leaves only datasets that TAM no longer reports.
						while(it.hasNext()) {
							Dataset ds = it.next();
							if (ds.getDatasetId().equals(dataset.getDatasetId())) {
								it.remove();
							}
						}

						// add to Mapped Datasets if newly synched
						String key =  DatasetsUtil.datasetKey(projid, dataset.getDatasetId());
						// The key combines the project id and dataset id. A dataset seen for the
						// first time gets a new CachedDataset; an already-mapped one has its view
						// cursors closed instead.
						if (!DatasetMap.getInstance().getMap().containsKey(key)) {
							DatasetMap.getInstance().getMap().put(key, 
									new CachedDataset(projid, dataset.getDatasetId(), dBDatasetMetadataService));
							LoggerUtil.log.debug("Mapped dataset: {}", dataset.getDisplayName());
						} else {
							// if dataset is already in memory, close the localfile
							CachedDataset cachedDataset = (CachedDataset) (DatasetMap.getInstance().getMap()
									.get(key));

							if (!cachedDataset.activeCursors.isEmpty()) {
								Iterator<Map.Entry<String, CachedCursor>> cursorIterator = cachedDataset.activeCursors
										.entrySet().iterator();

								while (cursorIterator.hasNext()) {
									Map.Entry<String, CachedCursor> cursorEntry = cursorIterator.next();
									// Only cursors keyed "VIEW_ONLY" (in any letter case) are
									// closed; cursors under other keys stay open.
									if (cursorEntry.getKey().equalsIgnoreCase("VIEW_ONLY")) {
										cursorEntry.getValue().getCursor().close();
										LoggerUtil.log.debug("Dataset cursor [{}] closed due to sync.", cursorEntry.getKey());

										// Removing through the iterator deletes the entry while
										// the loop is still walking the map.
										cursorIterator.remove();
									}
								}
							}

							// Temp files are cleaned only when no cursor of any kind remains open,
							// so a dataset still held by another cursor keeps its files.
							if (cachedDataset.activeCursors.isEmpty()) {
								LoggerUtil.log.debug("Cleaned temp file for dataset [{}] due to sync.",
										cachedDataset.getDatasetId());
								cachedDataset.cleanTempFiles();
							}

						}
					}

				} else {
					// Datasets from an entry without metadata are never removed from dropList, so
					// they are deleted below.
					LoggerUtil.log.debug("No assetMetadataInfo found for dataset: {}", datasetFile.getContentUri());
				}
			}
			
			// drop datasets that no longer exist
			for (Dataset ds : dropList) {
				// Each dataset is removed from both caches, whether or not it had an ACTIVE copy.
				dBDatasetMetadataService.delete(ds, DatasetsConstants.Cache.ORIGINAL);
				dBDatasetMetadataService.delete(ds, DatasetsConstants.Cache.ACTIVE);
			}

		} catch (DatasetsApiProblem apiError) {
			// API problems are logged and rethrown unchanged; any other exception is logged and
			// wrapped in InternalServerErrorException.
			LoggerUtil.logError(apiError, opID, projid);
			throw apiError;
		} catch (Exception e) {
			LoggerUtil.logError(e, opID, projid);
			throw new InternalServerErrorException(e.getMessage());
		}
	}

	/**
	 * tamURI becomes the path on the current request's host; -1 is passed as the last-modified
	 * value, and the encoding is forwarded to MicroClient. Only a 200 reply is accepted.
	 */
	public static synchronized ByteArrayResource obtainFileFromTAM(String tamURI, MultiValueMap<String, String> headers,
			String encoding) throws InternalServerErrorException {
		MicroClient client = new MicroClient(new RestTemplate(), headers, -1, encoding);
		ServletUriComponentsBuilder builder = ServletUriComponentsBuilder.fromCurrentRequestUri();
		builder.replacePath(tamURI);

		DatasetsUtil.setPort(headers, builder);

		String url = builder.build().toUriString();
		LoggerUtil.log.debug("Requesting file from TAM URI: {}", url);

		// only OK is accepted
		MicroClient.StatusValidation acceptableCodes = code -> code == 200;

		ResponseEntity<String> tamResponse = null;
		try {
			tamResponse = client.execute(url, acceptableCodes, String.class);
		} catch (Exception e) {
			throw new TestAssetsException(tamURI, e.getMessage(), "Unable to obtain file from TAM.");
		}

		// map response to POJO
		String responseJSON = tamResponse.getBody();
		LoggerUtil.log.trace("Response from TAM: {}", responseJSON);
		ObjectMapper mapper = new ObjectMapper();
		FileContentPojo datasetFile;
		try {
			datasetFile = mapper.readValue(responseJSON, FileContentPojo.class);
		} catch (Exception e) {
			LoggerUtil.log.error("Unexpected content in TAM response: {}", tamResponse);
			throw new TestAssetsException(tamURI, e.getMessage(), "Unable to map TAM response.");
		}

		// Binary content takes priority over text content. Text is encoded as UTF-8, so "a,b"
		// yields 3 bytes; if both are null, a TestAssetsException is thrown.
		byte[] byteArray = null;

		// use content if it exists, or use textcontent if it exists
		if (null != datasetFile.getContent()) {
			byteArray = datasetFile.getContent();

		} else if (null != datasetFile.getTextContent()) {
			byteArray = datasetFile.getTextContent().getBytes(StandardCharsets.UTF_8);

		} else {
			LoggerUtil.log.error("Invalid file content in TAM response: {}", tamResponse);
			throw new TestAssetsException(tamURI, "Expected data fields were not populated in TAM response.",
					"Invalid file content in TAM response.");
		}

		return new ByteArrayResource(byteArray);
	}

	/**
	 * Create Dataset from TAM response
	 * 
	 * @param datasetFile          TAM response file entry
	 * @param projectId
	 * @param assetMetadataInfoMap TAM asset metadata for single dataset
	 * @return Dataset
	 * @throws Exception
	 */
	public static Dataset constructDatasetFromTAM(FileListPojo datasetFile, String projectId,
			Map<String, Object> assetMetadataInfoMap) throws Exception {
		// rawDataPath, columnNames, totalRows, namesRow and contentStartsOn are required, and a
		// missing or mistyped value throws. The other attributes fall back to defaults.
		String datasetId = null;
		String rawDataURL = null;
		try {
			// getting rawDataPath and encode it
			String rawDataPath = (String) assetMetadataInfoMap.get("rawDataPath");
			// Normalises the path and URL-encodes it, then restores the slashes. For example
			// "\data\a b.csv" becomes "data/a b.csv" and then "data/a%20b.csv".
			rawDataPath = rawDataPath.replace("\\", "/");
			if (rawDataPath.startsWith("/"))
				rawDataPath = rawDataPath.substring(1);
			// URLEncoder turns spaces into "+" and a literal "+" into "%2B", so the next replace
			// affects only what were spaces.
			rawDataPath = URLEncoder.encode(rawDataPath, StandardCharsets.UTF_8.name());
			rawDataPath = rawDataPath.replace("+", "%20");
			rawDataPath = rawDataPath.replace("%2F", "/");

			// The project id comes from the TAM entry, not from the projectId argument. For
			// example, project p, repo r, branch main and path data/a%20b.csv give
			// "/rest/projects/p/repos/r/contents/data/a%20b.csv/?ref=main".
			rawDataURL = "/rest/projects/" + datasetFile.getProjectId() + "/repos/" + datasetFile.getRepoid()
					+ "/contents/" + rawDataPath + "/?ref=" + datasetFile.getBranchname();
			// The id is derived from the entry's content URI, so all metadata maps of one file
			// entry get the same id.
			datasetId = DatasetsUtil.generateDatasetId(datasetFile.getContentUri());

		} catch (Exception e) {
			LoggerUtil.log.warn("Error generating datasetId. {}", e.getMessage());
			throw e;
		}

		// if columnNames are missing or unmappable we cannot import
		ArrayList<String> columnNamesList = null;
		Object colNamesObj = assetMetadataInfoMap.get("columnNames");

		// An untyped JSON array normally arrives from Jackson as an ArrayList; the elements are
		// not checked to be strings.
		if (colNamesObj instanceof ArrayList<?>) {
			columnNamesList = (ArrayList<String>) colNamesObj;
		} else {
			LoggerUtil.log.warn("Unable to read column names from TAM for dataset [{}]", datasetId);
			throw new Exception("Unable to read column names from TAM");
		}

		// OPTIONAL attributes
		String internalResourceId = null;
		String treatTextAsNull = null;
		String treatTextAsEmpty = null;
		String uniqId = null;
		Boolean treatEmptyAsNull = null;
		// The default is 1 when "currentRow" is absent. Unboxing null throws, which the empty
		// catch below swallows.
		int currentRow = 1;

		// Each optional attribute is read in its own try, so a wrong type leaves only that
		// attribute at its default; an absent String key simply yields null.
		try {
			internalResourceId = (String) assetMetadataInfoMap.get("internalResourceId");
		} catch (Exception e) {
		}

		try {
			treatEmptyAsNull = (Boolean) assetMetadataInfoMap.get("treatEmptyAsNull");
		} catch (Exception e) {
		}

		try {
			treatTextAsNull = (String) assetMetadataInfoMap.get("treatTextAsNull");
		} catch (Exception e) {
		}

		try {
			treatTextAsEmpty = (String) assetMetadataInfoMap.get("treatTextAsEmpty");
		} catch (Exception e) {
		}

		try {
			currentRow = (int) assetMetadataInfoMap.get("currentRow");
		} catch (Exception e) {
		}
		
		try {
			uniqId = (String) assetMetadataInfoMap.get("uniqID");
		} catch (Exception e) {
		}

		// Construct Dataset
		try {
			// set rawDataURL, set TAM refID for datapath
			String dataPath = rawDataURL;

			// set dataset displayPath to TAM path
			String displayPath = datasetFile.getDisplayPath();

			String displayName = datasetFile.getDisplayName();

			// A missing totalRows, namesRow or contentStartsOn throws during unboxing; the catch
			// below logs the error and rethrows it to the caller.
			Long totalRows = Long.valueOf((Integer) assetMetadataInfoMap.get("totalRows"));
			int namesRow = (int) assetMetadataInfoMap.get("namesRow");
			int contentStartsOn = (int) assetMetadataInfoMap.get("contentStartsOn");
			List<String> encryptedColumnsList = (List<String>) assetMetadataInfoMap.get("encryptedColumns");
			// encryptedColumns is optional, and an absent list becomes empty rather than null.
			if (null == encryptedColumnsList) {
				encryptedColumnsList = new ArrayList<String>();
			}

			// Classification id and name are always null here; mergeDatasetFromTAM restores them
			// from the ACTIVE copy.
			Dataset dataset = new Dataset(projectId, datasetId, internalResourceId, null, null, dataPath,
					displayPath, displayName, totalRows, columnNamesList, encryptedColumnsList, namesRow,
					contentStartsOn, treatEmptyAsNull, treatTextAsNull, treatTextAsEmpty, currentRow, uniqId);
			 
			return dataset;

		} catch (Exception e) {
			LoggerUtil.log.warn("Unable to set required field. {}", e.getMessage());
			throw e;
		}

	}

	
	/**
	 * Takes TAM's values but keeps the classification id, classification name and current row from the active copy, so
	 * the user's position and classification survive a sync.
	 */
	public static Dataset mergeDatasetFromTAM(Dataset tamDataset, Dataset currentDataset) {
		return new Dataset(
				tamDataset.getProjectId(), 
				tamDataset.getDatasetId(), 
				tamDataset.getInternalResourceId(), 
				currentDataset.getClassificationId(), 
				currentDataset.getClassificationName(), 
				tamDataset.getDataPath(), 
				tamDataset.getDisplayPath(), 
				tamDataset.getDisplayName(), 
				tamDataset.getTotalRows(), 
				tamDataset.getColumnNames(), 
				tamDataset.getEncryptedColumns(), 
				tamDataset.getNamesRow(), 
				tamDataset.getContentStartsOn(), 
				tamDataset.getTreatEmptyAsNull(), 
				tamDataset.getTreatTextAsNull(), 
				tamDataset.getTreatTextAsEmpty(), 
				currentDataset.getCurrentRow()
				);
	}
	
	/**
	 * Everything comes from the current ACTIVE copy except the data path, which is taken from TAM.
	 * The sync uses it when TAM's fields match the ORIGINAL copy.
	 */
	public static Dataset mergeDatapathFromTAM(Dataset tamDataset, Dataset currentDataset) {
		return new Dataset(
				currentDataset.getProjectId(), 
				currentDataset.getDatasetId(), 
				currentDataset.getInternalResourceId(), 
				currentDataset.getClassificationId(), 
				currentDataset.getClassificationName(), 
				tamDataset.getDataPath(),
				currentDataset.getDisplayPath(), 
				currentDataset.getDisplayName(), 
				currentDataset.getTotalRows(), 
				currentDataset.getColumnNames(), 
				currentDataset.getEncryptedColumns(), 
				currentDataset.getNamesRow(), 
				currentDataset.getContentStartsOn(), 
				currentDataset.getTreatEmptyAsNull(), 
				currentDataset.getTreatTextAsNull(), 
				currentDataset.getTreatTextAsEmpty(), 
				currentDataset.getCurrentRow()
				);
	}
	
}
