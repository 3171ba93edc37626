/*
 * Keeps stored dataset metadata in step with dataset assets held in TAM, and downloads dataset
 * content and metadata files from TAM to local files. The sync entry points are synchronized on
 * this service. Each one turns an AssetResource into a Dataset and overlays the stored current row
 * and classification. It then refreshes the project's DatasetMap cache entry, closing any UI
 * cursor, and saves the record. Branch syncs also delete stored TAM records that TAM no longer
 * lists. When DatasetsUtil.wbMode returns true for the project, the sync entry points return
 * without doing anything.
 */
package com.hcl.products.onetest.datasets.service.sources;

import com.hcl.onetest.common.diff.model.Patch;
import com.hcl.products.onetest.datasets.DataSet;
import com.hcl.products.onetest.datasets.DataSetFactory;
import com.hcl.products.onetest.datasets.DataSetMetadata;
import com.hcl.products.onetest.datasets.IDataSetCursor;
import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.model.DatasetCreationFieldsTAM;
import com.hcl.products.onetest.datasets.model.EditorIdentity;
import com.hcl.products.onetest.datasets.model.OriginEnum;
import com.hcl.products.onetest.datasets.service.api.BackendService;
import com.hcl.products.onetest.datasets.service.api.SecretService;
import com.hcl.products.onetest.datasets.service.cache.CachedCursor;
import com.hcl.products.onetest.datasets.service.cache.CachedDataset;
import com.hcl.products.onetest.datasets.service.cache.DatasetMap;
import com.hcl.products.onetest.datasets.service.cache.ProjectMap;
import com.hcl.products.onetest.datasets.service.config.DatasetsConfigProperties;
import com.hcl.products.onetest.datasets.service.errors.DatasetNotFoundException;
import com.hcl.products.onetest.datasets.service.errors.InternalServerErrorException;
import com.hcl.products.onetest.datasets.service.persistence.IDatasetMetadataService;
import com.hcl.products.onetest.datasets.service.util.DatasetsUtil;
import com.hcl.products.onetest.datasets.util.DataSetUtil;
import com.hcl.products.onetest.datasets.util.DatasetsLogger;
import com.hcl.products.onetest.datasets.util.ParseUtils;
import com.hcl.products.onetest.tam.client.AssetManagementClient;
import com.hcl.products.onetest.tam.client.BranchManagementClient;
import com.hcl.products.onetest.tam.client.ChangesManagementClient;
import com.hcl.products.onetest.tam.model.Activity;
import com.hcl.products.onetest.tam.model.AssetResource;
import com.hcl.products.onetest.tam.model.AssetType;
import com.hcl.products.onetest.tam.model.Branch;
import com.hcl.products.onetest.tam.model.Page;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Service;

@Service
public class AssetService implements IDatasetSourceService {

	/**
	 * Store of dataset records. Each call's second argument is null for the base record, or the UI
	 * cursor name or a cursor id for a cursor's copy.
	 */
	@Autowired
	private IDatasetMetadataService dBDatasetMetadataService;
		
	/**
	 * Supplies the always-sync switch and the UI cursor name that sync closes.
	 */
	@Autowired
	private DatasetsConfigProperties config;

	@Autowired
	private BackendService backendService;

	/**
	 * Reads single assets, parts, content and dependencies, and lists a branch's dataset assets.
	 */
	@Autowired
	private AssetManagementClient assetManagementClient;

	/**
	 * Creates new assets in TAM and sends content patches to it.
	 */
	@Autowired
	private ChangesManagementClient changesManagementClient;

	/**
	 * Lists a project's branches when a sync is asked for no particular branch.
	 */
	@Autowired
	private BranchManagementClient branchManagementClient;

	/**
	 * Resolves classification names for getMetadata.
	 */
	@Autowired
	private SecretService secretService;

	private final Logger log = LoggerFactory.getLogger(AssetService.class);

