/*
 * Serves the REST endpoints under /rest/projects/{projectId}/datasets: listing datasets with
 * filters and swap candidates, reading and patching global metadata, creating datasets, streaming
 * a dataset's file, and listing or discarding undo/redo journal changes. Most handlers first
 * resolve a CachedDataset through datasetService.lookUpDataset, read metadata through
 * datasetService, and persist through dBDatasetMetadataService. Creation has two paths.
 * Fabrication requests generate a file through fabricationService and register it in the cache.
 * All other requests upload a CSV plus its metadata sidecar through assetService. The ProjectMap
 * singleton's per-project DatasetMap is shared state: OTD creation checks it for id collisions and
 * adds entries to it, and deleteChanges marks it sync pending for a branch.
 */
package com.hcl.products.onetest.datasets.service.api;

import com.fasterxml.uuid.Generators;
import com.hcl.products.onetest.common.journal.JournalException;
import com.hcl.products.onetest.datasets.model.AccessModeEnum;
import com.hcl.products.onetest.datasets.model.Cursor;
import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.model.DatasetCreationFields;
import com.hcl.products.onetest.datasets.model.DatasetCreationFieldsDataFabrication;
import com.hcl.products.onetest.datasets.model.DatasetCreationFieldsTAM;
import com.hcl.products.onetest.datasets.model.DatasetEditableFields;
import com.hcl.products.onetest.datasets.model.DatasetList;
import com.hcl.products.onetest.datasets.model.DatasetTypeEnum;
import com.hcl.products.onetest.datasets.model.FetchModeEnum;
import com.hcl.products.onetest.datasets.model.OriginEnum;
import com.hcl.products.onetest.datasets.model.ShareModeEnum;
import com.hcl.products.onetest.datasets.model.journal.ChangeEditType;
import com.hcl.products.onetest.datasets.model.journal.JournalChangesResp;
import com.hcl.products.onetest.datasets.model.journal.LightJournalChange;
import com.hcl.products.onetest.datasets.service.cache.CachedCursor;
import com.hcl.products.onetest.datasets.service.cache.CachedDataset;
import com.hcl.products.onetest.datasets.service.cache.DatasetMap;
import com.hcl.products.onetest.datasets.service.cache.ProjectMap;
import com.hcl.products.onetest.datasets.service.errors.FieldLockedException;
import com.hcl.products.onetest.datasets.service.errors.FieldNotProvidedException;
import com.hcl.products.onetest.datasets.service.errors.InternalServerErrorException;
import com.hcl.products.onetest.datasets.service.errors.RowsDoNotExistException;
import com.hcl.products.onetest.datasets.service.persistence.IDatasetMetadataService;
import com.hcl.products.onetest.datasets.service.sources.AssetService;
import com.hcl.products.onetest.datasets.service.sources.FabricationService;
import com.hcl.products.onetest.datasets.service.util.DatasetsUtil;
import com.hcl.products.onetest.datasets.util.DataSetUtil;
import com.hcl.products.onetest.datasets.util.DatasetsLogger;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.InputStreamResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Validated
@RestController
public class DatasetController {
    private static final Logger log = LoggerFactory.getLogger(DatasetController.class);

    /**
     * Metadata persistence. Here it is used to search by column names, save records and delete the
     * per-user record.
     */
    @Autowired
    private IDatasetMetadataService dBDatasetMetadataService;

    /**
     * Cache and metadata layer: dataset lookup, cursor creation and closing, and reading or
     * writing global metadata.
     */
    @Autowired
    private DatasetService datasetService;

    /**
     * Asset-side operations: syncing datasets for a branch and creating a dataset from a map of
     * asset paths to local files.
     */
    @Autowired
    private AssetService assetService;

    /**
     * Fabrication operations: syncing schema datasets and generating data files. It is also passed
     * to each CachedDataset created for fabricated data.
     */
    @Autowired
    private FabricationService fabricationService;

