package com.hcl.products.onetest.datasets.service.api;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.afterburner.AfterburnerModule;
import com.fasterxml.uuid.Generators;
import com.hcl.products.onetest.common.journal.IJournal;
import com.hcl.products.onetest.common.journal.JournalException;
import com.hcl.products.onetest.common.journal.JournalFactory;
import com.hcl.products.onetest.common.journal.JournalUtil;
import com.hcl.products.onetest.datasets.DataSetException;
import com.hcl.products.onetest.datasets.DataSetMetadata;
import com.hcl.products.onetest.datasets.DataSetRow;
import com.hcl.products.onetest.datasets.IDataSetCursor;
import com.hcl.products.onetest.datasets.model.AccessModeEnum;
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
import com.hcl.products.onetest.datasets.model.FetchModeEnum;
import com.hcl.products.onetest.datasets.model.FindReplaceFields;
import com.hcl.products.onetest.datasets.model.FindReplaceResp;
import com.hcl.products.onetest.datasets.model.NextRows;
import com.hcl.products.onetest.datasets.model.RowList;
import com.hcl.products.onetest.datasets.model.ShareModeEnum;
import com.hcl.products.onetest.datasets.model.journal.ChangeEditType;
import com.hcl.products.onetest.datasets.model.journal.JournalChange;
import com.hcl.products.onetest.datasets.model.journal.JournalChangeBody;
import com.hcl.products.onetest.datasets.model.journal.JournalChangesResp;
import com.hcl.products.onetest.datasets.model.journal.LightJournalChange;
import com.hcl.products.onetest.datasets.service.cache.CachedCursor;
import com.hcl.products.onetest.datasets.service.cache.CachedDataset;
import com.hcl.products.onetest.datasets.service.config.DatasetsConfigProperties;
import com.hcl.products.onetest.datasets.service.errors.ColumnHeaderNotExistsException;
import com.hcl.products.onetest.datasets.service.errors.CursorNotFoundException;
import com.hcl.products.onetest.datasets.service.errors.FieldLockedException;
import com.hcl.products.onetest.datasets.service.persistence.IDatasetMetadataService;
import com.hcl.products.onetest.datasets.service.sources.AssetService;
import com.hcl.products.onetest.datasets.service.util.DatasetsUtil;
import com.hcl.products.onetest.datasets.structures.DataSetFind;
import com.hcl.products.onetest.datasets.structures.DataSetFound;
import com.hcl.products.onetest.datasets.util.DataSetUtil;
import com.hcl.products.onetest.datasets.util.ParseUtils;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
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
import org.springframework.web.bind.annotation.RestController;

@Validated
@RestController
public class CursorController {

    private final Logger log = LoggerFactory.getLogger(CursorController.class);

    protected static final String DATA = "data";
    protected static final String COLUMN_NAMES = "columns";
    protected static final String INDEX_LIST = "index_list";
    protected static final String FROM_ROW = "from";
    protected static final String TO_ROW = "to";
    public static final String ORIGINAL_DATA = "orig_data";

    @Autowired
    private DatasetsConfigProperties config;

    @Autowired
    private DatasetService datasetService;

    @Autowired
    private CursorService cursorService;

    @Autowired
    private AssetService assetService;

    @Autowired
    private SecretService secretService;

    @Autowired
    private BackendService backendService;

    @Autowired
    private IDatasetMetadataService dBDatasetMetadataService;