	/**
	 * Re-reads one stored dataset's asset from TAM, using its recorded origin id and branch, and
	 * reprocesses it. No drop list is passed, so no other record is ever deleted. A missing record
	 * throws DatasetNotFoundException. A failure while reading the asset is only logged.
	 */
	public synchronized void syncOneDatasetWithTAM(String projectId, String datasetId) {
		if (Boolean.TRUE.equals(DatasetsUtil.wbMode(projectId)))
			return;

		Optional<Dataset> serverDataset = dBDatasetMetadataService.findByDatasetId(datasetId, null);
		
		if (serverDataset.isPresent()) {
			// ds found, read dataset from TAM and sync with db
			try {
				Dataset ds = serverDataset.get();
				AssetResource asset = assetManagementClient.readOne(projectId, ds.getOriginId(), ds.getOriginBranch());
				processAssetResource(projectId, ds.getOriginBranch(), null, asset);
			} catch (Exception e) {
				log.error("Failed to sync asset [{}]. ", datasetId, e);
			}
		} else {
			log.warn("Dataset [{}] not found in database.", datasetId);
			throw new DatasetNotFoundException(projectId, datasetId);
		}
	}

	/**
	 * Runs only when config forces every sync or the project's DatasetMap marks the branch as
	 * sync-pending. A null branch expands to every branch in the page that
	 * branchManagementClient.find returns, and each branch is synced in turn.
	 */
	public synchronized void syncDatasetsWithTAM(String projectId, String branchToSync) {
		if (Boolean.TRUE.equals(DatasetsUtil.wbMode(projectId)))
			return;

		if (config.getAlwaysSync() == true || ProjectMap.getInstance().getDatasetMapForProject(projectId).isSyncPending(branchToSync)) {
			
			List<String> branchesToSync = new ArrayList<>();
			
			if (branchToSync == null) {
				// branch is null. sync all branches
				log.warn("No branch provided. Syncing all branches.");
				
				Page<Branch> branches = branchManagementClient.find(projectId);
				for (Branch branchEntry : branches.getData()) {
					branchesToSync.add(branchEntry.getName());
				}
			} else {
				branchesToSync.add(branchToSync);
			}
						
			for (String branchName : branchesToSync) {
				syncDatasetsWithBranch(projectId, branchName);
			}
		}	
	}

	/**
	 * Every TAM dataset recorded for the branch starts out as a drop candidate. Each asset TAM
	 * still lists is taken off the list, and whatever remains is deleted. An asset that fails to
	 * process returns null, but its record is still taken off the list, so it is kept.
	 */
	public synchronized void syncDatasetsWithBranch(String projectId, String branchName) {
		// populate TAM datasets from db into list to drop
		List<Dataset> dropList = dBDatasetMetadataService.searchByProjectId(projectId, OriginEnum.TAM, branchName);

		// iterate TAM datasets and sync edits or deletes with db
		Page<AssetResource> assets = assetManagementClient.find(projectId, branchName, new AssetType[] { AssetType.DATASET });
		// Becomes true when any processed asset arrived with an edited version (originUserId set).
		// In that case the branch's sync-pending flag is left on, so the next syncDatasetsWithTAM
		// call syncs this branch again.
		boolean isUserEditing = false;
		for (AssetResource asset : assets.getData()) {
			Dataset processedDS = processAssetResource(projectId, branchName, dropList, asset);
			if (processedDS == null) {
				// The id is rebuilt the same way assetResourceToDataset builds it, so the stored
				// record can be matched even though conversion of the asset failed.
				String failedId = DatasetsUtil.generateTAMDatasetId(projectId, asset.getId(), branchName);
				dropList.removeIf(ds -> failedId.equals(ds.getDatasetId()));
			}
			if (processedDS != null && processedDS.getOriginUserId() != null)
				isUserEditing = true;
		}
		
		// delete unmapped datasets from db
		for (Dataset ds : dropList) {
			dBDatasetMetadataService.delete(ds, null);
		}
	
		if(!isUserEditing) 
		{
			ProjectMap.getInstance().getDatasetMapForProject(projectId).setSyncPending(branchName, false);			
		}
	}