    @Operation(summary = "Delete dataset file", operationId = "deleteDatasetFile", description = "Delete a dataset file", tags = {"File"})

    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successful operation"),
            @ApiResponse(responseCode = "404", description = "Not found") })

    @DeleteMapping(value = "/rest/projects/{projectId}/datasets/{datasetId}/file/")
    public ResponseEntity<Void> deleteDatasetFile(
            @Parameter(description = "Id of project" ) @PathVariable("projectId") String projectId,
            @Parameter(description = "Id of dataset" ) @PathVariable("datasetId") String datasetId
    ) {
        return new ResponseEntity<Void>(HttpStatus.NOT_IMPLEMENTED);
    }


    /**
     * Streams a dataset's content as a download. The handler opens a reserved, sequential,
     * read-only, non-wrapping cursor under a fresh id, then opens the file at the local path
     * resolved for that cursor id. A missing file makes FileInputStream throw
     * FileNotFoundException, which leaves the method unhandled.
     */
    @Operation(summary = "Get dataset file", operationId = "getDatasetFile", description = "Retrieves the file associated with the dataset.", tags = {"File"})
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Dataset file"),
            @ApiResponse(responseCode = "404", description = "Dataset file not found")})

    @GetMapping(value = "/rest/projects/{projectId}/datasets/{datasetId}/file/", produces = {"text/csv", "application/octet-stream"})
    public ResponseEntity<Resource> getDatasetFile(
            @Parameter(description = "Id of project" ) @PathVariable("projectId") String projectId,
            @Parameter(description = "Id of dataset" ) @PathVariable("datasetId") String datasetId) throws FileNotFoundException {
        // The download is named after the dataset id, not its display name.
        String fileName = datasetId;
        CachedDataset dataset = datasetService.lookUpDataset(projectId, datasetId, true);
        // Generates a time-based UUID string, so each download gets its own cursor id.
        String cursorId = Generators.timeBasedGenerator().generate().toString();

        Cursor cursorMetadata = Cursor.builder()
                .cursorId(cursorId)
                .owner(DatasetsUtil.getUserId(projectId))
                .shareMode(ShareModeEnum.RESERVED)
                .fetchMode(FetchModeEnum.SEQUENTIAL)
                .accessMode(AccessModeEnum.READ)
                .wrap(false)
                .build();

        // The cursor must be created first, because the local path on the next line is resolved
        // with this same cursor id.
        datasetService.createCursor(cursorMetadata, dataset, null);

        File file = new File(Paths.get(dataset.getLocalPath(cursorId)).toString());

        // The open stream is handed to Spring, which reads it while writing the response body.
        InputStreamResource resource = new InputStreamResource(new FileInputStream(file));

        return ResponseEntity.ok()
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment;filename=\"" + fileName + "\"")
                .body(resource);
    }

    /**
     * Builds the filtered dataset list. The steps run in order: an early exit for status checks or
     * wb mode, a sync with the assets for the branch, an optional fabrication sync, a database
     * search, per-dataset filtering, optional replacement of the matches by swap candidates, and a
     * sort by display path.
     */
    @Operation(summary = "List of datasets in a project", operationId = "getDatasetList", description = "", tags = {"Datasets"})

    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "List of datasets"),
            @ApiResponse(responseCode = "404", description = "Project not found") })

    @GetMapping(value = "/rest/projects/{projectId}/datasets/", produces = {"application/json"})
    public ResponseEntity<DatasetList> getDatasetList(
            @Parameter(description = "Id of project" ) @PathVariable("projectId") String projectId,
            @Parameter(description = "Filter datasets by branch" ) @Valid @RequestParam(value = "branch", required = true) String branch,
            @Parameter(description = "Filter datasets by TAM assetId" ) @Valid @RequestParam(value = "assetId", required = false) String assetId,
            @Parameter(description = "Filter datasets by column name(s)" ) @Valid @RequestParam(value = "columnNames", required = false) List<String> columnNames,
            @Parameter(description = "Filter out datasets of the specified datasetType(s)" ) @Valid @RequestParam(value = "ignoreTypes", required = false) List<String> ignoreTypes,
            @Parameter(description = "Filter datasets by classificationId" ) @Valid @RequestParam(value = "classificationId", required = false) String classificationId,
            @Parameter(description = "Find swap candidates for datasets matching the criteria (returns swap candidates only, excluding original matches)") @Valid @RequestParam(value = "findSwaps", required = false) Boolean findSwaps,
            @Parameter(description = "Used to tell if dataset service is running. No dataset list will be returned") @Valid @RequestParam(value = "statusCheck", required = false) Boolean statusCheck
    ) {

        // A status check answers 204 with no body before any sync or search runs. A null or false
        // value continues normally.
        if (Boolean.TRUE.equals(statusCheck)) {
            return new ResponseEntity<>(HttpStatus.NO_CONTENT);
        }
        
        // wbMode may return null, which Boolean.TRUE.equals treats as false. In wb mode the
        // request ends here with 501, before any sync.
        if (Boolean.TRUE.equals(DatasetsUtil.wbMode(projectId))) {
            return new ResponseEntity<>(HttpStatus.NOT_IMPLEMENTED);
        }
        
        // Sync datasets with TAM on branch param
        assetService.syncDatasetsWithTAM(projectId, branch);

        // Sync datasets from OTD only if 'schema' datasetType is not in ignoreTypes
        boolean showSchemas;
        // The match is case-insensitive against the SCHEMA constant. For example,
        // ignoreTypes=["Schema"] skips the fabrication sync and also hides OTD schema entries in
        // the filter below.
        if(ignoreTypes != null && ignoreTypes.stream().anyMatch(DatasetTypeEnum.SCHEMA.toString()::equalsIgnoreCase)) {
            showSchemas = false;
        } else {
            showSchemas = true;
            fabricationService.syncDatasetsWithOTD(projectId);
        }
    
        // Kept as a Set because the swap search below tests membership against it.
        Set<Dataset> resultSet = new HashSet<>();
        List<Dataset> datasets = dBDatasetMetadataService.searchByColumnNames(projectId, columnNames, assetId, branch, false);

        // If search criteria are met, add dataset to results
        for(Dataset match : datasets) {
            try {
                // A dataset is kept when its origin is not OTD, or when schemas are shown and its
                // type is not csv. In both cases, a given classificationId must also equal the
                // dataset's. So fabricated datasets, which workerCreateOTDDataset saves as OTD
                // with type csv, never appear here. An OTD entry of another type appears only when
                // schemas are not ignored.
                if((!match.getOriginType().equalsIgnoreCase(OriginEnum.OTD.toString()) || (showSchemas && !match.getDatasetType().equalsIgnoreCase("csv"))) && 
                    (classificationId == null || StringUtils.equals(match.getClassificationId(), classificationId))) {
                    resultSet.add(match);
                }
            } catch(Exception e) {
                // A record that throws during the check, such as one with a null origin or type,
                // is logged and skipped, so one bad entry does not fail the whole listing.
                log.warn("Failed to add dataset to list: ", e);
            }
        }

        // With findSwaps, each match's column names are searched again on the same branch with no
        // asset filter. Anything not already a match becomes a candidate, and the candidates
        // replace the matches entirely. The origin and classification tests above are not applied
        // to candidates.
        if(Boolean.TRUE.equals(findSwaps)) {
            // Search for swap candidates of resultSet and add to swap candidate list
            Set<Dataset> swapCandidateSet = new HashSet<>();
            for(Dataset result : resultSet) {
                List<Dataset> swapCandidates = dBDatasetMetadataService.searchByColumnNames(projectId, result.getColumnNames(), null, branch, false);
                for(Dataset swap : swapCandidates) {
                    // Excludes the original matches. The candidate set also merges duplicates
                    // found through several matches.
                    if(!(resultSet.contains(swap))) {
                        swapCandidateSet.add(swap);
                    }
                }
            }
            resultSet = swapCandidateSet;
        }

        // An empty result is only logged at debug level; the response is still 200 with an empty
        // list.
        if(resultSet.isEmpty()) {
            log.debug("Unable to find any datasets matching the search criteria.");
        }

        List<Dataset> resultList = new ArrayList<>(resultSet);

        // String.compareTo gives a case-sensitive lexicographic order, so for example "Zeta" sorts
        // before "alpha".
        resultList.sort((object1, object2) -> object1.getDisplayPath().compareTo(object2.getDisplayPath()));

        return ResponseEntity.status(HttpStatus.OK).body(new DatasetList(resultList));
    }

    /**
     * Returns the dataset's global metadata. The handler looks the dataset up, then asks
     * datasetService for its metadata with a null second argument.
     */
    @Operation(summary = "Get global dataset metadata", operationId = "getGlobalMetadata", description = "Retrieves dataset metadata such as persistent cursor and encryption information.", tags = {"Datasets"})
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Dataset metadata"),
            @ApiResponse(responseCode = "404", description = "Not found") })

    @GetMapping(value = "/rest/projects/{projectId}/datasets/{datasetId}/", produces = {"application/json"})
    public ResponseEntity<Dataset> getGlobalMetadata(
            @Parameter(description = "Id of project" ) @PathVariable("projectId") String projectId,
            @Parameter(description = "Id of dataset",required=true ) @PathVariable("datasetId") String datasetId) {

        CachedDataset rad = datasetService.lookUpDataset(projectId, datasetId, true);

        Dataset resp = datasetService.getGlobalMetadata(rad, null);

        return ResponseEntity.status(HttpStatus.OK).body(resp);
    }



    /**
     * Applies a partial update. For each editable field, null means keep the stored value and
     * non-null means replace it. A few fields have extra checks. The merged record is written
     * through setGlobalMetadata, and the response re-reads the metadata so it shows what was
     * stored.
     */
    @Operation(summary = "Modify global dataset metadata", operationId = "modifyGlobalMetadata", description = "", tags = {"Datasets"})

    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successful operation"),
            @ApiResponse(responseCode = "404", description = "Not found") })

    @PatchMapping(value = "/rest/projects/{projectId}/datasets/{datasetId}/", produces = {"application/json"}, consumes = {"application/json"})
    public ResponseEntity<Dataset> modifyGlobalMetadata(
            @Parameter(description = "Id of project" ) @PathVariable("projectId") String projectId,
            @Parameter(description = "Id of dataset" ) @PathVariable("datasetId") String datasetId,
            @Parameter(description = "The properties of the dataset to modify" ) @Valid @RequestBody DatasetEditableFields datasetEditableFields
    ) {
        CachedDataset rad = datasetService.lookUpDataset(projectId, datasetId, true);

        // The current metadata is the base that every field not supplied in the body falls back
        // to.
        Dataset metadata = datasetService.getGlobalMetadata(rad, null);

        // Captured before any change, so setGlobalMetadata receives the previous classification
        // alongside the new one.
        String oldClassificationId = metadata.getClassificationId();

        // Type of values not checked only null checks to verify if a field was provided

        int namesRow = metadata.getNamesRow();
        // Once any column is encrypted, namesRow is locked. Sending the same value is accepted,
        // but a different one throws. For example, with encrypted columns present and namesRow 1,
        // a request with 1 passes and a request with 2 raises FieldLockedException("namesRow").
        if (datasetEditableFields.getNamesRow() != null) {
            // Error if any encrypted columns and namesRow does not match field
            if(!metadata.getEncryptedColumns().isEmpty() && !datasetEditableFields.getNamesRow().equals(metadata.getNamesRow()))
            {
                throw new FieldLockedException("namesRow");
            }
            namesRow = datasetEditableFields.getNamesRow();
        }

        // Unboxed into an int, like namesRow, so the stored value must be non-null.
        int contentStartsOn = metadata.getContentStartsOn();
        // Same lock rule as namesRow: with encrypted columns, only the current contentStartsOn
        // value is accepted.
        if (datasetEditableFields.getContentStartsOn() != null) {
            // Error if any encrypted columns and contentStartsOn does not match field
            if(!metadata.getEncryptedColumns().isEmpty() && !datasetEditableFields.getContentStartsOn().equals(metadata.getContentStartsOn()))
            {
                throw new FieldLockedException("contentStartsOn");
            }
            contentStartsOn = datasetEditableFields.getContentStartsOn();
        }

        // Kept as a Boolean, so a stored null survives when the body omits the field.
        Boolean treatEmptyAsNull = metadata.getTreatEmptyAsNull();
        if (datasetEditableFields.getTreatEmptyAsNull() != null) {
            treatEmptyAsNull = datasetEditableFields.getTreatEmptyAsNull();
        }

        // Text settings are replaced by any non-null value in the body, with no content check.
        String treatTextAsNull = metadata.getTreatTextAsNull();
        if (datasetEditableFields.getTreatTextAsNull() != null) {
            treatTextAsNull = datasetEditableFields.getTreatTextAsNull();
        }


        String treatTextAsEmpty = metadata.getTreatTextAsEmpty();
        if (datasetEditableFields.getTreatTextAsEmpty() != null) {
            treatTextAsEmpty = datasetEditableFields.getTreatTextAsEmpty();
        }

        int currentRow = metadata.getCurrentRow();
        if (datasetEditableFields.getCurrentRow() != null) {
            // The requested row may equal totalRows but not exceed it. With totalRows 10,
            // currentRow 10 is accepted, while 11 raises RowsDoNotExistException carrying the set
            // {11}.
            if(datasetEditableFields.getCurrentRow() > metadata.getTotalRows())
            {
                throw new RowsDoNotExistException(new HashSet<>(Arrays.asList(datasetEditableFields.getCurrentRow())));
            }
            currentRow = datasetEditableFields.getCurrentRow();
        }

        String classificationId = metadata.getClassificationId();
        if (datasetEditableFields.getClassificationId() != null) {
            classificationId = datasetEditableFields.getClassificationId();
        }

        // A classification password requires a classificationId
        if (datasetEditableFields.getClassificationPassword() != null && datasetEditableFields.getClassificationId() == null) {
            throw new FieldNotProvidedException("classificationId");
        }

        String datasetType = metadata.getDatasetType();
        if (datasetEditableFields.getDatasetType() != null) {
            datasetType = datasetEditableFields.getDatasetType();
        }

        // separator is read only
        Dataset appliedMetadata = metadata.toBuilder()
                .classificationId(classificationId)
                .namesRow(namesRow)
                .contentStartsOn(contentStartsOn)
                .treatEmptyAsNull(treatEmptyAsNull)
                .treatTextAsNull(treatTextAsNull)
                .treatTextAsEmpty(treatTextAsEmpty)
                .currentRow(currentRow)
                .datasetType(datasetType)
                .separator(metadata.getSeparator())
                .build();

        String datasetPath;

        // In wb mode the display path is passed to setGlobalMetadata; otherwise the dataset's
        // local path under an empty key is passed.
        if(Boolean.TRUE.equals(DatasetsUtil.wbMode(projectId))){
            datasetPath = metadata.getDisplayPath();
        }else {
            datasetPath = rad.getLocalPath("");
        }

        datasetService.setGlobalMetadata(appliedMetadata, oldClassificationId, datasetEditableFields.getClassificationPassword(), datasetPath);

        // Re-reads after the write instead of returning appliedMetadata, so the response reflects
        // whatever setGlobalMetadata stored.
        return ResponseEntity.status(HttpStatus.OK).body(datasetService.getGlobalMetadata(rad , null));
    }



    /**
     * Creates a dataset and chooses the path by the body's runtime type. A fabrication body goes
     * to workerCreateOTDDataset; any other body is cast to the TAM type, so an unrelated subtype
     * would fail the cast. A null result becomes 409. Otherwise the new dataset is looked up by id
     * and its global metadata returned.
     */
    @Operation(summary = "Dataset create", operationId = "createDataset", description = "", tags = {"Datasets"})

    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successful operation"),
            @ApiResponse(responseCode = "409", description = "Create dataset failed"),
            @ApiResponse(responseCode = "404", description = "Not found") })

    @PostMapping(value = "/rest/projects/{projectId}/datasets/", produces = {"application/json"}, consumes = {"application/json"})
    public ResponseEntity<Dataset> postDataset(
            @Parameter(description = "Id of project" ) @PathVariable("projectId") String projectId,
            @Parameter(description = "TAM branch" ) @RequestParam(value = "branch", required = false) String branch,
            @Parameter(description = "The properties of the dataset to create" ) @Valid @RequestBody DatasetCreationFields datasetCreationFields
    ) {

        Dataset dataset = null;

        if (datasetCreationFields instanceof DatasetCreationFieldsDataFabrication) {
            dataset = workerCreateOTDDataset(projectId, (DatasetCreationFieldsDataFabrication) datasetCreationFields);
        } else {
            dataset = workerCreateTAMDataset(projectId, branch, (DatasetCreationFieldsTAM) datasetCreationFields);
        }

        // Only the TAM path yields null here, for example when the temporary CSV cannot be
        // created, or when assetService.createDataset returns null. The fabrication path either
        // returns a dataset or throws.
        if(dataset == null) {
            return ResponseEntity.status(HttpStatus.CONFLICT).body(null);
        }

        // The new dataset is looked up with false as the third argument, where the other handlers
        // pass true.
        return ResponseEntity.status(HttpStatus.OK).body(datasetService.getGlobalMetadata(datasetService.lookUpDataset(projectId, dataset.getDatasetId(), false), null));

    }

    /**
     * Builds a map from target asset paths to local files and hands it to
     * assetService.createDataset. The map holds the data file and the metadata file beside it.
     * Without a source, a starter CSV is written to a temporary file. With a source, the source
     * dataset's local file is used. The local files are deleted afterwards and a failed delete is
     * ignored. Returns null if the temporary file cannot be created.
     */
    public Dataset workerCreateTAMDataset(String projectId, String branch, DatasetCreationFieldsTAM datasetCreationFields) {
        HashMap<String, File> files;
        Dataset ds = null;
        files = new HashMap<>();
        // A null source means a blank dataset with generated starter content rather than a copy.
        if(datasetCreationFields.getSource() == null) {
            File csvFile = null;
            // Build a starter CSV file with its metadata
            try {
                // Created in the default temporary directory, so each request gets a distinct file
                // name.
                csvFile = File.createTempFile("csv", ".csv");

                DataSetUtil.createCSVFile(csvFile.toString(), 2, 1, "Column");

                // The temporary file's metadata is prepared for the target asset path before the
                // file map is built and uploaded.
                DataSetUtil.fixMetadata(csvFile.toPath(), datasetCreationFields.getTargetAssetPath());

                files.put(datasetCreationFields.getTargetAssetPath(), csvFile);
                // Keys are paths in the target asset, values are local files: the metadata key
                // derives from the target path, and its file from the local CSV path.
                files.put(DataSetUtil.createMetadataPath(datasetCreationFields.getTargetAssetPath()).toString(), DataSetUtil.createMetadataPath(csvFile.toString()).toFile());

                ds = assetService.createDataset(projectId, branch, datasetCreationFields, files);
            } catch (IOException e) {
                DatasetsLogger.getLogger().error("Create temp file failed", e);
            } finally {
                // Clean up
                try {
                    // The cleanup runs in finally, so both temporary files are removed whether or
                    // not the upload succeeded.
                    if (csvFile != null) {
                        Files.delete(csvFile.toPath());
                        Files.delete(DataSetUtil.createMetadataPath(csvFile.toString()));
                    }
                } catch (IOException e) {
                    // Ignore failure to delete temp file
                }
            }
        } else {
            // The source is resolved as a TAM dataset id built from the project, the source and
            // the branch, then looked up in the cache.
            CachedDataset cd = datasetService.lookUpDataset(projectId, DatasetsUtil.generateTAMDatasetId(projectId, datasetCreationFields.getSource(), branch), true);

            Path srcFile = Paths.get(cd.getLocalPath(""));
            // Rewrites the metadata of the source's local file for the target path, so the upload
            // carries metadata aimed at the new asset.
            DataSetUtil.fixMetadata(srcFile, datasetCreationFields.getTargetAssetPath());

            files.put(datasetCreationFields.getTargetAssetPath(), srcFile.toFile());
            files.put(DataSetUtil.createMetadataPath(datasetCreationFields.getTargetAssetPath()).toString(), DataSetUtil.createMetadataPath(srcFile.toString()).toFile());

            ds = assetService.createDataset(projectId, branch, datasetCreationFields, files);

            // Clean up
            try {
                // Only the data file at the source's local path is deleted here, and only after
                // createDataset returns. The metadata file is left in place.
                Files.delete(srcFile);
            } catch (IOException e) {
                // Ignore failure to delete temp file
            }
        }
        return ds;
    }


    /**
     * Creates a fabricated dataset from a schema dataset. It picks an unused OTD dataset id, reads
     * the schema, dictionary and group names from the source's cached metadata, and asks
     * fabricationService to generate the file. It then saves a metadata record with a fixed CSV
     * layout and registers a CachedDataset pointing at the generated file.
     */
    public Dataset workerCreateOTDDataset(String projectId, DatasetCreationFieldsDataFabrication datasetCreationFields) {
        log.trace("Recieved request to generate dataset from schema: {}", datasetCreationFields.getSource());

        //Generate a time-based UUID for the dataset id
        DatasetMap dsMap = ProjectMap.getInstance().getDatasetMapForProject(projectId);
        // Counts id attempts. For example, if the first id collides and the second does not, the
        // loop ends with attempts at 2.
        int attempts = 0;
        String datasetId;
        // Retry until the id doesn't collide with an existing dataset, giving up after 1000 attempts
        do {
            datasetId = DatasetsUtil.generateDatasetId(projectId, OriginEnum.OTD, Generators.timeBasedGenerator().generate().toString());
            attempts++;
        } while (dsMap.containsKey(datasetId) && attempts < 1000);

        // Tests the last id again instead of the counter, because the thousandth id may itself be
        // free. Only a collision on every attempt reaches the exception.
        if (dsMap.containsKey(datasetId)) {
            throw new InternalServerErrorException("Failed to generate UUID for fabricated data.");
        }

        log.trace("Generated UUID: {}", datasetId);

        //Get schemaSet for all name values
        Dataset schemaGroup = datasetService.getCachedMetadata(projectId, datasetCreationFields.getSource());

        // Generate the file
        String filePath = fabricationService.generateFile(projectId, datasetId,
                schemaGroup.getSchemaName(),
                schemaGroup.getDictionaryName(),
                schemaGroup.getGroupName(),
                datasetCreationFields.getRowsToGenerate().longValue(),
                datasetCreationFields.getSeed());

        //Construct the metadata
        Dataset dataset = Dataset.builder()
                .projectId(projectId)
                .datasetId(datasetId)
                .originType(OriginEnum.OTD.toString())
                .originId(filePath)
                .originPart(filePath)
                .schemaDatasetId(datasetCreationFields.getSource())
                .schemaName(schemaGroup.getSchemaName())
                .dictionaryName(schemaGroup.getDictionaryName())
                .groupName(schemaGroup.getGroupName())
                .seed(datasetCreationFields.getSeed())
                .displayPath("")
                .displayName("generatedDataExample")
                .totalRows(datasetCreationFields.getRowsToGenerate().longValue())
                .columnNames(new ArrayList<>()) //Always empty array
                .encryptedColumns(new ArrayList<>())
                .datasetType("csv")
                .namesRow(1)
                .contentStartsOn(2)
                .currentRow(1)
                .separator(",")
                .build();
        // The record is saved before cache registration. It is marked OTD with type csv, header on
        // row 1 and data from row 2, a combination that getDatasetList's filter always leaves out
        // of listings.
        dBDatasetMetadataService.save(dataset, null);


        //Register the generated dataset in the cache if not already present
        if (!dsMap.containsKey(dataset.getDatasetId())) {

            // The cache entry reads from the generated file through fabricationService. It is only
            // added when the id is absent, so an existing entry is never replaced.
            CachedDataset cachedDS = new CachedDataset(projectId, dataset.getDatasetId(), dataset.getDatasetType(), fabricationService);
            cachedDS.setDatasetPath(filePath);

            dsMap.put(cachedDS);
            log.trace("Mapped generated file: {}", dataset.getDisplayName());
        }

        return dataset;
    }

    @Operation(summary = "Upload dataset file", operationId = "postDatasetFile", description = "Upload a dataset file", tags = {"File"})

    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successful operation"),
            @ApiResponse(responseCode = "404", description = "Not found") })

    @PostMapping(value = "/rest/projects/{projectId}/datasets/{datasetId}/file/", consumes = {"multipart/form-data"})
    public ResponseEntity<Void> postDatasetFile(
            @Parameter(description = "Id of project" ) @PathVariable("projectId") String projectId,
            @Parameter(description = "Id of dataset" ) @PathVariable("datasetId") String datasetId,
            @Parameter(description = "") @RequestParam(value = "fileType", required = false) String fileType,
            @Parameter(description = "file detail" ) @Valid @RequestPart("file") MultipartFile file
    ) {



        return new ResponseEntity<Void>(HttpStatus.NOT_IMPLEMENTED);
    }

    /**
     * Lists journal changes for the caller's working copy. The local path is resolved under the
     * user id with the key "wb" in wb mode or "edit" otherwise, and the journal file beside that
     * path is read.
     */
    @Operation(summary = "Undo/Redo", operationId = "changes", description = "Returns a list of undo changes and redo changes", tags = {"Changes"})
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successful operation"),
            @ApiResponse(responseCode = "404", description = "Not found") })
    @GetMapping(value = "/rest/projects/{projectId}/datasets/{datasetId}/changes/", produces = {"application/json"})
    public ResponseEntity<JournalChangesResp> changes(
            @Parameter(description = "Id of project" ) @PathVariable("projectId") String projectId,
            @Parameter(description = "Id of dataset" ) @PathVariable("datasetId") String datasetId,
            @Parameter(description = "Types of changes to return (valid values are undo or redo)" ) @Valid @RequestParam(value = "listType", required = true) String listType
    ) {
        CachedDataset dataset = datasetService.lookUpDataset(projectId, datasetId, false);
        // Uses the two-argument overload keyed by user, so each user sees only the journal of
        // their own working copy.
        String localPath = dataset.getLocalPath(DatasetsUtil.getUserId(projectId), Boolean.TRUE.equals(DatasetsUtil.wbMode(projectId)) ? "wb" : "edit");
        List<LightJournalChange> changes = null;

        try {
            // contentEquals is exact and case-sensitive: only "undo" returns undo changes, and any
            // other value, such as "Undo", "redo" or "x", returns redo changes.
            if(listType.contentEquals("undo")) {
                changes = DatasetsUtil.getJournal(DataSetUtil.createJournalPath(localPath)).getChanges(ChangeEditType.UNDO);
            } else {
                changes = DatasetsUtil.getJournal(DataSetUtil.createJournalPath(localPath)).getChanges(ChangeEditType.REDO);
            }
        } catch (JournalException e) {
            // The journal error is logged and the response is still 200, with a null change list
            // inside JournalChangesResp.
            DatasetsLogger.getLogger().warn("Could not get journal, cannot apply changes");
        }

        return ResponseEntity.status(HttpStatus.OK).body(new JournalChangesResp(changes));

    }

    /**
     * Discards the caller's pending edits. The steps are to destroy the journal, then close the
     * edit cursor, then (outside wb mode) delete the per-user metadata record, optionally copy its
     * currentRow to the shared record, and mark the branch sync pending. Each of the first two
     * steps catches its own failure, so a later step still runs.
     */
    @Operation(summary = "Delete changes", operationId = "changes", description = "Delete the changes and push changes to TAM if save is true", tags = {"Changes"})
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successful operation"),
            @ApiResponse(responseCode = "404", description = "Not found") })

    @DeleteMapping(value = "/rest/projects/{projectId}/datasets/{datasetId}/changes/", produces = {"application/json"})
    public ResponseEntity<Void> deleteChanges(
            @Parameter(description = "Id of project" ) @PathVariable("projectId") String projectId,
            @Parameter(description = "Id of dataset" ) @PathVariable("datasetId") String datasetId,
            @Parameter(description = "Should we save changes to TAM" ) @Valid @RequestParam(value = "save", required = true) Boolean save
    ) {
        // Looked up with false, matching the journal path resolution used by changes.
        CachedDataset ds = datasetService.lookUpDataset(projectId, datasetId, false);
        String localPath = ds.getLocalPath(DatasetsUtil.getUserId(projectId), Boolean.TRUE.equals(DatasetsUtil.wbMode(projectId)) ? "wb" : "edit");

        // Remove the journal
        try {
            // A failed destroy is logged at warn level and the cursor is still closed.
            DatasetsUtil.getJournal(DataSetUtil.createJournalPath(localPath)).destroy();
        } catch (Exception e) {
            log.warn("Destroy of journal failed", e);
        }

        try{
            // Remove and close edit cursor
            CachedCursor apiCursor = ds.getCursor("edit");
            // A null means no edit cursor is open, which is not an error. The third argument to
            // closeCursor is false.
            if(apiCursor != null) {
                datasetService.closeCursor(ds, apiCursor, false);
            }
        }catch (Exception e){
            log.debug("Destroy of edit cursor failed", e);
        }

        // In wb mode only the journal and cursor are removed; no metadata is touched and no sync
        // is flagged.
        if(!Boolean.TRUE.equals(DatasetsUtil.wbMode(projectId))){
            //If ejecting user changes, preserve currentRow
            Dataset userDataset = datasetService.getGlobalMetadata(ds, null);
            // The user's metadata is read first, so its currentRow survives the deletion of the
            // per-user record, which is tagged with the current user as originUserId.
            dBDatasetMetadataService.delete(userDataset.toBuilder().originUserId(DatasetsUtil.getUserId()).build(), null);

            Dataset nonUserDataset = datasetService.getCachedMetadata(projectId, datasetId);
            // With save=true, only currentRow is carried over. For example, a user positioned at
            // row 42 leaves the shared record at 42, while save=false leaves the shared record's
            // own row unchanged.
            if(Boolean.TRUE.equals(save)) {
                //Use userDataset metadata but apply to nonUserDataset
                dBDatasetMetadataService.save(nonUserDataset.toBuilder().currentRow(userDataset.getCurrentRow()).build(), null);
            }

            String branch = nonUserDataset.getOriginBranch();
            // Mark project as sync pending for branch
            if(nonUserDataset.getOriginBranch() != null) {
                ProjectMap.getInstance().getDatasetMapForProject(projectId).setSyncPending(branch, true);
            }
        }

        // Undo/redo has been discarded
        return new ResponseEntity<>(HttpStatus.OK);
    }

}