    /**
     * POST /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/columns/ : Add columns
     * The names or data (or both) of the columns to add (will be inserted in same order as the lists, starting at the given index)
     *
     * @param projectId    Id of project (required)
     * @param datasetId    Id of dataset (required)
     * @param cursorId     Id of cursor (required)
     * @param lastRetrievalTime When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412. (optional)
     * @param columnsList List: The columns to insert (optional)
     * @return Success (status code 200)
     *         or Not found (status code 404)
     *         or Client version of data is obsolete (status code 412)
     */
    @Operation(
        operationId = "addColumns",
        summary = "Add columns",
        description = "" ,
        tags = {"Columns"}
    )
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "Successful operation"),
        @ApiResponse(responseCode = "404", description = "Not found"),
        @ApiResponse(responseCode = "412", description = "Client version of data is obsolete")
    })
    @PostMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/columns/",
        consumes = { "application/json" }
    )
    public ResponseEntity<Void> addColumns(@Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId,
                                                    @Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,
                                                    @Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId,
                                                    @Parameter(description = "When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412." ) @Valid @RequestParam(value = "lastRetrievalTime", required = false) String lastRetrievalTime,
                                                    @Parameter(description = "The columns to insert" ) @Valid @RequestBody ColumnsList columnsList) throws DataSetException {
    	cursorService.workerAddColumns(projectId, datasetId, cursorId, lastRetrievalTime, columnsList);

        addJournalChange(projectId, datasetId, cursorId, JournalOpConstants.ADD_COLUMNS.name(), "Added columns(s) " + columnsList.getColumnNames().toString(), columnsList, null);

        return new ResponseEntity<>(HttpStatus.OK);
    }

    /**
     * POST /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/ : Create cursor, client chooses ID
     * Create a dataset cursor with a client-specified ID. Fails if already exists.
     *
     * @param projectId Id of project (required)
     * @param datasetId Id of dataset (required)
     * @param cursorId  Id of cursor (required)
     * @param cursor    Cursor: The properties of the cursor (optional)
     * @return Successful operation (status code 200)
     *         or Not found (status code 404)
     *         or Cursor already exists (status code 409)
     *         or Client version of data is obsolete (status code 412)
     */
    @Operation(
        operationId = "addCursorClient",
        summary = "Create cursor, client chooses ID",
        description = "",
        tags = {"Cursors"}
    )
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "Successful operation"),
        @ApiResponse(responseCode = "404", description = "Not found"),
        @ApiResponse(responseCode = "409", description = "Cursor already exists"),
        @ApiResponse(responseCode = "412", description = "Client version of data is obsolete")
    })
    @PostMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/",
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    public synchronized ResponseEntity<Cursor> addCursorClient(@Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId,
                                               @Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,
                                               @Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId,
                                               @Parameter(description = "The properties of the cursor" ) @Valid @RequestBody Cursor cursor) {

        return ResponseEntity.status(HttpStatus.OK).body(cursorService.workerCreateCursor(projectId, datasetId, cursor.toBuilder().cursorId(cursorId).build()));
    }

    /**
     * POST /rest/projects/{projectId}/datasets/{datasetId}/cursors/ : Create cursor, server chooses ID
     * Creates a dataset cursor with a server-chosen ID.
     *
     * @param projectId Id of project (required)
     * @param datasetId Id of dataset (required)
     * @param cursor    Cursor: The properties of the cursor (optional)
     * @return Successful operation (status code 200)
     *         or Not found (status code 404)
     *         or Cursor already exists (status code 409)
     *         or Client version of data is obsolete (status code 412)
     */
    @Operation(
        operationId = "addCursorServer",
        summary = "Create cursor, server chooses ID",
        description = "",
        tags = {"Cursors"}
    )
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "Successful operation"),
        @ApiResponse(responseCode = "404", description = "Not found"),
        @ApiResponse(responseCode = "409", description = "Cursor already exists"),
        @ApiResponse(responseCode = "412", description = "Client version of data is obsolete")
    })
    @PostMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/",
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    public ResponseEntity<Cursor> addCursorServer(@Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId,
                                               @Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,
                                               @Parameter(description = "The properties of the cursor" ) @Valid @RequestBody Cursor cursor) {

        Cursor cursorMetadata = Cursor.builder()
            .cursorId(Generators.timeBasedGenerator().generate().toString())
            .owner(cursor.getOwner())
            .lastActive(cursor.getLastActive())
            .shareMode(cursor.getShareMode())
            .fetchMode(cursor.getFetchMode())
            .accessMode(cursor.getAccessMode())
            .wrap(cursor.getWrap())
            .build();

        return ResponseEntity.status(HttpStatus.OK).body(cursorService.workerCreateCursor(projectId, datasetId, cursorMetadata));
    }

    /**
     * POST /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/ : Add rows
     * The contents of the rows to add (will be inserted starting at the given index)
     *
     * @param projectId    Id of project (required)
     * @param datasetId    Id of dataset (required)
     * @param cursorId     Id of cursor (required)
     * @param lastRetrievalTime When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412. (optional)
     * @param addRowsBody AddRowsBody: The rows to insert (optional)
     * @return Successful operation (status code 200)
     *         or Not found (status code 404)
     *         or Client version of data is obsolete (status code 412)
     */
    @Operation(
        operationId = "addRows",
        summary = "Add rows",
        description = "",
        tags = {"Rows"}
    )
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "Successful operation"),
        @ApiResponse(responseCode = "404", description = "Not found"),
        @ApiResponse(responseCode = "412", description = "Client version of data is obsolete")
    })
    @PostMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/",
        consumes = { "application/json" }
    )
    public ResponseEntity<Void> addRows(@Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId,
                                        @Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,
                                        @Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId,
                                        @Parameter(description = "When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412." ) @Valid @RequestParam(value = "lastRetrievalTime", required = false) String lastRetrievalTime,
                                        @Parameter(description = "The rows to insert" ) @Valid @RequestBody AddRowsBody addRowsBody) {
        cursorService.workerAddRows(projectId, datasetId, cursorId, lastRetrievalTime, addRowsBody, false);

        addJournalChange(projectId, datasetId, cursorId, JournalOpConstants.ADD_ROWS.name(), "Added " +
                Integer.toString(addRowsBody.getRowContent().size()) + " row(s) starting at row " +
                Integer.toString(addRowsBody.getIndex()), addRowsBody, null);

        return new ResponseEntity<>(HttpStatus.OK);
    }

    /**
     * PATCH /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/encryption/ : Change encryption key
     * Change the value used to encrypt the encrypted columns
     *
     * @param projectId    Id of project (required)
     * @param datasetId    Id of dataset (required)
     * @param cursorId     Id of cursor (required)
     * @param encryptionKeyChangeBody EncryptionKeyChangeBody: The old and new encryption keys (required)
     * @param lastRetrievalTime When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412. (optional)
     * @return Successful operation (status code 200)
     *         or Not found (status code 404)
     *         or Client version of data is obsolete (status code 412)
     */
    @Operation(
        operationId = "changeEncryptionKey",
        summary = "Change encryption key",
        description = "Change key",
        tags = {"Encryption"}
    )
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "Successful operation"),
        @ApiResponse(responseCode = "404", description = "Not found"),
        @ApiResponse(responseCode = "412", description = "Client version of data is obsolete")
    })
    @PatchMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/encryption/",
        consumes = { "application/json" }
    )
    public ResponseEntity<Void> changeEncryptionKey(@Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId,
                                                    @Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,
                                                    @Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId,
                                                    @Parameter(description = "The old and new encryption keys",required=true) @Valid @RequestBody EncryptionKeyChangeBody encryptionKeyChangeBody,
                                                    @Parameter(description = "When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412." ) @Valid @RequestParam(value = "lastRetrievalTime", required = false) String lastRetrievalTime) {

        CachedCursor apiCursor = cursorService.workerGetCursor(projectId, datasetId, cursorId, lastRetrievalTime);
        IDataSetCursor dstCursor = apiCursor.getCursor();

        DataSetMetadata metadata = dstCursor.getCursorMetadata();
        Set<String> columnNames = metadata.getEncryptedColumns();
        ArrayList<String> columnNamesList = new ArrayList<>(columnNames);

        cursorService.workerDecryptColumns(projectId, datasetId, cursorId, columnNamesList, encryptionKeyChangeBody.getOldKey(), lastRetrievalTime);
        cursorService.workerEncryptColumns(projectId, datasetId, cursorId, columnNamesList, encryptionKeyChangeBody.getNewKey(), lastRetrievalTime);

        // add journal entry
        try {
            Map<String, String> payLoad = JournalUtil.serializePayLoad(encryptionKeyChangeBody);
            payLoad.put(COLUMN_NAMES, ParseUtils.createString(columnNamesList, dstCursor.getCursorOptions().getMetadata().getSeparator()));
            addJournalChange(projectId, datasetId, cursorId, JournalOpConstants.CHANGE_ENCRYPTION_PASSWORD.name(), "Changed encryption key for column(s) " + columnNamesList.toString(), null, payLoad);
        } catch (JsonProcessingException e) {
            log.warn(e.getMessage());
        }

        return new ResponseEntity<>(HttpStatus.OK);
    }

    /**
     * PATCH /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/columns/decrypt/ : Decrypt columns
     * Decrypt the specified columns
     *
     * @param projectId    Id of project (required)
     * @param datasetId    Id of dataset (required)
     * @param cursorId     Id of cursor (required)
     * @param columnEncryptionBody ColumnEncryptionBody: The columns to decrypt, and the encryption key to use (required)
     * @param lastRetrievalTime When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412. (optional)
     * @return Successful operation (status code 200)
     *         or Not found (status code 404)
     *         or Client version of data is obsolete (status code 412)
     */
    @Operation(
        operationId = "decryptColumns",
        summary = "Decrypt columns",
        description = "Decrypt columns",
        tags = {"Encryption"}
    )
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "Successful operation"),
        @ApiResponse(responseCode = "404", description = "Not found"),
        @ApiResponse(responseCode = "412", description = "Client version of data is obsolete")
    })
    @PatchMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/columns/decrypt/",
        consumes = { "application/json" }
    )
    public ResponseEntity<Void> decryptColumns(@Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId,
                                               @Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,
                                               @Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId,
                                               @Parameter(description = "The columns to encrypt, and the encryption key to use",required=true) @Valid @RequestBody ColumnEncryptionBody columnEncryptionBody,
                                               @Parameter(description = "When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412." ) @Valid @RequestParam(value = "lastRetrievalTime", required = false) String lastRetrievalTime) {

        cursorService.workerDecryptColumns(projectId, datasetId, cursorId, columnEncryptionBody.getColumnNames(),
            columnEncryptionBody.getKey(), lastRetrievalTime);

        addJournalChange(projectId, datasetId, cursorId, JournalOpConstants.DECRYPT_COLUMN.name(), "Decrypted column " + columnEncryptionBody.getColumnNames().toString(), columnEncryptionBody, null);

        return new ResponseEntity<>(HttpStatus.OK);
    }

    /**
     * DELETE /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/columns/ : Delete columns
     * Deletes the specified columns.
     *
     * @param projectId  Id of project (required)
     * @param datasetId  Id of dataset (required)
     * @param cursorId   Id of cursor (required)
     * @param columnNames List: A column to delete (required)
     * @param lastRetrievalTime When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412. (optional)
     * @return Successful operation (status code 200)
     *         or Not found (status code 404)
     *         or Client version of data is obsolete (status code 412)
     */
    @Operation(
        operationId = "deleteColumns",
        summary = "Delete columns",
        description = "",
        tags = {"Columns"}
    )
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "Successful operation"),
        @ApiResponse(responseCode = "404", description = "Not found"),
        @ApiResponse(responseCode = "412", description = "Client version of data is obsolete")
    })
    @DeleteMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/columns/"
    )
    public ResponseEntity<Void> deleteColumns(@Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId,
                                              @Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,
                                              @Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId,
                                              @NotNull @Parameter(description = "A column to delete",required=true) @Valid @RequestParam(value = "columnNames", required = true) List<String> columnNames,
                                              @Parameter(description = "When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412." ) @Valid @RequestParam(value = "lastRetrievalTime", required = false) String lastRetrievalTime) throws DataSetException {

        CachedCursor apiCursor = cursorService.workerGetCursor(projectId, datasetId, cursorId, lastRetrievalTime);
        Map<String, Integer> indexColumns = apiCursor.getCursor().getCursorMetadata().getColHdrsIndexed();
        Set<String> conflicts = new HashSet<>();
        for(String column : columnNames){
            if(!indexColumns.containsKey(column)){
                conflicts.add(column);
            }
        }
        if(!conflicts.isEmpty()){
            throw new ColumnHeaderNotExistsException(conflicts);
        }
    	// build data to be deleted for journaling
        ColumnsList deletedData = getDeletedColumnData(columnNames, apiCursor);

        cursorService.workerDeleteColumns(projectId, datasetId, cursorId, lastRetrievalTime, columnNames);

        addJournalChange(projectId, datasetId, cursorId, JournalOpConstants.DELETE_COLUMNS.name(), "Deleted columns " + deletedData.getColumnNames().toString(), deletedData, null);

        return new ResponseEntity<>(HttpStatus.OK);
    }

    protected boolean addJournalChange(String projectId, String datasetId, String cursorId, String changeName, String message, Object data, Map<String, String> map) {
    	boolean persistChanges = false;
    	try {
            JournalChange jc = new JournalChange(changeName, message, (map == null) ? JournalUtil.serializePayLoad(data) : map);
            CachedDataset ds = datasetService.lookUpDataset(projectId, datasetId, false);
            CachedCursor apiCursor = ds.getCursor(cursorId);
            IJournal j = JournalFactory.getJournal(DataSetUtil.createJournalPath(apiCursor.getFilePath()));
            j.addChange(jc);
        } catch (JsonProcessingException e) {
            log.warn(e.getMessage());
        } catch (Exception e) {
            log.error(e.getMessage());
        }
    	return persistChanges;
    }

	protected ColumnsList getDeletedColumnData(List<String> columnNames, CachedCursor apiCursor) {
		IDataSetCursor dstCursor = apiCursor.getCursor();

        List<Integer> indexes = new ArrayList<Integer>();
        List<List<String>> values = new ArrayList<List<String>>();
        for (int  i = 0; i < columnNames.size(); ++i) {
            values.add(new ArrayList<String>());
        }
        Map<String, Integer> indexMap = dstCursor.getCursorMetadata().getColHdrsIndexed();
        for(String col : columnNames){
            indexes.add(indexMap.get(col) + 1);
        }

        int totalRows = (int)dstCursor.getCursorMetadata().getTotalRows();
        List<DataSetRow> rows = dstCursor.getRows(1, totalRows + 1);
        for (DataSetRow row : rows) {
        	int valueIndex = 0;
            for(String col : columnNames){
                values.get(valueIndex).add(row.getValue(col));
                ++valueIndex;
            }
        }

        return new ColumnsList(columnNames, indexes, values);
	}
    /**
     * DELETE /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/ : Delete cursor
     * Deletes the specified cursor.
     *
     * @param projectId    Id of project (required)
     * @param datasetId    Id of dataset (required)
     * @param cursorId     Id of cursor (required)
     * @param writeChanges True if changes made by this cursor should be saved, false if they should be discarded (optional)
     * @return Successful operation (status code 200)
     *         or Not found (status code 404)
     *         or Client version of data is obsolete (status code 412)
     */
    @Operation(
        operationId = "deleteCursor",
        summary = "Delete cursor",
        description = "",
        tags = {"Cursors"}
    )
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "Successful operation"),
        @ApiResponse(responseCode = "404", description = "Not found"),
        @ApiResponse(responseCode = "412", description = "Client version of data is obsolete")
    })
    @DeleteMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/"
    )
    public ResponseEntity<Void> deleteCursor(@Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId,
                                             @Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,
                                             @Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId,
                                             @Parameter(description = "True if changes made by this cursor should be saved, false if they should be discarded" ) @Valid @RequestParam(value = "writeChanges", required = false) Boolean writeChanges) throws DataSetException {

        cursorService.workerDeleteCursor(projectId, datasetId, cursorId, writeChanges);

        return new ResponseEntity<>(HttpStatus.OK);
    }

    /**
     * DELETE /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/ : Delete rows
     * Deletes the specified rows.
     *
     * @param projectId Id of project (required)
     * @param datasetId Id of dataset (required)
     * @param cursorId  Id of cursor (required)
     * @param lastRetrievalTime When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412. (optional)
     * @param row A specific individual row number to be deleted (optional)
     * @param fromRow Can be used with toRow to specify a range; when using with toRow, will take priority over row (optional)
     * @param toRow Can be used with fromRow to specify a range; when using with fromRow, will take priority over row; is inclusive (optional)
     * @return Successful operation (status code 200)
     *         or Not found (status code 404)
     *         or Client version of data is obsolete (status code 412)
     */
    @Operation(
        operationId = "deleteRows",
        summary = "Delete rows",
        description = "",
        tags = {"Rows"}
    )
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "Successful operation"),
        @ApiResponse(responseCode = "404", description = "Not found"),
        @ApiResponse(responseCode = "412", description = "Client version of data is obsolete")
    })
    @DeleteMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/"
    )
    public ResponseEntity<Void> deleteRows(@Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId,
                                           @Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,
                                           @Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId,
                                           @Parameter(description = "When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412." ) @Valid @RequestParam(value = "lastRetrievalTime", required = false) String lastRetrievalTime,
                                           @Parameter(description = "A specific individual row number to be deleted" ) @Valid @RequestParam(value = "row", required = false) List<Integer> row,
                                           @Parameter(description = "Can be used with toRow to specify a range; when using with toRow, will take priority over row" ) @Valid @RequestParam(value = "fromRow", required = false) Integer fromRow,
                                           @Parameter(description = "Can be used with fromRow to specify a range; when using with fromRow, will take priority over row; is inclusive"  ) @Valid @RequestParam(value = "toRow", required = false) Integer toRow) {

        CachedCursor apiCursor = cursorService.workerGetCursor(projectId, datasetId, cursorId, lastRetrievalTime);
        // lock the apiCursor for updates until operations are complete
        synchronized (apiCursor) {
            if (row != null) { // ascending: deleted from the back, and restored by undo from the front
                row = new ArrayList<>(row);
                Collections.sort(row);
            }
            List<List<String>>rowContent = cursorService.workerGetRows(projectId, datasetId, cursorId, lastRetrievalTime, row, fromRow, toRow, null, true);

            cursorService.workerDeleteRows(projectId, datasetId, cursorId, lastRetrievalTime, row, fromRow, toRow);

            // add journal entry
            try {
                AddRowsBody ar = new AddRowsBody(
                    (fromRow != null && toRow != null) ? fromRow : -1,
                    rowContent);

                Map<String, String> payLoad = JournalUtil.serializePayLoad(ar);

                // add from/to or index list to the payload of the JournalChange
                boolean indexList = false;

                if (fromRow != null && toRow != null) {
                    payLoad.put(TO_ROW, toRow.toString());
                    payLoad.put(FROM_ROW, fromRow.toString());
                } else {
                    String indexStr = ParseUtils.buildStringFromInts(row, apiCursor.getCursor().getCursorMetadata().getSeparator());
                    payLoad.put(INDEX_LIST, indexStr);
                    indexList = true;
                }

                addJournalChange(projectId, datasetId, cursorId, JournalOpConstants.DELETE_ROWS.name(), "Deleted rows " + (indexList ? row.toString() : payLoad.get(FROM_ROW) + "-" + payLoad.get(TO_ROW)), null, payLoad);
            } catch (JsonProcessingException e) {
                log.warn(e.getMessage());
            }
        }

        return new ResponseEntity<>(HttpStatus.OK);
    }

    /**
     * PATCH /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/columns/encrypt/ : Encrypt columns
     * Encrypt the specified columns
     *
     * @param projectId    Id of project (required)
     * @param datasetId    Id of dataset (required)
     * @param cursorId     Id of cursor (required)
     * @param columnEncryptionBody ColumnEncryptionBody: The columns to encrypt, and the encryption key to use (required)
     * @param lastRetrievalTime When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412. (optional)
     * @return Successful operation (status code 200)
     *         or Not found (status code 404)
     *         or Client version of data is obsolete (status code 412)
     */
    @Operation(
        operationId = "encryptColumns",
        summary = "Encrypt columns",
        description = "Encrypt columns",
        tags = {"Encryption"}
    )
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "Successful operation"),
        @ApiResponse(responseCode = "404", description = "Not found"),
        @ApiResponse(responseCode = "412", description = "Client version of data is obsolete")
    })
    @PatchMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/columns/encrypt/",
        consumes = { "application/json" }
    )
    public ResponseEntity<Void> encryptColumns(@Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId,
                                               @Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,
                                               @Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId,
                                               @Parameter(description = "The columns to encrypt, and the encryption key to use",required=true) @Valid @RequestBody ColumnEncryptionBody columnEncryptionBody,
                                               @Parameter(description = "When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412." ) @Valid @RequestParam(value = "lastRetrievalTime", required = false) String lastRetrievalTime) {

        cursorService.workerEncryptColumns(projectId, datasetId, cursorId, columnEncryptionBody.getColumnNames(),
            columnEncryptionBody.getKey(), lastRetrievalTime);

        addJournalChange(projectId, datasetId, cursorId, JournalOpConstants.ENCRYPT_COLUMN.name(), "Encrypted column " + columnEncryptionBody.getColumnNames().toString(), columnEncryptionBody, null);

        return new ResponseEntity<>(HttpStatus.OK);
    }

    /**
     * GET /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/ : Get the properties of a cursor
     * Returns the properties of the specified cursor
     *
     * @param projectId Id of project (required)
     * @param datasetId Id of dataset (required)
     * @param cursorId  Id of cursor (required)
     * @return Cursor metadata (status code 200)
     *         or Cached version is up-to-date (status code 304)
     *         or Invalid ID supplied (status code 400)
     *         or Not found (status code 404)
     */
    @Operation(
        operationId = "getCursor",
        summary = "Get the properties of a cursor",
        description = "",
        tags = {"Cursors"}
    )
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "Cursor metadata"),
        @ApiResponse(responseCode = "304", description = "Cached version is up-to-date"),
        @ApiResponse(responseCode = "400", description = "Invalid ID supplied"),
        @ApiResponse(responseCode = "404", description = "Not found")
    })
    @GetMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/",
        produces = { "application/json" }
    )
    public ResponseEntity<Cursor> getCursor(@Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId,
                                            @Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,
                                            @Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId) {

        CachedCursor apiCursor = datasetService.lookUpCursor(projectId, datasetId, cursorId);

        return ResponseEntity.status(HttpStatus.OK).body(apiCursor.getCursorMetadata());
    }

    /**
     * GET /rest/projects/{projectId}/datasets/{datasetId}/cursors/ : List of cursors for a dataset
     * Returns a list of cursors for the specified dataset
     *
     * @param projectId  Id of project (required)
     * @param datasetId  Id of dataset (required)
     * @param hideReadOnly Only show cursors with write access (optional)
     * @return List of cursors (status code 200)
     *         or Not found (status code 404)
     */
    @Operation(
        operationId = "getCursorList",
        summary = "List of cursors for a dataset",
        description = "",
        tags = {"Cursors"}
    )
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "List of cursors"),
        @ApiResponse(responseCode = "404", description = "Not found")
    })
    @GetMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/",
        produces = { "application/json" }
    )
    public ResponseEntity<CursorList> getCursorList(@Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId,
                                                    @Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,
                                                    @Parameter(description = "Only show cursors with write access" ) @Valid @RequestParam(value = "hideReadOnly", required = false) Boolean hideReadOnly) {

        ArrayList<Cursor> listOfCursors = new ArrayList<>();
        CachedDataset dataset = datasetService.lookUpDataset(projectId, datasetId, false);
        for (CachedCursor cachedCursor : dataset.getActiveCursors()) {
            if (hideReadOnly != null && hideReadOnly) {
                if (AccessModeEnum.READ == cachedCursor.getCursorMetadata().getAccessMode()) {
                    continue;
                }
            }
            listOfCursors.add(cachedCursor.getCursorMetadata());
        }
        return ResponseEntity.status(HttpStatus.OK).body(new CursorList(listOfCursors));
    }

    /**
     * GET /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/metadata/ : Get dataset metadata
     * Retrieves dataset metadata such as persistent cursor and encryption information.
     *
     * @param projectId Id of project (required)
     * @param datasetId Id of dataset (required)
     * @param cursorId  Id of cursor (required)
     * @return Dataset metadata (status code 200)
     *         or Not found (status code 404)
     */
    @Operation(
        operationId = "getMetadata",
        summary = "Get dataset metadata",
        description = "Retrieves dataset metadata such as persistent cursor and encryption information.",
        tags = {"Metadata"}
    )
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "Dataset metadata"),
        @ApiResponse(responseCode = "404", description = "Not found")
    })
    @GetMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/metadata/",
        produces = { "application/json" }
    )
    public ResponseEntity<Dataset> getMetadata(@Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId,
                                               @Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,
                                               @Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId) {

    	return ResponseEntity.status(HttpStatus.OK).body(cursorService.workerGetMetadata(projectId, datasetId, cursorId));
    }

    /**
     * GET /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/ : Get rows
     * Returns row content.
     *
     * @param projectId Id of project (required)
     * @param datasetId Id of dataset (required)
     * @param cursorId  Id of cursor (required)
     * @param lastRetrievalTime When the local data was last retrieved. If the data on the server hasn't changed since this time, a 304 response will be given. (optional)
     * @param row A specific row number (optional)
     * @param fromRow Can be used with toRow to specify a range (optional)
     * @param toRow Can be used with fromRow to specify a range (optional)
     * @param decrypt If true, any encrypted values will be decrypted in the response (optional)
     * @param maskEncrypted If true, any encrypted values will be masked with asterisks (optional)
     * @return Row content (status code 200)
     *         or Cached version is up-to-date (status code 304)
     *         or Invalid ID supplied (status code 400)
     *         or Not found (status code 404)
     */
    @Operation(
        operationId = "getRows",
        summary = "Get rows",
        description = "",
        tags = {"Rows"}
    )
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "Row content"),
        @ApiResponse(responseCode = "304", description = "Cached version is up-to-date"),
        @ApiResponse(responseCode = "400", description = "Invalid ID supplied"),
        @ApiResponse(responseCode = "404", description = "Not found")
    })
    @GetMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/",
        produces = { "application/json" }
    )
    public ResponseEntity<List<List<String>>> getRows(@Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId,
                                                                 @Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,
                                                                 @Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId,
                                                                 @Parameter(description = "When the local data was last retrieved. If the data on the server hasn't changed since this time, a 304 response will be given." ) @Valid @RequestParam(value = "lastRetrievalTime", required = false) String lastRetrievalTime,
                                                                 @Parameter(description = "A specific row number" ) @Valid @RequestParam(value = "row", required = false) List<Integer> row,
                                                                 @Parameter(description = "Can be used with toRow to specify a range" ) @Valid @RequestParam(value = "fromRow", required = false) Integer fromRow,
                                                                 @Parameter(description = "Can be used with fromRow to specify a range" ) @Valid @RequestParam(value = "toRow", required = false) Integer toRow,
                                                                 @Parameter(description = "If true, any encrypted values will be decrypted in the response" ) @Valid @RequestParam(value = "decrypt", required = false) Boolean decrypt,
                                                                 @Parameter(description = "If true, any encrypted values will be masked with asterisks" ) @Valid @RequestParam(value = "maskEncrypted", required = false) Boolean maskEncrypted) {

        OffsetDateTime clientLastRetrievalTime = null;
        if (null != lastRetrievalTime)
            clientLastRetrievalTime = OffsetDateTime.parse(lastRetrievalTime);

        // the UI cursor syncs the dataset with TAM before reading
        if (cursorId.equalsIgnoreCase(config.getUICursorName())) {
            assetService.syncOneDatasetWithTAM(projectId, datasetId);
        }

        CachedCursor apiCursor;
        try {
            apiCursor = datasetService.lookUpCursor(projectId, datasetId, cursorId);
        } catch (CursorNotFoundException e) {
            // a missing UI cursor is created on demand
            if(cursorId.equalsIgnoreCase(config.getUICursorName())){
                CachedDataset apiDataset = datasetService.lookUpDataset(projectId, datasetId, true);
                CachedCursor cur = apiDataset.getCursor(config.getUICursorName());
                if(cur != null){
                    throw e;
                }
                Cursor viewCursor = Cursor.builder()
                    .cursorId(cursorId)
                    .shareMode(ShareModeEnum.RESERVED)
                    .fetchMode(FetchModeEnum.SEQUENTIAL)
                    .accessMode(AccessModeEnum.OVERWRITE)
                    .wrap(true)
                    .build();
                apiCursor = datasetService.createCursor(viewCursor, apiDataset, null);
            } else {
                throw e;
            }
        }

        List<List<String>> resp;

        // lock the cursor for processing until rows have been returned
        synchronized (apiCursor) {
            String encryptionKey = null;
            if (Boolean.TRUE.equals(decrypt)) {
            	if (Boolean.FALSE.equals(DatasetsUtil.wbMode(projectId))) {
	                // get the encryption key
	                encryptionKey = secretService.getSecret(projectId, datasetId, datasetService.getCachedMetadata(projectId, datasetId).getClassificationId());
            	}
            }

            boolean maskEncryption = false;
            if (Boolean.TRUE.equals(maskEncrypted)) {
                maskEncryption = true;
            }

            if (null != clientLastRetrievalTime && clientLastRetrievalTime.isAfter(apiCursor.getLastModified())) {
                return new ResponseEntity<>(HttpStatus.NOT_MODIFIED);
            }

            resp = cursorService.workerGetRows(projectId, datasetId, cursorId, lastRetrievalTime, row, fromRow, toRow, encryptionKey, maskEncryption);
        }
        return ResponseEntity.status(HttpStatus.OK).body(resp);
    }

    /**
     * PATCH /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/columns/ : Modify column names
     * The names of the columns to modify (number of columns must remain the same)
     *
     * @param projectId    Id of project (required)
     * @param datasetId    Id of dataset (required)
     * @param cursorId     Id of cursor (required)
     * @param lastRetrievalTime When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412. (optional)
     * @param columnsNameChangeList ColumnsNameChangeList: The columns to modify (optional)
     * @return Successful operation (status code 200)
     *         or Not found (status code 404)
     *         or Client version of data is obsolete (status code 412)
     */
    @Operation(
        operationId = "modifyColumns",
        summary = "Modify column names",
        description = "This does not change column numbers, but can be used for modifying column auth (names).",
        tags = {"Columns"}
    )
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "Successful operation"),
        @ApiResponse(responseCode = "404", description = "Not found"),
        @ApiResponse(responseCode = "412", description = "Client version of data is obsolete")
    })
    @PatchMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/columns/",
        consumes = { "application/json" }
    )
    public ResponseEntity<Void> modifyColumns(@Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId,
                                              @Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,
                                              @Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId,
                                              @Parameter(description = "When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412." ) @Valid @RequestParam(value = "lastRetrievalTime", required = false) String lastRetrievalTime,
                                              @Parameter(description = "The columns to modify" ) @Valid @RequestBody ColumnsNameChangeList columnsNameChangeList) throws DataSetException {

    	cursorService.workerModifyColumns(projectId, datasetId, cursorId, lastRetrievalTime, columnsNameChangeList);

        addJournalChange(projectId, datasetId, cursorId, JournalOpConstants.RENAME_COLUMNS.name(), "Changed column names from " + columnsNameChangeList.getOldColumnNames().toString() + " to " + columnsNameChangeList.getNewColumnNames().toString(), columnsNameChangeList, null);

        return new ResponseEntity<>(HttpStatus.OK);
    }

    /**
     * PATCH /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/ : Modify cursor metadata
     * Updates the editable properties of a cursor.
     *
     * @param projectId    Id of project (required)
     * @param datasetId    Id of dataset (required)
     * @param cursorId     Id of cursor (required)
     * @param cursorEditableFields CursorEditableFields: The properties of the cursor to modify (optional)
     * @return Successful operation (status code 200)
     *         or Invalid ID supplied (status code 400)
     *         or Not found (status code 404)
     */
    @Operation(
        operationId = "modifyCursor",
        summary = "Modify cursor metadata",
        description = "Currently, the only operation this supports is keeping the cursor from timing out by updating the activity timestamp.",
        tags = {"Cursors"}
    )
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "Successful operation"),
        @ApiResponse(responseCode = "400", description = "Invalid ID supplied"),
        @ApiResponse(responseCode = "404", description = "Not found")
    })
    @PatchMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/",
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    public ResponseEntity<Cursor> modifyCursor(@Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId,
                                                       @Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,
                                                       @Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId,
                                                       @Parameter(description = "The properties of the cursor to modify" ) @Valid @RequestBody CursorEditableFields cursorEditableFields) {

        CachedCursor apiCursor = datasetService.lookUpCursor(projectId, datasetId, cursorId);

        if (BooleanUtils.isTrue(cursorEditableFields.getPing())) {
            apiCursor.renew();
        }

        return ResponseEntity.status(HttpStatus.OK).body(apiCursor.getCursorMetadata());
    }

    /**
     * PATCH /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/metadata/ : Modify dataset metadata
     * Updates the editable metadata properties of a dataset
     *
     * @param projectId    Id of project (required)
     * @param datasetId    Id of dataset (required)
     * @param cursorId     Id of cursor (required)
     * @param datasetEditableFields DatasetEditableFields: The properties of the dataset to modify (optional)
     * @return Successful operation (status code 200)
     *         or Not found (status code 404)
     */
    @Operation(
        operationId = "modifyMetadata",
        summary = "Modify dataset metadata",
        description = "",
        tags = {"Metadata"}
    )
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "Successful operation"),
        @ApiResponse(responseCode = "404", description = "Not found")
    })
    @PatchMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/metadata/",
        consumes = { "application/json" }
    )
    public ResponseEntity<Dataset> modifyMetadata(@Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId,
                                                          @Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,
                                                          @Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId,
                                                          @Parameter(description = "The properties of the dataset to modify" ) @Valid @RequestBody DatasetEditableFields datasetEditableFields) throws DataSetException {
        boolean shifting = false;
        CachedDataset apiDataset = datasetService.lookUpDataset(projectId, datasetId, true);
        CachedCursor apiCursor = datasetService.lookUpCursor(projectId, datasetId, cursorId);

        Dataset newMD;
        synchronized(apiCursor) {
            // header and start rows cannot move while columns are encrypted
            IDataSetCursor dstCursor = apiCursor.getCursor();
            DataSetMetadata currentMetadata = dstCursor.getCursorMetadata();
            if (null != datasetEditableFields.getNamesRow()) {
                if (!currentMetadata.getEncryptedColumns().isEmpty() && datasetEditableFields.getNamesRow() != currentMetadata.getColumnHeaderRow()) {
                    throw new FieldLockedException("namesRow");
                } else if (datasetEditableFields.getNamesRow() != currentMetadata.getColumnHeaderRow()){
                    shifting = true;
                }
            }
            if (null != datasetEditableFields.getContentStartsOn()) {
                if (!currentMetadata.getEncryptedColumns().isEmpty() && datasetEditableFields.getContentStartsOn() != currentMetadata.getDataStartRow()) {
                    throw new FieldLockedException("contentStartsOn");
                } else if (datasetEditableFields.getContentStartsOn() != currentMetadata.getDataStartRow()){
                    shifting = true;
                }
            }
            // a new separator re-parses the headers; check the result for conflicts
            if (datasetEditableFields.getSeparator() != null && !datasetEditableFields.getSeparator().equals(currentMetadata.getSeparator())){
                shifting = true;
                List<String> tmpHdrs = new ArrayList<>();
                ParseUtils.parseString(ParseUtils.createString(currentMetadata.getColHdrs(), currentMetadata.getSeparator()), tmpHdrs, datasetEditableFields.getSeparator());
                DatasetsUtil.checkForHeaderConflicts(Collections.emptySet(), tmpHdrs);
            }

            if (shifting)
                dstCursor.close(true, false, false);

            DataSetMetadata metadata = dstCursor.getCursorMetadata();
            if (null != datasetEditableFields.getNamesRow())
                metadata.setColumnHeaderRow(datasetEditableFields.getNamesRow());

            if (null != datasetEditableFields.getContentStartsOn())
                metadata.setDataStartRow(datasetEditableFields.getContentStartsOn());

            if (null != datasetEditableFields.getTreatEmptyAsNull())
                metadata.setEmptyStringIsNull(datasetEditableFields.getTreatEmptyAsNull());

            if (null != datasetEditableFields.getTreatTextAsNull())
                metadata.setNullReplacement(datasetEditableFields.getTreatTextAsNull());

            if (null != datasetEditableFields.getTreatTextAsEmpty())
                metadata.setEmptyStringReplacement(datasetEditableFields.getTreatTextAsEmpty());

            if (null != datasetEditableFields.getCurrentRow())
                metadata.setCurrentRow(datasetEditableFields.getCurrentRow());

            if (null != datasetEditableFields.getSeparator())
                metadata.setSeparator(datasetEditableFields.getSeparator());

            if (shifting) {
                // reset the row count before reopening, then recount
                metadata.setTotalRows(-1L);
                dstCursor.open();
                metadata.setTotalRows(dstCursor.getTotalRows());
            }

            apiCursor.markModified();

            Dataset origMD = datasetService.getGlobalMetadata(apiDataset, apiCursor);
            if (datasetEditableFields.getDatasetType() != null) {
            	origMD = origMD.toBuilder().datasetType(datasetEditableFields.getDatasetType()).build();
            }
            newMD = backendService.dsmToDataset(metadata, origMD);
            dBDatasetMetadataService.save(newMD, cursorId);
        }

        return ResponseEntity.status(HttpStatus.OK).body(newMD);
    }

    /**
     * PATCH /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/ : Modify rows
     * The contents of the rows to modify
     *
     * @param projectId    Id of project (required)
     * @param datasetId    Id of dataset (required)
     * @param cursorId     Id of cursor (required)
     * @param lastRetrievalTime When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412. (optional)
     * @param rowList RowList: The rows to modify (optional)
     * @return Successful operation (status code 200)
     *         or Not found (status code 404)
     *         or Client version of data is obsolete (status code 412)
     */
    @Operation(
        operationId = "modifyRows",
        summary = "Modify rows",
        description = "",
        tags = {"Rows"}
    )
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "Successful operation"),
        @ApiResponse(responseCode = "404", description = "Not found"),
        @ApiResponse(responseCode = "412", description = "Client version of data is obsolete")
    })
    @PatchMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/",
        consumes = { "application/json" }
    )
    public ResponseEntity<Void> modifyRows(@Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId,
                                           @Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,
                                           @Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId,
                                           @Parameter(description = "When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412." ) @Valid @RequestParam(value = "lastRetrievalTime", required = false) String lastRetrievalTime,
                                           @Parameter(description = "The rows to modify" ) @Valid @RequestBody RowList rowList) {
        CachedCursor apiCursor = cursorService.workerGetCursor(projectId, datasetId, cursorId, lastRetrievalTime);
        List<List<String>> origRowList = new ArrayList<>();
        // lock the cursor for processing
        synchronized (apiCursor) {
            for(Integer rowNum : rowList.getRowNumbers()) {
                List<DataSetRow> dsr = apiCursor.getCursor().getRows(rowNum, rowNum);
                if (dsr.size() == 1) {
                    origRowList.add(dsr.get(0).getValues());
                }
            }

            // make the change
            cursorService.workerModifyRows(rowList, apiCursor);
        }
        try {
            Map<String, String> args = JournalUtil.serializePayLoad(rowList);
            ObjectMapper mapper = new ObjectMapper();
            mapper.registerModule(new AfterburnerModule());
            args.put(ORIGINAL_DATA, mapper.writeValueAsString(origRowList));
            addJournalChange(projectId, datasetId, cursorId, JournalOpConstants.CHANGE_ROWS.name(), "Modified row(s) " + rowList.getRowNumbers().toString(), null, args);
        } catch (JsonProcessingException e) {
            log.warn(e.getMessage());
        }

        return new ResponseEntity<>(HttpStatus.OK);
    }

    /**
     * PATCH /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/next/ : Iterate through rows
     * Will return the cursors current row number/content and then increment cursor.
     *
     * @param projectId             Id of project (required)
     * @param datasetId             Id of dataset (required)
     * @param cursorId              Id of cursor (required)
     * @param lastRetrievalTime     When the local data was last retrieved. If the data on the server hasn't changed since this time, only row numbers will be returned (no row content). (optional)
     * @param numberOfRowsToGetBody Integer:    How many rows to get (public 1).  Also increments cursor by this amount. (optional)
     * @return Row content (status code 200)
     * or Not found (status code 404)
     */
    @Operation(
            operationId = "nextRow",
            summary = "Iterate through rows",
            description = "Will return the cursors current row number/content and then increment cursor.",
            tags = {"Rows"}
    )
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Row content"),
            @ApiResponse(responseCode = "404", description = "Not found")
    })
    @PatchMapping(
            value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/next/",
            produces = {"application/json"},
            consumes = {"application/json"}
    )
    public ResponseEntity<NextRows> nextRow(@Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,
                                            @Parameter(description = "Id of dataset", required = true) @PathVariable("datasetId") String datasetId,
                                            @Parameter(description = "Id of cursor", required = true) @PathVariable("cursorId") String cursorId,
                                            @Parameter(description = "When the local data was last retrieved. If the data on the server hasn't changed since this time, only row numbers will be returned (no row content)." ) @Valid @RequestParam(value = "lastRetrievalTime", required = false) String lastRetrievalTime,
                                            @Parameter(description = "How many rows to get (public 1). Also increments cursor by this amount.")@Valid @RequestBody Integer numberOfRowsToGetBody) {

        int numberOfRowsToGet = numberOfRowsToGetBody;
        OffsetDateTime clientLastRetrievalTime = null;
        if (lastRetrievalTime != null)
            clientLastRetrievalTime = OffsetDateTime.parse(lastRetrievalTime);
        List<List<String>> rowContent = new ArrayList<>();
        List<Integer> rowNumbers = new ArrayList<>();
        CachedCursor apiCursor = datasetService.lookUpCursor(projectId, datasetId, cursorId);
        Boolean clientVersionIsCurrent = false;
        synchronized (apiCursor) {
            IDataSetCursor dstCursor = apiCursor.getCursor();
            for (int i = 0; i < numberOfRowsToGet; i++) {
                DataSetRow dsr = dstCursor.getNextRow();
                if(dsr == null){
                    rowContent.add(new ArrayList<>());
                    rowNumbers.add(-1);
                } else {
                    rowContent.add(dsr.getValues());
                    rowNumbers.add(dsr.getRowNumber());
                }
            }
            if (clientLastRetrievalTime != null && clientLastRetrievalTime.isAfter(apiCursor.getLastModified())) {
                clientVersionIsCurrent = true;
                rowContent = null;   // client data is current, so only row numbers are returned
            }
        }
        return ResponseEntity.ok(new NextRows(clientVersionIsCurrent, rowNumbers, rowContent));
    }

    /**
     * PATCH /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/find/ : Find/Replace
     * Finds and/or replaces a string. Returns the coordinates of the found/modified cell.
     *
     * @param projectId       Id of project (required)
     * @param datasetId       Id of dataset (required)
     * @param cursorId        Id of cursor (required)
     * @param findReplaceFields FindReplaceFields: Search options (required)
     * @return Successful operation (status code 200)
     *         or Not found (status code 404)
     */
    @Operation(
        operationId = "find",
        summary = "Find/Replace",
        description = "Finds and/or replaces a string. Returns the coordinates of the found/modified cell.",
        tags = {"Cells"}
    )
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "Successful operation"),
        @ApiResponse(responseCode = "404", description = "Not found")
    })
    @PatchMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/find/",
        consumes = { "application/json" }
    )
    public ResponseEntity<FindReplaceResp> find(@Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId,
                                                @Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,
                                                @Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId,
                                                @Parameter(description = "Search options",required=true) @Valid @RequestBody FindReplaceFields findReplaceFields) throws DataSetException {

        CachedCursor apiCursor = datasetService.lookUpCursor(projectId, datasetId, cursorId);
        DataSetFind findReplace = new DataSetFind(findReplaceFields.getFind(), findReplaceFields.getReplace(), findReplaceFields.getStartRow(),
            findReplaceFields.getStartColumn(), findReplaceFields.getReplaceAll(), findReplaceFields.getCaseSensitive(), findReplaceFields.getMatchWholeWord(), findReplaceFields.getUseRegex());

        IDataSetCursor dstCursor = apiCursor.getCursor();
        DataSetFound result = dstCursor.findAndReplace(findReplace);
        if(result.isFound()) {
            return ResponseEntity.status(HttpStatus.OK).body(new FindReplaceResp(result.getFoundRow(), result.getFoundColumnIndex()));
        }

        return new ResponseEntity<>(HttpStatus.NOT_FOUND);
    }

    /**
     * GET /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/changes/ : Undo/Redo
     * Returns a list of undo changes and redo changes
     *
     * @param projectId       Id of project (required)
     * @param datasetId       Id of dataset (required)
     * @param cursorId        Id of cursor (required)
     * @param listType        Identifies type of changes to return (valid values are undo and redo) (required)
     * @return Successful operation (status code 200)
     *         or Not found (status code 404)
     */
    @Operation(
        operationId = "changes",
        summary = "Undo/Redo",
        description = "Returns a list of undo changes and redo changes",
        tags = {"Changes"}
    )
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "Successful operation"),
        @ApiResponse(responseCode = "404", description = "Not found")
    })
    @GetMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/changes/",
        produces = { "application/json" }
    )
    public ResponseEntity<JournalChangesResp> changes(@Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId,
                                                        @Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,
                                                        @Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId,
                                                        @Parameter(description = "Types of changes to return (valid values are undo or redo)",required=true) @Valid @RequestParam(value = "listType", required = true) String listType) {
        List<LightJournalChange> changes = null;
        try {
            CachedCursor cursor = datasetService.lookUpCursor(projectId, datasetId, cursorId);
            Path journalPath = DataSetUtil.createJournalPath(cursor.getFilePath());

            if (listType.contentEquals("undo")) {
                changes = DatasetsUtil.getJournal(journalPath).getChanges(ChangeEditType.UNDO);
            } else {
                changes = DatasetsUtil.getJournal(journalPath).getChanges(ChangeEditType.REDO);
            }
        } catch (JournalException e) {
            log.warn("Could not get journal, cannot apply changes");
        }
        return ResponseEntity.status(HttpStatus.OK).body(new JournalChangesResp(changes));
    }

    /**
     * PATCH /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/changes/ : Apply Undo/Redo
     * Apply undo/redo based on changeId
     *
     * @param projectId       Id of project (required)
     * @param datasetId       Id of dataset (required)
     * @param cursorId        Id of cursor (required)
     * @param journalChangeBody Change number to apply and type(undo/redo) (required)
     * @return Successful operation (status code 200)
     *         or Not found (status code 404)
     */
    @Operation(
        operationId = "applyChanges",
        summary = "Apply Undo/Redo",
        description = "Apply undo/redo based on changeId",
        tags = {"Changes"}
    )
    @ApiResponses(value = {
        @ApiResponse(responseCode = "200", description = "Successful operation"),
        @ApiResponse(responseCode = "404", description = "Not found")
    })
    @PatchMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/changes/",
        consumes = { "application/json" }
    )
    public ResponseEntity<Void> applyChanges(@Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId,
                                             @Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,
                                             @Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId,
                                             @Parameter(description = "Change number to apply and type(undo/redo)",required=true) @Valid @RequestBody JournalChangeBody journalChangeBody) {
        try {
            CachedCursor cursor = datasetService.lookUpCursor(projectId, datasetId, cursorId);
            List<JournalChange> changes = DatasetsUtil.getJournal(DataSetUtil.createJournalPath(cursor.getFilePath())).getChangesToPerform(journalChangeBody.getChangeNum(), journalChangeBody.getChangeType());
            if (journalChangeBody.getChangeType().equals(ChangeEditType.UNDO)) {
                for (JournalChange change : changes) {
                    JournalOpConstants.valueOf(change.getChangeName()).undo(cursorService, this, change, projectId, datasetId, cursorId, null);
                }
            } else {
                for (JournalChange change : changes) {
                    JournalOpConstants.valueOf(change.getChangeName()).redo(cursorService, this, change, projectId, datasetId, cursorId, null);
                }
            }
        } catch (DataSetException e) {
            log.error(e.errorMessage);
        } catch (JournalException e) {
            log.error(e.toString());
        }
        return new ResponseEntity<>(HttpStatus.OK);
    }
}