	/**
	 * Converts one asset into a Dataset and merges in the stored overrides. It then refreshes the
	 * cache entry, saves the record, recomputes metadata from the full file when recalc is set,
	 * and strikes the dataset from dropList when one is given. Any exception along the way is
	 * logged and turned into a null return, so callers must treat null as a failed asset.
	 */
	private Dataset processAssetResource(String projectId, String branchName, List<Dataset> dropList, AssetResource asset) {
		try {
			// initial conversion without db metadata overrides
			Dataset dataset = assetResourceToDataset(projectId, branchName, asset);

			// persist metadata fields from db - anything provided will override branch or
			// tam values
			dataset = overrideWithDatabaseMetadata(dataset);

			// update cache and close authoring cursor
			DatasetMap dsMap = ProjectMap.getInstance().getDatasetMapForProject(projectId);
			// On a cache miss, a new CachedDataset backed by this service is registered. On a hit,
			// an open UI cursor is closed, its cursor-specific stored record is deleted, and the
			// cursor is removed from the cache entry.
			CachedDataset cachedDataset = dsMap.get(dataset.getDatasetId());
			if (cachedDataset == null) {
				// cache with no ui cursor
				cachedDataset = new CachedDataset(projectId, dataset.getDatasetId(), dataset.getDatasetType(), this);
				dsMap.put(cachedDataset);
				log.debug("Mapped dataset: {}", dataset.getDisplayName());
			} else {
				// close ui cursor if exists
				CachedCursor uiCursor = cachedDataset.getCursor(config.getUICursorName());
				if (uiCursor != null) {
					uiCursor.getCursor().close();
					Optional<Dataset> viewdbDS = dBDatasetMetadataService.findByDatasetId(dataset.getDatasetId(), config.getUICursorName());

					if (viewdbDS.isPresent()) {
						dBDatasetMetadataService.delete(viewdbDS.get(), config.getUICursorName());
					}
					log.debug("Dataset cursor [{}] closed due to sync.", config.getUICursorName());
					cachedDataset.deleteCursor(config.getUICursorName(), uiCursor.getUserId());
				}
			}	
			
			//reset the edit status
			if (dataset.getOriginUserId() == null) {
				// The delete is given a copy that carries the current user's id as originUserId.
				// The dataset itself, whose originUserId is null, is saved just after.
				dBDatasetMetadataService.delete(dataset.toBuilder().originUserId(DatasetsUtil.getUserId()).build(), null);
			}						
			
			dBDatasetMetadataService.save(dataset, null);
			
			
			// recalc is set by assetResourceToDataset when TAM's row or column properties are
			// missing or unusable. cachedDataset was assigned in both cache branches above, so it
			// is non-null here.
			if (Boolean.TRUE.equals(dataset.getRecalc())) {
				// We think this dataset needs a recalc

				// local file path
				String filePath = cachedDataset.getLocalPath("");

				// calc on full dataset
				DataSet ds = DataSetFactory.getDataSet(filePath);

				// get local metadata calc's
				backendService.writeLocalMetadata(ds, dataset);

				// save to DB
				dBDatasetMetadataService.save(backendService.dsmToDataset(ds.getMetaData(), dataset), null);

				// clean up local files
				try {
					// The data file is deleted first, so a failure there skips deleting the
					// metadata file. Either failure is only logged at debug level, and sync
					// carries on.
					Files.delete(new File(filePath).toPath());
					Files.delete(DataSetUtil.createMetadataPath(filePath));
				} catch (Exception e) {
					log.debug("Failed to delete recalc file during sync.");
				}
			}

			// remove processed dataset from dropped list
			if (dropList != null) {
				// Every entry whose id matches is removed, not just the first, so duplicate stored
				// records with this id are all kept.
				Iterator<Dataset> it = dropList.iterator();
				while (it.hasNext()) {
					Dataset ds = it.next();
					if (ds.getDatasetId().equals(dataset.getDatasetId())) {
						it.remove();
					}
				}
			}
			return dataset;
		} catch (Exception e) {
			log.warn("Failed to construct dataset [{}]", asset.getPath(), e);
			return null;
		}
	}

