package com.hcl.products.onetest.datasets.service.api;

import com.hcl.onetest.common.diff.model.Patch;
import com.hcl.products.onetest.datasets.DataSet;
import com.hcl.products.onetest.datasets.DataSetException;
import com.hcl.products.onetest.datasets.DataSetFactory;
import com.hcl.products.onetest.datasets.DataSetMetadata;
import com.hcl.products.onetest.datasets.DataSetOpenException;
import com.hcl.products.onetest.datasets.IDataSetCursor;
import com.hcl.products.onetest.datasets.model.AccessModeEnum;
import com.hcl.products.onetest.datasets.model.Cursor;
import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.model.FetchModeEnum;
import com.hcl.products.onetest.datasets.model.OriginEnum;
import com.hcl.products.onetest.datasets.model.ShareModeEnum;
import com.hcl.products.onetest.datasets.options.CursorOptions;
import com.hcl.products.onetest.datasets.options.DSAccessMode;
import com.hcl.products.onetest.datasets.options.DSFetchMode;
import com.hcl.products.onetest.datasets.options.DSOpenMode;
import com.hcl.products.onetest.datasets.service.cache.CachedCursor;
import com.hcl.products.onetest.datasets.service.cache.CachedDataset;
import com.hcl.products.onetest.datasets.service.cache.DatasetMap;
import com.hcl.products.onetest.datasets.service.cache.ProjectMap;
import com.hcl.products.onetest.datasets.service.config.DatasetsConfigProperties;
import com.hcl.products.onetest.datasets.service.errors.CursorAlreadyExistsException;
import com.hcl.products.onetest.datasets.service.errors.CursorCreateFailedException;
import com.hcl.products.onetest.datasets.service.errors.CursorLimitReachedException;
import com.hcl.products.onetest.datasets.service.errors.CursorNotFoundException;
import com.hcl.products.onetest.datasets.service.errors.DataVersionMismatchException;
import com.hcl.products.onetest.datasets.service.errors.DatasetNotFoundException;
import com.hcl.products.onetest.datasets.service.errors.DatasetsOpenProblem;
import com.hcl.products.onetest.datasets.service.errors.FieldNotProvidedException;
import com.hcl.products.onetest.datasets.service.errors.TestAssetsException;
import com.hcl.products.onetest.datasets.service.persistence.IDatasetMetadataService;
import com.hcl.products.onetest.datasets.service.sources.AssetService;
import com.hcl.products.onetest.datasets.service.sources.FabricationService;
import com.hcl.products.onetest.datasets.service.sources.WorkbenchService;
import com.hcl.products.onetest.datasets.service.util.DatasetsUtil;
import com.hcl.products.onetest.datasets.util.DataSetUtil;
import com.hcl.products.onetest.datasets.util.DatasetsLogger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.OffsetDateTime;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class DatasetService {

    @Autowired
    private IDatasetMetadataService dBDatasetMetadataService;

    @Autowired
    private DatasetsConfigProperties config;
    @Autowired
    private BackendService backendService;

    @Autowired
    private SecretService secretService;
    @Autowired
    private FabricationService fabricationService;
    @Autowired
    private WorkbenchService workbenchService;
    @Autowired
    private AssetService assetService;

    private final Logger log = LoggerFactory.getLogger(DatasetService.class);

    /**
     * A helper function to look up the workbench file and create database record.
     */
    public synchronized void syncLocalDataset(String projectId, String datasetId) {

        // wbMode can return a Boolean that is not TRUE, such as null; only an explicit TRUE counts
        // as workbench mode here.
        if (Boolean.TRUE.equals(DatasetsUtil.wbMode(projectId))) {

            DatasetMap dsMap = ProjectMap.getInstance().getDatasetMapForProject(projectId);
            CachedDataset apiDataset = dsMap.get(datasetId);
            // On a cache miss the metadata is built from the path and file contents, and it is
            // saved before the dataset goes into the map. Later lookups can then find both.
            if(apiDataset == null) {

                String dataPath = DatasetsUtil.extractDatasetId(datasetId);
                String displayPath = dataPath;
                String displayName = FilenameUtils.getBaseName(dataPath);
                String datasetType = FilenameUtils.getExtension(dataPath);

                apiDataset = new CachedDataset(projectId, datasetId, datasetType, workbenchService);
                Dataset seedMD = Dataset.builder()
                        .projectId(projectId)
                        .datasetId(datasetId)
                        .originId(dataPath)
                        .originPart(dataPath)
                        .originType(OriginEnum.LOCAL.toString())
                        .displayName(displayName)
                        .displayPath(displayPath)
                        .datasetType(datasetType)
                        .separator(",")  // set a default.
                        .build();
                // The dataset is opened at its "wb" local path only to read file metadata; this
                // seed supplies the fields the file itself cannot give.
                Dataset completeMD = backendService.dsmToDataset(getDataSet(apiDataset.getProjectId(), apiDataset.getDatasetId(),
                        apiDataset.getLocalPath("wb")).getMetaData(), seedMD);

                // persist
                dBDatasetMetadataService.save(completeMD, null);

                dsMap.put(apiDataset);

            } else {

                // sync dataset metadata with the file metadata.
                dBDatasetMetadataService.save(apiDataset.getSourceService().getMetadata(apiDataset, null), null);
            }
        }
    }

    /**
     * Look up an already opened dataset.
     *
     * @param createIfAbsent If true, the dataset is synced with its source before the lookup;
     *                       otherwise it is only synced if it is not found.
     * @throws DatasetNotFoundException
     */
    public CachedDataset lookUpDataset(String projectId, String datasetId, boolean createIfAbsent) {
        // Look up the dataset.
        if (createIfAbsent) {
            // With createIfAbsent set, the dataset is synced before every lookup. Otherwise it is
            // synced only on a cache miss, so a cached entry may be out of date with its source.
            syncDataset(projectId, datasetId);
        }
        DatasetMap dsMap = ProjectMap.getInstance().getDatasetMapForProject(projectId);
        CachedDataset apiDataset = dsMap.get(datasetId);
        // A miss that is still there after syncing means no source knows this id, so the lookup
        // ends with DatasetNotFoundException.
        if (apiDataset == null) {
            if (!createIfAbsent) {
                syncDataset(projectId, datasetId);
                apiDataset = dsMap.get(datasetId);
            }

            if (apiDataset == null) {
                throw new DatasetNotFoundException(projectId, datasetId);
            }
        }
        return apiDataset;
    }

    /**
     * sync dataset with specific service
     */
    private void syncDataset(String projectId, String datasetId) {
        try {
            // This throws DatasetNotFoundException when there is no database record yet. In that
            // case every source is tried in turn, since the origin type is not known.
            Dataset existing = getCachedMetadata(projectId, datasetId);
            if (existing.getOriginType().equalsIgnoreCase(OriginEnum.TAM.toString())) {
                assetService.syncOneDatasetWithTAM(projectId, existing.getDatasetId());
            } else if (existing.getOriginType().equalsIgnoreCase(OriginEnum.OTD.toString())) {
                fabricationService.syncDatasetsWithOTD(projectId);
            } else if (existing.getOriginType().equalsIgnoreCase(OriginEnum.LOCAL.toString())) {
                // An origin type matching none of these does nothing, and the lookup that follows
                // may then fail.
                syncLocalDataset(projectId, datasetId);
            }
        } catch (DatasetNotFoundException e) {
            syncLocalDataset(projectId, datasetId);
            assetService.syncDatasetsWithTAM(projectId, null);
            fabricationService.syncDatasetsWithOTD(projectId);
        }
    }

    /**
     * A helper function to lookup a cursor.
     *
     * @param cursorId <strong>1.</strong> If the cursor exists, then we will return it directly;        <br>
     *                 <strong>2.</strong> If the cursor doesn't exist, but the cursor ID is "edit" then <br>
     *                 we will create a cursor based on a reasonable set of default parameters.         <br>
     *                 <strong>3.</strong> If the cursor doesn't exist, but the cursor ID is *not*       <br>
     *                 "edit", then we will throw a CursorNotFoundException.                             <br>
     * @return A Cursor Object
     */
    public CachedCursor lookUpCursor(String projectId, String datasetId, String cursorId) {
        CachedDataset apiDataset = lookUpDataset(projectId, datasetId, false);
        // Look up the cursor.
        CachedCursor apiCursor = apiDataset.getCursor(cursorId);
        if (apiCursor == null) {
            // The name "edit" is matched without regard to case. Any other unknown id is an error,
            // while "edit" is built on demand as a reserved, sequential, overwrite, wrapping
            // cursor.
            if (!cursorId.equalsIgnoreCase("edit")) {
                throw new CursorNotFoundException(projectId, datasetId, cursorId);
            } else {
                // Create an edit cursor.
                Cursor editCursor = Cursor.builder()
                        .cursorId(cursorId)
                        .shareMode(ShareModeEnum.RESERVED)
                        .fetchMode(FetchModeEnum.SEQUENTIAL)
                        .accessMode(AccessModeEnum.OVERWRITE)
                        .wrap(true)
                        .build();

                apiCursor = createCursor(editCursor, apiDataset, null);
            }
        } else {

            // Locking on the cursor keeps two callers from reopening the same closed cursor at
            // once.
            synchronized (apiCursor) {
                // Try to make sure the cursor is still open.
                if (apiCursor.getCursor().isCursorClosed()) {
                    try {
                        apiCursor.getCursor().open();
                    } catch (DataSetException e) {
                        // A failed reopen is reported as CursorAlreadyExistsException, not as a
                        // generic open failure.
                        throw new CursorAlreadyExistsException(projectId, datasetId, cursorId);
                    }
                }
            }
        }
        return apiCursor;
    }

    public CachedCursor createCursor(Cursor cursor, CachedDataset apiDataset, DataSetMetadata mdOverwrite) {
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
        // The count checked here is refreshed only by the scheduled cleanup, so it can lag behind
        // the real number of cursors by up to a minute. Cursors created in that window can pass
        // the limit.
        if (ProjectMap.getInstance().getCursorCount() >= config.getMaxCursors()) {
            throw new CursorLimitReachedException(apiDataset.getProjectId(), apiDataset.getDatasetId(), cursor.getCursorId());
        }

        boolean wrap = cursor.getWrap();
        // These defaults apply only if an enum gains a value these switches do not list; the null
        // checks above rule out null.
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

        IDataSetCursor dsc;
        try {
            DataSet ds = getDataSet(apiDataset.getProjectId(), apiDataset.getDatasetId(),
                    apiDataset.getLocalPath(cursor.getCursorId()));
            CursorOptions cursorOptions = new CursorOptions(openMode, accessMode, fetchMode, wrap, false, "");
            if (mdOverwrite != null) {
                cursorOptions.setMetadata(mdOverwrite);
            }
            dsc = ds.getCursor(cursorOptions);
        } catch (DataSetOpenException e) {
            // In workbench mode a dataset that cannot be opened is taken out of the cache, so the
            // next lookup re-syncs it from the file.
            if (Boolean.TRUE.equals(DatasetsUtil.wbMode(apiDataset.getProjectId()))) {
                DatasetMap dsMap = ProjectMap.getInstance().getDatasetMapForProject(apiDataset.getProjectId());
                dsMap.remove(apiDataset.getDatasetId());
            }
            throw new DatasetsOpenProblem(apiDataset.getProjectId(), apiDataset.getDatasetId(), cursor.getCursorId(), e);
        } catch (DataSetException e) {
            throw new CursorCreateFailedException(apiDataset.getProjectId(), apiDataset.getDatasetId(), cursor.getCursorId(), e);
        }
        Dataset dbMD = getCachedMetadata(apiDataset.getProjectId(), apiDataset.getDatasetId());
        // Each cursor gets its own copy of the metadata record, keyed by cursor id; closeCursor
        // deletes it.
        dBDatasetMetadataService.save(dbMD, cursor.getCursorId());

        return apiDataset.createCursor(cursor, dsc);
    }

    // helper functions

    /**
     * Verify that any retrieved version is newer than the most recent modification to the dataset we have.
     *
     * @param clientRetrieval The datetime at which the client specified it retrieved the dataset matching this cursor.
     * @param serverUpdated   The datetime at which the server last updated the dataset.
     * @throws DataVersionMismatchException if the client has mismatched data.
     */
    public void verifyClientAndServerDataIsSynced(String clientRetrieval, OffsetDateTime serverUpdated) {

        OffsetDateTime clientLastRetrievalTime = null;
        // A null retrieval time skips the check. An unparsable value throws
        // DateTimeParseException, and a value equal to serverUpdated counts as a mismatch, because
        // only a strictly later time passes.
        if (clientRetrieval != null) {
            clientLastRetrievalTime = OffsetDateTime.parse(clientRetrieval);
            if (clientLastRetrievalTime.isAfter(serverUpdated)) {
                return;
            }
            throw new DataVersionMismatchException(clientRetrieval, serverUpdated.toString());
        }
    }

    /**
     * An internal method for instantiating Sclera dataset objects from dataset definitions.
     *
     * @param filePath The path of the dataset file.
     * @return A Sclera DataSet object representing this dataset.
     */
    public DataSet getDataSet(String projectId, String datasetId, String filePath) {

        DataSet ds = DataSetFactory.getDataSet(filePath);

        // Server metadata is laid over the file only when wbMode is exactly FALSE.
        // getCachedMetadata throws rather than return null when the record is missing, so that
        // case ends here.
        if (Boolean.FALSE.equals(DatasetsUtil.wbMode(projectId))) {
            Dataset serverMetadata = getCachedMetadata(projectId, datasetId);
            if (serverMetadata != null) {
                ds = backendService.writeLocalMetadata(ds, serverMetadata);
            }
        }
        return ds;
    }

    /**
     * Calls the persistence service and retrieve the metadata associated with
     * this service.
     *
     * @throws DatasetNotFoundException if there is none.
     */
    public Dataset getCachedMetadata(String projectId, String datasetId) {

        Optional<Dataset> serverDataset = dBDatasetMetadataService.findByDatasetId(datasetId, null);
        if (serverDataset.isPresent()) {
            log.debug("Pulling [{}] dataset metadata from database.", serverDataset.get().getDisplayName());
            return serverDataset.get();
        } else {
            log.warn("Dataset [{}] not found in database.", datasetId);
            throw new DatasetNotFoundException(projectId, datasetId);
        }

    }

    /**
     * Retrieves metadata from the original source, not from our cache.
     */
    public Dataset getGlobalMetadata(CachedDataset dataset, CachedCursor cursor) {

        return dataset.getSourceService().getMetadata(dataset, cursor);
    }
    /**
     * Write the updated metadata back to the file and server. If the classificationId
     * is missing or empty, no classification id is stored with the metadata.
     *
     * @param newMetadata The metadata object from Swagger.
     */
    public void setGlobalMetadata(Dataset newMetadata, String oldClassificationId, String newClassificationPassword, String filePath) {

        DataSet oldDataSet = getDataSet(newMetadata.getProjectId(), newMetadata.getDatasetId(), filePath);
        // Check to see if there's is a classification id.
        // If the user has supply a null or empty classification Id, then we will assume
        // they wish to remove this record.
        if (Boolean.FALSE.equals(DatasetsUtil.wbMode(newMetadata.getProjectId()))
                && newMetadata.getClassificationId() != null) {
            secretService.writeSecret(newMetadata.getProjectId(), newMetadata.getDatasetId(),
                    oldClassificationId, newMetadata.getClassificationId(), newClassificationPassword, oldDataSet.getMetaData());
        }

        DataSet newDataSet = backendService.writeLocalMetadata(oldDataSet, newMetadata);

        // Treat classificationId for null.

        String classId = null;
        // An empty id is saved as null, so "" and null both leave the record with no
        // classification.
        if (newMetadata.getClassificationId() != null && !newMetadata.getClassificationId().equals("")) {
            classId = newMetadata.getClassificationId();
        }

        // Assemble new, complete metadata record, which combines server and
        // local information. Ensure Classification Id is saved.
        Dataset recalculatedMetadata = backendService.dsmToDataset(newDataSet.getMetaData(), newMetadata).toBuilder()
                .classificationId(classId).build();

        dBDatasetMetadataService.save(recalculatedMetadata, null);
    }

    /**
     * Close the cursor and write the changes to the file and remove the cursor from our local store.
     * The file should usually be a snapshot (copy) of the resource origin file.
     *
     * @param apiCursor The CachedCursor object representing the cursor to be closed. If null, nothing happens.
     * @param save      If true, then the data will be written back to the origin.
     * @throws DataSetException
     * @throws TestAssetsException if the origin could not be updated.
     */
    public void closeCursor(CachedDataset dataset, CachedCursor apiCursor, boolean save) throws DataSetException
    {
        if(apiCursor == null)
        {
            return;
        }
        boolean updateSuccess;
        // The UI cursor never writes back, even when save is true; it takes the same path as a
        // close without saving and always counts as a successful update.
        if(!apiCursor.getCursorId().contentEquals(config.getUICursorName()) && save)
        {
            if(Boolean.TRUE.equals(DatasetsUtil.wbMode(dataset.getProjectId())))
            {
                // In workbench mode the file is written back in place at the cursor's path, so the
                // returned file is not used and updateDataset is given no metadata.
                apiCursor.getCursor().close(save, false, false);
                File newDatasetFile = new File(apiCursor.getFilePath());
                updateSuccess = updateDataset(apiCursor, newDatasetFile, null);
            }
            else
            {
                File newDatasetFile = apiCursor.getCursor().close(save, save, false);
                Dataset newMD = getGlobalMetadata(dataset, apiCursor);
                // Save the updated metadata.
                dBDatasetMetadataService.save(newMD, null);
                updateSuccess = updateDataset(apiCursor, newDatasetFile, newMD);
            }
            dataset.deleteCursor(apiCursor.getCursorId(), apiCursor.getUserId());
        }
        else
        {
            dataset.deleteCursor(apiCursor.getCursorId(), apiCursor.getUserId());
            updateSuccess = true;
        }

        // remove the cursor's metadata record
        
        Optional<Dataset> dbDS = dBDatasetMetadataService.findByDatasetId(dataset.getDatasetId(), apiCursor.getCursorId());
        if(dbDS.isPresent())
        {
           dBDatasetMetadataService.delete(dbDS.get(), apiCursor.getCursorId());
        }

        // This is thrown only after the cursor and its record are gone, so a caller that gets this
        // exception cannot retry through the same cursor.
        if(!updateSuccess)
        {
            throw new TestAssetsException("Update client failed");
        }
     
    }

    /**
     * Update the original dataset with the new file
     * @return true if the origin was updated
     */
    public boolean updateDataset(CachedCursor apiCursor, File newDatasetFile, Dataset newDataset)
    {
        String dataPath;
        boolean success;
        if(Boolean.FALSE.equals(DatasetsUtil.wbMode(apiCursor.getProjectId())))
        {
            dataPath = apiCursor.getFilePath();
            
            List<Patch> patches = DatasetsUtil.getDatasetPatchesTAM(newDataset.getDisplayPath(), newDatasetFile.toPath(), newDataset.getOriginId(), dataPath);

            // The asset service is written to only when exactly two patches come back; any other
            // count is treated as a failure, and the local files are still moved below.
            if(patches.size() == 2)
            {
                try 
                {
                    assetService.writeChangeToTAM(apiCursor.getProjectId(), newDataset.getOriginId(), newDataset.getOriginBranch(), patches);
                    success = true;
                } 
                catch (Exception e) 
                {
                    DatasetsLogger.getLogger().error("Update client failed ", e);
                    success = false;
                }
            } 
            else 
            {
                success = false;
                log.error("We did not get the patches properly");
            }
        }
        else
        {
            success = true;
            dataPath = DatasetsUtil.extractDatasetId(apiCursor.getDatasetId());
        }
        // The move is attempted even when the origin write failed. A move failure is logged; in
        // workbench mode the move is the origin update, so it also makes the return value false.
        try
        {
            Path filePath = new File(dataPath).toPath();
            // The data file is moved first and its metadata file second; if the second move fails,
            // the data file has already been replaced.
            Files.move(newDatasetFile.toPath(), filePath, StandardCopyOption.REPLACE_EXISTING);

            // replace metadata
            Files.move(DataSetUtil.createMetadataPath(newDatasetFile.getPath()), DataSetUtil.createMetadataPath(dataPath), 
            StandardCopyOption.REPLACE_EXISTING);
        }
        catch(IOException e)
        {
            log.error("Replace original failed ", e);
            if(Boolean.TRUE.equals(DatasetsUtil.wbMode(apiCursor.getProjectId())))
            {
                success = false;
            }
        }
        return success;
    }

    // Systems Management Functions.

    /**
     * runs every minute
     */
    @Scheduled(fixedRate = 60000)
    public void cleanExpiredCursors() {
        // Cursors are counted here across all projects, including ones that cleanExpiredCursors is
        // about to drop. The stored total is therefore counted before expiry in this same pass.
        long cursorCount = 0L;
        // loop through projects.
        ProjectMap projectTracker = ProjectMap.getInstance();
        Iterator<Map.Entry<String, DatasetMap>> projectIterator = projectTracker.getMap().entrySet().iterator();
        while (projectIterator.hasNext()) {
            Map.Entry<String, DatasetMap> projectEntry = projectIterator.next();

            // For each dataset, delete the cursors past their lifespan.
            Iterator<Map.Entry<String, CachedDataset>> datasetIterator = projectEntry.getValue().entrySet().iterator();
            while (datasetIterator.hasNext()) {
                Map.Entry<String, CachedDataset> datasetEntry = datasetIterator.next();

                Collection<CachedCursor> activeCursors = datasetEntry.getValue().getAllActiveCursors();
                cursorCount += activeCursors.size();
                // A dataset with no active cursors only has its temp files removed; its entry
                // stays in the map.
                if (activeCursors.isEmpty()) {
                    deleteDatasetsWithNoCursors(datasetEntry);
                } else {
                    datasetEntry.getValue().cleanExpiredCursors(config.getCursorLifespan());
                }
            }
        }
        projectTracker.setCursorCount(cursorCount);
    }

    /**
     * Deletes the temp files of a dataset that has no cursors:
     * - for an OTD dataset, once its last access is more than 'generatedFileLifespan' seconds in the past.
     * - for any other dataset, right away.
     * 
     * @param datasetEntry
     */
    protected void deleteDatasetsWithNoCursors(Map.Entry<String, CachedDataset> datasetEntry) {
        try {
            Optional<Dataset> serverDataset = dBDatasetMetadataService.findByDatasetId(datasetEntry.getKey(), null);
            if (serverDataset.isPresent() && serverDataset.get().getOriginType().equals(OriginEnum.OTD.toString())) {
                // Example: with a lifespan of 3600, files for an OTD dataset last accessed at
                // 10:00 are deleted on the first run after 11:00.
                if (OffsetDateTime.now().isAfter(datasetEntry.getValue().getLastAccessed().plusSeconds(config.getGeneratedFileLifespan()))) {
                    for (String filePath : datasetEntry.getValue().getAllPaths()) {
                        DatasetsUtil.deleteTempFiles(filePath);
                    }
                }
            } else {
                for (String filePath : datasetEntry.getValue().getAllPaths()) {
                    DatasetsUtil.deleteTempFiles(filePath);
                }
            }
        } catch (Exception e) {
            // On any failure, such as a lookup error, only the file at the empty-suffix local path
            // is deleted. This falls back from deleting every known path.
            DatasetsUtil.deleteTempFiles(datasetEntry.getValue().getLocalPath(""));
        }
    }

    public void closeExpiredCursor(Map.Entry<String, CachedCursor> cursorEntry) {
        // The UI cursor is marked for automatic closing. However that
        // close call *never* causes a file write.
        // It may still pop an exception when trying to close the file.
        try {
            if (cursorEntry.getValue().getCursorId().equals(config.getUICursorName())) {
                cursorEntry.getValue().getCursor().close(false, false, false);
            } else {
                // If this is a read cursor, then we won't write back, otherwise we will.
                boolean save = true;
                // Only cursors in READ mode skip the write-back. READWRITE, OVERWRITE and DELETE
                // cursors are saved as they expire.
                if (DSAccessMode.READ == cursorEntry.getValue().getCursor().getCursorOptions().getDsAccessMode()) {
                    save = false;
                }
                cursorEntry.getValue().getCursor().close(save, save, false);
            }
        } catch (DataSetException e) {
            log.warn("Expired dataset {} did not close properly ", cursorEntry.getKey(), e);
        }
    }

}