	/**
	 * Only the current row and the classification id and name come from the stored record; every
	 * other field keeps its TAM-derived value. A stored null current row becomes 1, which replaces
	 * TAM's value. For example, with TAM currentRow 3 and a stored null the result is row 1, and
	 * with a stored 7 it is row 7.
	 */
	private Dataset overrideWithDatabaseMetadata(Dataset dataset) {
		Optional<Dataset> serverDataset = dBDatasetMetadataService.findByDatasetId(dataset.getDatasetId(), null);

		if (serverDataset.isPresent()) {

			int curr = 1; //default
			if (serverDataset.get().getCurrentRow() != null) {
				curr = serverDataset.get().getCurrentRow();	
			}
			
			dataset = dataset.toBuilder().currentRow(curr)
					.classificationId(serverDataset.get().getClassificationId())
					.classificationName(serverDataset.get().getClassificationName()).build();
		}
		return dataset;
	}
	
	
	/**
	 * Builds a Dataset from the asset and its string properties alone. commitId serves as the
	 * branch for id generation, the parts lookup and originBranch. When the names row, content
	 * start row, column names or row count is missing or fails to parse, a default is used and
	 * recalc is set. processAssetResource later reacts to recalc by recomputing metadata from the
	 * full file.
	 */
	private Dataset assetResourceToDataset(String projectId, String commitId, AssetResource asset) {
		boolean recalc = false;
		
		// Derived from project, asset id and branch. syncDatasetsWithBranch rebuilds the same id
		// for assets that fail to process.
		String datasetId = DatasetsUtil.generateTAMDatasetId(projectId, asset.getId(), commitId);
		
		String userId = null;
		String originChangeType = null;
		// An edited version in TAM marks the dataset as being edited by the current user, recorded
		// in originUserId, and keeps the change kind as a string.
		if (asset.getEditedAssetResource() != null) {
			userId = DatasetsUtil.getUserId();
			if (asset.getEditedAssetResource().getChange() != null) {
				originChangeType = asset.getEditedAssetResource().getChange().toString();
			}
		}

		String originId = asset.getId();
		String originRepoId = asset.getRepositoryId();

		// initially set originPart to originId to skip if no Parts found
		String originPart;
		// Only an explicit FALSE skips the parts lookup. A null hasParts falls through to the else
		// branch and reads the asset again.
		if (Boolean.FALSE.equals(asset.hasParts())) {
			originPart = asset.getId();
		} else {
			Map<String, String> partsMap = assetManagementClient.readOne(projectId, asset.getId(), commitId).getParts();

			// Exactly one part is accepted. Zero or several parts throw here, which
			// processAssetResource turns into a null return.
			if (partsMap.size() != 1) {
				// not supporting multiple parts
				throw new InternalServerErrorException(
						"Unexpected number of parts for dataset [" + asset.getPath() + "].");
			}
			
			// disregard metadata part
			String partKey = partsMap.keySet().stream().findFirst().get();
			// A lone part whose key ends in .metadata is not dataset content, so originPart stays
			// as the asset id. Otherwise the part's value becomes originPart, which is what
			// pullDatasetFile reads content from.
			if (partKey != null && partKey.endsWith(".metadata")) {
				originPart = asset.getId();
			} else {
				originPart = partsMap.get(partKey);	
			}	
		}

		String displayPath = asset.getPath();
		String displayName = asset.getName();

		String datasetType;
		// A missing type, or the value dataset in any case, takes the type from the path's
		// extension: data/users.csv gives csv. Any other value is lower-cased, so XLSX gives xlsx.
		if (asset.getProperties().get("type") == null || ((String) asset.getProperties().get("type")).equalsIgnoreCase("dataset")) {
			datasetType = FilenameUtils.getExtension(asset.getPath());
		} else {
			datasetType = ((String) asset.getProperties().get("type")).toLowerCase();
		}
		
		boolean editable = DatasetsUtil.isEditable(datasetType, displayPath);

		// has defaults
		int namesRow = 1;
		// These defaults stand when parsing fails: names on row 1, content from row 2, zero rows,
		// first row current, and a comma separator.
		int contentStartsOn = 2;
		Long totalRows = 0L;
		int currentRow = 1;
		String separator = ",";

		// should exist in asset props
		String internalResourceId = null;
		String treatTextAsNull = "";
		String treatTextAsEmpty = "";
		Boolean treatEmptyAsNull = null;
		String uniqId = null;
		ArrayList<String> columnNamesList = new ArrayList<>();
		ArrayList<String> encryptedColumnsList = new ArrayList<>();
		Set<EditorIdentity> editingUsersSet = new HashSet<>();

		// separator
		if (asset.getProperties().get("separator") != null) {
			separator = (String) asset.getProperties().get("separator");
			// A separator stored as a backslash followed by t becomes a real tab character. Any
			// other value is used as stored.
			if (separator.equals("\\t")) {
				separator = "\t";
			}
		} else {
			separator = ",";
		}

		// namesrow
		try {
			// parseInt on a missing property throws NumberFormatException, so both an absent value
			// and bad text set recalc.
			namesRow = Integer.parseInt((String) asset.getProperties().get("columnNameRowNumber"));
		} catch (Exception e) {
			recalc = true;
		}

		// contentstart
		try {
			contentStartsOn = Integer.parseInt((String) asset.getProperties().get("contentStartRowNumber"));
		} catch (Exception e) {
			recalc = true;
		}

		// column names
		try {
			ParseUtils.parseString((String) asset.getProperties().get("columnNames"), columnNamesList, separator);
			// An empty list, or any empty column name, also sets recalc.
			if (columnNamesList.isEmpty() || columnNamesList.contains("")) {
				recalc = true;
			}
		} catch (Exception e) {
			log.debug("Unable to read column names from TAM for dataset [{}]", datasetId);
			recalc = true;
		}

		// total rows
		try {
			// A missing count throws inside Long.valueOf, and a count below 1, such as 0, is
			// rejected just after. Both cases set recalc, so an empty dataset is always
			// recomputed.
			totalRows = Long.valueOf((String) asset.getProperties().get("rowCount"));
			if (totalRows < 1) {
				recalc = true;
			}
		} catch (Exception e) {
			log.debug("Unable to read total rows from TAM for dataset [{}]", datasetId);
			recalc = true;
		}

		// internal resource id
		internalResourceId = (String) asset.getProperties().get("internalResourceId");

		// treatTextAsNull
		treatTextAsNull = asset.getProperties().get("treatTextAsNull") == null  ? "" : (String) asset.getProperties().get("treatTextAsNull");

		// treatTextAsEmpty
		treatTextAsEmpty =asset.getProperties().get("treatTextAsEmpty") == null ? "" : (String) asset.getProperties().get("treatTextAsEmpty");

		// uniqID
		uniqId = (String) asset.getProperties().get("uniqID");

		// treatEmptyAsNull
		if (asset.getProperties().get("treatEmptyAsNull") != null) {
			// Boolean.valueOf yields true only for the text true in any case; any other text gives
			// false.
			treatEmptyAsNull = Boolean.valueOf((String) asset.getProperties().get("treatEmptyAsNull"));
		} else {
			treatEmptyAsNull = false;
		}

		// current row
		try {
			// A failure here falls back to row 1 without setting recalc.
			// overrideWithDatabaseMetadata replaces this value anyway when a stored record exists.
			currentRow = Integer.parseInt((String) asset.getProperties().get("currentRow"));
		} catch (Exception e) {
			// no issue. this could legitimately be empty
			currentRow = 1;
		}

		// encrypted column list
		try {
			if (asset.getProperties().get("encryptedColumnNames") != null) {
				ParseUtils.parseString((String) asset.getProperties().get("encryptedColumnNames"), encryptedColumnsList, separator);
				// Empty entries are dropped. Any parse failure leaves an empty list and does not
				// set recalc.
				encryptedColumnsList.removeAll(Arrays.asList(new String[] { "" }));
			}
		} catch (Exception e) {
			encryptedColumnsList = new ArrayList<>();
		}

		// editors
		if (asset.getEditActivities() != null) {
			// Each edit activity with a named actor adds an EditorIdentity that carries only that
			// name. The set is later copied into a list on the dataset.
			for (Activity act : asset.getEditActivities()) {
				if (act.getWho() != null && act.getWho().getName() != null) {
					editingUsersSet.add(new EditorIdentity(null, act.getWho().getName(), null));
				}
			}
		}

		// The classification fields start as null and are filled from the stored record by
		// overrideWithDatabaseMetadata.
		return Dataset.builder().projectId(projectId).datasetId(datasetId).internalResourceId(internalResourceId).classificationId(null).classificationName(null)
				.originId(originId).originRepoId(originRepoId).originPart(originPart).originType(OriginEnum.TAM.toString())
				.originChangeType(originChangeType)
				.originBranch(commitId).originUserId(userId)
				.displayPath(displayPath).displayName(displayName)
				.totalRows(totalRows).columnNames(columnNamesList).editable(editable)
				.encryptedColumns(encryptedColumnsList).editingUsers(new ArrayList<>(editingUsersSet))
				.separator(separator)
				.datasetType(datasetType).namesRow(namesRow)
				.contentStartsOn(contentStartsOn).treatEmptyAsNull(treatEmptyAsNull)
				.treatTextAsNull(treatTextAsNull).treatTextAsEmpty(treatTextAsEmpty).currentRow(currentRow)
				.recalc(recalc)
				.uniqId(uniqId)
				.build();
	}

	/**
	 * Prefers the cursor's own stored record and falls back to the base record. With a cursor, it
	 * merges the cursor's live metadata into that record and stamps the current user, without
	 * saving. Without a cursor, it reads the metadata file next to the cached local file and
	 * merges it. It then applies the stored current row and resolved classification name, saves
	 * the result as the base record and returns it. When no record exists at all, it throws
	 * DatasetNotFoundException.
	 */
	@Override
	public Dataset getMetadata(CachedDataset dataset, CachedCursor cursor) {

		// try checking for cursor specific version
		Optional<Dataset> serverDataset = dBDatasetMetadataService.findByDatasetId(dataset.getDatasetId(),
				cursor != null ? cursor.getCursorId() : null);

		// if not found check for dataset's current/original metadata
		if (!serverDataset.isPresent()) {
			serverDataset = dBDatasetMetadataService.findByDatasetId(dataset.getDatasetId(), null);
		}

		if (serverDataset.isPresent()) {
			// handle the cursor metadata
			if (cursor != null) {
				IDataSetCursor dstCursor = cursor.getCursor();

				// transform back to dataset for output
				DataSetMetadata dsm = dstCursor.getCursorMetadata();

				Dataset md = backendService.dsmToDataset(dsm, serverDataset.get());
				md = md.toBuilder().originUserId(DatasetsUtil.getUserId()).build();
				return md;
			}

			// when no cursor, we'll just want to get the metadata attached to the dataset
			DataSetMetadata dsm = new DataSetMetadata(DataSetUtil.createMetadataPath(dataset.getLocalPath("")).toString());

			dsm.readMetaData();


			Dataset md = backendService.dsmToDataset(dsm, serverDataset.get()).toBuilder()
					.currentRow(serverDataset.get().getCurrentRow()).build();
			if (serverDataset.get().getClassificationId() != null) {
				md = md.toBuilder().classificationId(serverDataset.get().getClassificationId())
						.classificationName(secretService.getClassificationName(dataset.getProjectId(),
								serverDataset.get().getClassificationId()))
						.build();
			}
			dBDatasetMetadataService.save(md, null); // save refreshed metadata
			return md;
		}
		throw new DatasetNotFoundException(dataset.getProjectId(), dataset.getDatasetId());
	}

	/**
	 * Downloads the content of the stored record's originPart on its origin branch and returns the
	 * file's absolute path. The file goes to targetPath, or, when that is null, to a new temp file
	 * named with a dataset prefix and the dataset type as extension. The projectId argument
	 * appears only in the not-found exception; content is read using the stored record's project
	 * id.
	 */
	@Override
	public String pullDatasetFile(String projectId, String datasetId, String targetPath) {
		File targetFile;
		
		Optional<Dataset> serverDataset = dBDatasetMetadataService.findByDatasetId(datasetId, null);

		if (serverDataset.isPresent()) {
			Resource resource;
			try {
				resource = assetManagementClient.readContent(serverDataset.get().getProjectId(),
						serverDataset.get().getOriginPart(), serverDataset.get().getOriginBranch());
			} catch (Exception e1) {
				DatasetsLogger.getLogger().error("unable to read content ",e1);
				throw new InternalServerErrorException("Unable to read dataset content from TAM: " + e1.getMessage());
			}

			try {

				if (targetPath != null) {
					targetFile = new File(targetPath);
				} else {
					targetFile = File.createTempFile("dataset", "." + serverDataset.get().getDatasetType());
				}

				//handle a new dataset case
				if (resource == null || resource.getInputStream() == null || resource.getInputStream().available() == 0 ||resource.getInputStream().available() ==1 ) {
					DataSetUtil.createCSVFile(targetFile.getPath(), 2, 1, "Column");
				} else {
					FileUtils.copyInputStreamToFile(resource.getInputStream(), targetFile);
				}
				return targetFile.getAbsolutePath();

			} catch (Exception e) {
                // Any I/O failure while writing the file, including temp file creation, is
                // rethrown as an InternalServerErrorException.
                throw new InternalServerErrorException(
                        "IO Exception encountered while writing dataset from TAM: " + e.getMessage());
			}

		} else {
			throw new DatasetNotFoundException(projectId, datasetId);
		}
	}
	

	
	/**
	 * This method is used when a new dataset is created from the authoring UI.
	 * 
	 * @param projectId the project id
	 * @param branch the branch to create the dataset on
	 * @param datasetCreationFields the repository and target asset path
	 * @param files the files to upload
	 * @return the created dataset, or null if no dataset asset was returned
	 */
	public Dataset createDataset(String projectId, String branch, DatasetCreationFieldsTAM datasetCreationFields, Map<String, File> files) {

		List<AssetResource> assets = changesManagementClient.create(projectId, branch, datasetCreationFields.getRepositoryId(), datasetCreationFields.getTargetAssetPath(), files, "");
		
		Dataset ds = null;
		
		// Each DATASET asset in the response is processed and saved, but only the last one is
		// returned. No drop list is passed, so nothing is deleted. A failed last asset yields
		// null.
		for (AssetResource asset : assets) {
			if (asset.getType() == AssetType.DATASET) {
				//only return ds if found. a metadata file might exist in response
				ds = processAssetResource(projectId, branch, null, asset);
			}
		}
		return ds;
	}

	/**
	 * Looks up the .metadata dependencies of the stored dataset's originPart in TAM. With none, it
	 * computes a metadata file locally from the dataset file and returns its path. Otherwise the
	 * first dependency is downloaded, either to the path that createMetadataPath derives from
	 * datasetPath or, when datasetPath is null, to a temp file, and its absolute path is returned.
	 */
	@Override
	public String pullMetadataFile(String projectId, String datasetId, String datasetPath) {
		Optional<Dataset> serverDataset = dBDatasetMetadataService.findByDatasetId(datasetId, null);

		if (serverDataset.isPresent()) {
			// check dataset for dependencies (metadata)

			Page<AssetResource> deps = assetManagementClient.getDependencies(projectId,
					serverDataset.get().getOriginPart(), serverDataset.get().getOriginBranch());

			List<AssetResource> mdFiles = new ArrayList<>();

			for (AssetResource dep : deps.getData()) {
				if (dep.getPath().endsWith(".metadata")) {
					mdFiles.add(dep);
				}
			}

			if (mdFiles.isEmpty()) {
				log.debug("No metadata file exists for [{}]. Generating.", serverDataset.get().getDisplayPath());
				// generate metadata file
				String localPath = datasetPath != null ? datasetPath : pullDatasetFile(projectId, datasetId, null);
				return generateMetadataFile(localPath, serverDataset.get());
			} else if (mdFiles.size() > 1) {
				// With several matches, the first one in the returned page is the one used.
				log.warn("Multiple metadata files found for [{}]. Selecting one at random.",
						serverDataset.get().getDisplayPath());
			}
			AssetResource mdFile = mdFiles.get(0);

			Resource resource = assetManagementClient.readContent(projectId, mdFile.getId(),
					serverDataset.get().getOriginBranch());

			try {
				File targetFile;
				if (datasetPath != null) {
					targetFile = new File(DataSetUtil.createMetadataPath(datasetPath).toString());
				} else {
					targetFile = File.createTempFile("metadata", ".metadata");
				}

				FileUtils.copyInputStreamToFile(resource.getInputStream(), targetFile);
				return targetFile.getAbsolutePath();

			} catch (Exception e) {
                throw new InternalServerErrorException(
                        "IO Exception encountered while writing metadata from TAM: " + e.getMessage());
			}
		} else {
			throw new DatasetNotFoundException(projectId, datasetId);
		}
	}

	/**
	 * Computes metadata over the full local dataset file, first pulling the file to datasetPath if
	 * it is absent. backendService.writeLocalMetadata does the work, seeded with the given record.
	 * Returns the metadata path that createMetadataPath derives from datasetPath.
	 */
	public String generateMetadataFile(String datasetPath, Dataset seed) {
		// if local dataset doesn't exist, we pull it
		if (!(new File(datasetPath).exists())) {
			pullDatasetFile(seed.getProjectId(), seed.getDatasetId(), datasetPath);
		}

		// calc on full dataset
		DataSet ds = DataSetFactory.getDataSet(datasetPath);

		// get local metadata calc's
		backendService.writeLocalMetadata(ds, seed);

		return DataSetUtil.createMetadataPath(datasetPath).toString();
	}

	/**
	 * Forwards the patches for one asset and branch to TAM's change client in a single call. No
	 * stored record or cache entry is updated here.
	 */
	public void writeChangeToTAM(String projectId, String assetId, String branch, List<Patch> patches) {
		changesManagementClient.updateContent(projectId, assetId, branch, "commit", patches);
	}
}
