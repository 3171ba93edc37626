/*
 * Serves REST endpoints under /rest/projects/{projectId}/datasets/{datasetId}/cursors that create,
 * read, edit and close dataset cursors. Each handler first resolves a CachedCursor or
 * CachedDataset through DatasetService. The row, column and encryption edits then check the
 * optional lastRetrievalTime against the cursor's last-modified time, apply the change through the
 * IDataSetCursor, and call markModified. Open cursors live in each CachedDataset's activeCursors
 * map, keyed by cursor id, and the create, delete, row-read and metadata handlers change that map
 * directly. Row writes are joined into one CSV line per row by quoteCsvValue, and dataset metadata
 * is saved to or deleted from the metadata database service under the ACTIVE cache.
 */
package com.hcl.products.onetest.datasets.service.api.controllers;

import com.fasterxml.uuid.Generators;
import com.hcl.products.onetest.datasets.DataSet;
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
import com.hcl.products.onetest.datasets.model.NextRows;
import com.hcl.products.onetest.datasets.model.RowList;
import com.hcl.products.onetest.datasets.model.ShareModeEnum;
import com.hcl.products.onetest.datasets.service.api.AssetService;
import com.hcl.products.onetest.datasets.service.api.DatasetService;
import com.hcl.products.onetest.datasets.service.api.SecretService;
import com.hcl.products.onetest.datasets.service.api.cache.CachedCursor;
import com.hcl.products.onetest.datasets.service.api.cache.CachedDataset;
import com.hcl.products.onetest.datasets.service.api.errors.ColumnDecryptionException;
import com.hcl.products.onetest.datasets.service.api.errors.ColumnEncryptionException;
import com.hcl.products.onetest.datasets.service.api.errors.CursorAlreadyExistsException;
import com.hcl.products.onetest.datasets.service.api.errors.CursorNotFoundException;
import com.hcl.products.onetest.datasets.service.api.errors.FieldLockedException;
import com.hcl.products.onetest.datasets.service.api.util.DatasetsConstants;
import com.hcl.products.onetest.datasets.service.config.DatasetsConfigProperties;
import com.hcl.products.onetest.datasets.service.persistence.IDBDatasetMetadataService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Validated
@RestController
public class CursorController {
    /**
     * Used only in deleteCursor, to record the forced close of the UI cursor.
     */
    private static final Logger log = LoggerFactory.getLogger(CursorController.class);

    /**
     * Supplies getUICursorName, the cursor id that getRows syncs and creates on demand and that
     * deleteCursor closes whenever another cursor of the dataset is closed.
     */
    @Autowired
    private DatasetsConfigProperties config;

    /**
     * Central helper for nearly every handler: cursor and dataset lookup, cursor creation, the
     * lastRetrievalTime sync check, DataSet loading and global metadata assembly.
     */
    @Autowired
    private DatasetService datasetService;

    /**
     * Used only by getRows, to sync the project's datasets before the UI cursor is read.
     */
    @Autowired
    private AssetService assetService;

    /**
     * Used only by getRows, to fetch the decryption key when decrypt is requested.
     */
    @Autowired
    private SecretService secretService;
    
    /**
     * Metadata store keyed by dataset id, cache kind and cursor id. deleteCursor saves under a
     * null cursor id and deletes per-cursor rows; modifyMetadata saves under the cursor id.
     */
    @Autowired
    private IDBDatasetMetadataService dBDatasetMetadataService;

    /**
     * Inserts columns from three parallel lists: number i, name i and value list i form one
     * column. The loop stops at the shortest list, so extra entries are dropped without error. For
     * example, numbers [2,5], names [a] and values [[x],[y]] add only column a at position 2. A
     * DataSetException from addColumn propagates at once: columns already added stay in the cursor
     * and markModified is not reached.
     */
    @Operation(summary = "Add columns", operationId = "addColumns", description = "", tags = {"Columns", })
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successful operation"),
            @ApiResponse(responseCode = "404", description = "Not found"),
            @ApiResponse(responseCode = "412", description = "Client version of data is obsolete") })
    @PostMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/columns/",
        consumes = { "application/json" }
    )
    public ResponseEntity<Void> addColumns(@RequestHeader MultiValueMap<String, String> headers, @Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId, @Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,@Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId,@Parameter(description = "When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412." ) @Valid @RequestParam(value = "lastRetrievalTime", required = false) String lastRetrievalTime,@Parameter(description = "The columns to insert" ) @Valid @RequestBody ColumnsList columnsList) throws DataSetException {

        CachedCursor apiCursor = datasetService.lookUpCursor(projectId, datasetId, cursorId, headers);
        // Runs before the cursor is touched, so a request judged stale changes nothing. How a
        // missing lastRetrievalTime is treated is decided inside DatasetService.
        datasetService.verifyClientAndServerDataIsSynced(lastRetrievalTime, apiCursor.getLastModified());
        
        IDataSetCursor dstCursor = apiCursor.getCursor();
        List<String> colNames = columnsList.getColumnNames();
        List<Integer> colNumbers = columnsList.getColumnNumbers();
        List<List<String>> cellValueLists = columnsList.getValueLists();
        
        Iterator<Integer> numberIterator = colNumbers.iterator();
        Iterator<String> nameIterator = colNames.iterator();
        Iterator<List<String>> valueListIterator = cellValueLists.iterator();
        
        // Columns are added one at a time in request order. Each addColumn call sees the cursor as
        // left by the previous call.
        while (numberIterator.hasNext() && nameIterator.hasNext() && valueListIterator.hasNext()) {                
            dstCursor.addColumn(numberIterator.next(), nameIterator.next(), valueListIterator.next());
        }
        // Reached only after every addColumn call returned. It stamps the cursor, which later
        // lastRetrievalTime comparisons read through getLastModified.
        apiCursor.markModified();
        
        return new ResponseEntity<Void>(HttpStatus.OK);
    }
    
    /**
     * Creates a cursor under the id from the path. toBuilder keeps the body's other properties but
     * overrides any cursorId in the body with the path id. When activeCursors already holds that
     * id, CursorAlreadyExistsException is thrown, documented as 409. Unlike the edit handlers, no
     * lastRetrievalTime is read here.
     */
    @Operation(summary = "Create cursor, client chooses ID", operationId = "addCursorClient", description = "", tags = {"Cursors", })
    @io.swagger.v3.oas.annotations.responses.ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successful operation"),
            @ApiResponse(responseCode = "404", description = "Not found"),
            @ApiResponse(responseCode = "409", description = "Cursor already exists" ),
            @ApiResponse(responseCode = "412", description = "Client version of data is obsolete") })
    @PostMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/",
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    public ResponseEntity<Cursor> addCursorClient(@RequestHeader MultiValueMap<String, String> headers, @Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId, @Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,@Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId,@Parameter(description = "The properties of the cursor" ) @Valid @RequestBody Cursor cursor) {
        // The third argument is true here and in the other handlers that create or replace
        // cursors, and false in the read and delete handlers.
        CachedDataset apiDataset = datasetService.lookUpDataset(projectId, datasetId, true, headers);
        if (apiDataset.activeCursors.containsKey(cursorId)) {
                throw new CursorAlreadyExistsException(projectId, datasetId, cursorId);
        }
        // Passing null for the metadata argument lets createCursor work without preloaded
        // DataSetMetadata. modifyMetadata is the one caller that supplies it.
        CachedCursor apiCursor = datasetService.createCursor(cursor.toBuilder().cursorId(cursorId).build(),
                        apiDataset, null, headers);
        // Registering the new entry is what makes it appear in getCursorList. It also makes a
        // second create with the same id fail the containsKey check.
        apiDataset.activeCursors.put(cursorId, apiCursor);
        
        return ResponseEntity.status(HttpStatus.OK).body(apiCursor.getCursorMetadata());
    }

    /**
     * Creates a cursor under a server-generated id. Only owner, lastActive, shareMode, fetchMode,
     * accessMode and wrap are copied from the body, so a cursorId or any other field sent by the
     * client is ignored. The new metadata is returned so the client learns the generated id.
     */
    @Operation(summary = "Create cursor, server chooses ID", operationId = "addCursorServer", description = "", tags = {"Cursors", })
    @io.swagger.v3.oas.annotations.responses.ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successful operation"),
            @ApiResponse(responseCode = "404", description = "Not found"),
            @ApiResponse(responseCode = "409", description = "Cursor already exists" ),
            @ApiResponse(responseCode = "412", description = "Client version of data is obsolete") })
    @PostMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/",
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    public ResponseEntity<Cursor> addCursorServer(@RequestHeader MultiValueMap<String, String> headers, @Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId, @Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,@Parameter(description = "The properties of the cursor" ) @Valid @RequestBody Cursor cursor) {
        // Time-based UUID from the Java UUID Generator library, rendered as its standard
        // hyphenated string.
        Cursor cursorMetadata = Cursor.builder().cursorId(Generators.timeBasedGenerator().generate().toString())
                        .owner(cursor.getOwner()).lastActive(cursor.getLastActive()).shareMode(cursor.getShareMode())
                        .fetchMode(cursor.getFetchMode()).accessMode(cursor.getAccessMode())
                        .wrap(cursor.getWrap()).build();
        CachedDataset apiDataset = datasetService.lookUpDataset(projectId, datasetId, true, headers);
        // The generated id is still checked against activeCursors. If it is present, the else
        // branch throws CursorAlreadyExistsException instead of overwriting the entry.
        if (!apiDataset.activeCursors.containsKey(cursorMetadata.getCursorId())) {
                // Create dataset cursor
                CachedCursor apiCursor = datasetService.createCursor(cursorMetadata, apiDataset, null, headers);
                apiDataset.activeCursors.put(cursorMetadata.getCursorId(), apiCursor);        
                return ResponseEntity.status(HttpStatus.OK).body(apiCursor.getCursorMetadata());
        } else {
                throw new CursorAlreadyExistsException(projectId, datasetId, cursorMetadata.getCursorId());
        }
    }

    /**
     * Inserts rows at consecutive positions starting at the body's index. The n rows of rowContent
     * are paired with numbers index through index+n-1. For example, index 4 with three rows gives
     * row numbers 4, 5 and 6. An empty rowContent list adds nothing but still marks the cursor
     * modified.
     */
    @Operation(summary = "Add rows", operationId = "addRows", description = "", tags = {"Rows", })
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successful operation"),
            @ApiResponse(responseCode = "404", description = "Not found"),
            @ApiResponse(responseCode = "412", description = "Client version of data is obsolete") })
    @PostMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/",
        consumes = { "application/json" }
    )
    public ResponseEntity<Void> addRows(@RequestHeader MultiValueMap<String, String> headers, @Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId,@Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,@Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId,@Parameter(description = "When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412." ) @Valid @RequestParam(value = "lastRetrievalTime", required = false) String lastRetrievalTime,@Parameter(description = "The rows to insert" ) @Valid @RequestBody AddRowsBody addRowsBody) {

        CachedCursor apiCursor = datasetService.lookUpCursor(projectId, datasetId, cursorId, headers);
        datasetService.verifyClientAndServerDataIsSynced(lastRetrievalTime, apiCursor.getLastModified());

        List<Integer> rowNumbers = new ArrayList<>();
        List<List<String>> rowContent = addRowsBody.getRowContent();
        // The upper bound is recomputed each pass but does not change, because rowContent is not
        // modified inside the loop.
        for (int num = addRowsBody.getIndex(); num < addRowsBody.getIndex()+rowContent.size(); num++) {
                rowNumbers.add(num);
        }
        
        IDataSetCursor dstCursor = apiCursor.getCursor();        
        Iterator<Integer> numberIterator = rowNumbers.iterator();
        Iterator<List<String>> rowIterator = rowContent.iterator();
        
        // Both iterators have the same length by construction, so every row in the body is
        // written. Rows go in ascending number order.
        while (numberIterator.hasNext() && rowIterator.hasNext()) {
                // Joins one row's values with commas, quoting each value as needed. For example,
                // the values [a, "b,c", d] become the line a,"b,c",d. A row with no values becomes
                // the empty string.
                String rowStr = "";
                Iterator<String> valueIterator = rowIterator.next().iterator();
                while (valueIterator.hasNext()) {
                        rowStr += quoteCsvValue(valueIterator.next());
                        if (valueIterator.hasNext()) {
                                rowStr += ",";
                        }
                }                
                // The flag is false here and true in modifyRows. The row text is built the same
                // way in both handlers.
                dstCursor.addRow(numberIterator.next(), rowStr, false);
        }
        apiCursor.markModified();
        
        return new ResponseEntity<Void>(HttpStatus.OK);
    }

    /**
     * Re-keys every encrypted column in two passes. First every column is decrypted with the old
     * key. Only if none failed is every column encrypted with the new key. Either pass throws
     * after trying all columns. Columns already changed in that pass keep their new state, and
     * markModified is skipped. A cursor with no encrypted columns runs neither loop and just
     * returns OK after marking.
     */
    @Operation(summary = "Change encryption key", operationId = "changeEncryptionKey", description = "Change key", tags = {"Encryption", })
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successful operation"),
            @ApiResponse(responseCode = "404", description = "Not found"),
            @ApiResponse(responseCode = "412", description = "Client version of data is obsolete") })
    @PatchMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/encryption/",
        consumes = { "application/json" }
    )
    public ResponseEntity<Void> changeEncryptionKey(@RequestHeader MultiValueMap<String, String> headers, @Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId, @Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,@Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId,@Parameter(description = "The old and new encryption keys",required=true) @Valid @RequestBody EncryptionKeyChangeBody encryptionKeyChangeBody,@Parameter(description = "When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412." ) @Valid @RequestParam(value = "lastRetrievalTime", required = false) String lastRetrievalTime) {

        CachedCursor apiCursor = datasetService.lookUpCursor(projectId, datasetId, cursorId, headers);
        datasetService.verifyClientAndServerDataIsSynced(lastRetrievalTime, apiCursor.getLastModified());

        IDataSetCursor dstCursor = apiCursor.getCursor();
        DataSetMetadata metadata = dstCursor.getCursorMetadata();
        // The column names come from the cursor's own metadata, not from the request. Every column
        // currently listed as encrypted is re-keyed.
        Set<String> columnNames = metadata.getEncryptedColumns();
        // Copied into a list before any decryption. Both passes then walk the same snapshot in the
        // same order, even if decryptColumn or encryptColumn change the set returned by
        // getEncryptedColumns.
        ArrayList<String> columnNamesList = new ArrayList<>();
        for (String colName : columnNames) {
                columnNamesList.add(colName);
        }

        ArrayList<String> failedDecrypt = new ArrayList<>();
        ArrayList<String> failedEncrypt = new ArrayList<>();
        
        // Keeps the first DataSetException seen. Its errorMessage becomes the exception's
        // user-facing message, while every failure of any type is listed as "[column] failed due
        // to [message]". It is set only on a failure, and any decrypt failure throws, so it is
        // still null when the encrypt pass starts.
        DataSetException displayError = null;
        
        // Catches Exception rather than only DataSetException, so a runtime failure on one column
        // does not stop the remaining columns from being tried.
        for (String colName : columnNamesList) {
            try {
                dstCursor.decryptColumn(colName, encryptionKeyChangeBody.getOldKey());
            } catch (Exception e) {
                if (e instanceof DataSetException && displayError == null) {
                        displayError = (DataSetException) e;
                }
                failedDecrypt.add("[" + colName + "] failed due to [" + e.getMessage() + "]");
            }
        }
        // Thrown only after the whole pass, so the error names every failing column rather than
        // only the first.
        if (!failedDecrypt.isEmpty()) {
                if (displayError != null) {
                        // The displayError variant is used when at least one failure was a
                        // DataSetException. Otherwise the constructor without a message is used
                        // and only the per-column list is carried.
                        throw new ColumnDecryptionException(projectId, datasetId, cursorId, failedDecrypt, displayError.errorMessage);
                } else {
                        throw new ColumnDecryptionException(projectId, datasetId, cursorId, failedDecrypt);
                }
        }
        
        // Reached only when all decryptions succeeded, so every column in the list is in plain
        // form when re-encryption starts.
        for (String colName : columnNamesList) {
            try {
                dstCursor.encryptColumn(colName, encryptionKeyChangeBody.getNewKey());
            } catch (Exception e) {
                if (e instanceof DataSetException && displayError == null) {
                        displayError = (DataSetException) e;
                }
                failedEncrypt.add("[" + colName + "] failed due to [" + e.getMessage() + "]");
            }
        }
        if (!failedEncrypt.isEmpty()) {
                if (displayError != null) {
                        throw new ColumnEncryptionException(projectId, datasetId, cursorId, failedEncrypt, displayError.errorMessage);
                } else {
                        throw new ColumnEncryptionException(projectId, datasetId, cursorId, failedEncrypt);
                }
        }

        
        // Reached only if both passes finished without any failure.
        apiCursor.markModified();
        
        return new ResponseEntity<Void>(HttpStatus.OK);
    }
    
    /**
     * Decrypts each requested column with the key from the body. Failures are collected instead of
     * stopping at the first one, and then ColumnDecryptionException is thrown with all of them
     * listed. Columns that succeeded stay decrypted, and markModified is skipped when anything
     * failed. An empty column list changes nothing but still marks the cursor modified.
     */
    @Operation(summary = "Decrypt columns", operationId = "decryptColumns", description = "Decrypt columns", tags = {"Encryption", })
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successful operation"),
            @ApiResponse(responseCode = "404", description = "Not found"),
            @ApiResponse(responseCode = "412", description = "Client version of data is obsolete") })
    @PatchMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/columns/decrypt/",
        consumes = { "application/json" }
    )
    public ResponseEntity<Void> decryptColumns(@RequestHeader MultiValueMap<String, String> headers, @Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId, @Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,@Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId,@Parameter(description = "The columns to encrypt, and the encryption key to use",required=true) @Valid @RequestBody ColumnEncryptionBody columnEncryptionBody,@Parameter(description = "When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412." ) @Valid @RequestParam(value = "lastRetrievalTime", required = false) String lastRetrievalTime) {

        CachedCursor apiCursor = datasetService.lookUpCursor(projectId, datasetId, cursorId, headers);
        datasetService.verifyClientAndServerDataIsSynced(lastRetrievalTime, apiCursor.getLastModified());

        IDataSetCursor dstCursor = apiCursor.getCursor();

        ArrayList<String> failed = new ArrayList<>();
        
        // Only the first DataSetException is kept for the message. Later ones, and exceptions of
        // other types, appear only in the failed list.
        DataSetException displayError = null;

        for (String colName : columnEncryptionBody.getColumnNames()) {
            try {
                dstCursor.decryptColumn(colName, columnEncryptionBody.getKey());
            } catch (Exception e) {
                if (e instanceof DataSetException && displayError == null) {
                        displayError = (DataSetException) e;
                }
                failed.add("[" + colName + "] failed due to [" + e.getMessage() + "]");
            }
        }
        // The same two-variant throw as in changeEncryptionKey. The message comes from
        // displayError when a DataSetException occurred.
        if (!failed.isEmpty()) {
                if (displayError != null) {
                        throw new ColumnDecryptionException(projectId, datasetId, cursorId, failed, displayError.errorMessage);
                } else {
                        throw new ColumnDecryptionException(projectId, datasetId, cursorId, failed);
                }
        }
        apiCursor.markModified();
        
        return new ResponseEntity<Void>(HttpStatus.OK);
    }

    /**
     * Deletes the named columns in request order. columnNames is a required query parameter and
     * may be repeated, for example columnNames=a&columnNames=b. A DataSetException from
     * deleteColumn propagates immediately: earlier columns stay deleted and the cursor is not
     * marked.
     */
    @Operation(summary = "Delete columns", operationId = "deleteColumns", description = "", tags = {"Columns", })
    @io.swagger.v3.oas.annotations.responses.ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successful operation"),
            @ApiResponse(responseCode = "404", description = "Not found"),
            @ApiResponse(responseCode = "412", description = "Client version of data is obsolete") })
    @DeleteMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/columns/"
    )
    public ResponseEntity<Void> deleteColumns(@RequestHeader MultiValueMap<String, String> headers, @Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId, 
                    @Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,
                    @Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId,
                    @NotNull @Parameter(description = "A column to delete", required = true) @Valid @RequestParam(value = "columnNames", required = true) List<String> columnNames,
                    @Parameter(description = "When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412." ) @Valid @RequestParam(value = "lastRetrievalTime", required = false) String lastRetrievalTime) throws DataSetException {

        CachedCursor apiCursor = datasetService.lookUpCursor(projectId, datasetId, cursorId, headers);
        // There is no duplicate check on the list. A name given twice causes two deleteColumn
        // calls for that name.
        datasetService.verifyClientAndServerDataIsSynced(lastRetrievalTime, apiCursor.getLastModified());
        
        IDataSetCursor dstCursor = apiCursor.getCursor();
        
        for (String colName : columnNames) {            
            dstCursor.deleteColumn(colName);
        }
        apiCursor.markModified();
        
        return new ResponseEntity<Void>(HttpStatus.OK);
    }

    /**
     * Closes a cursor, optionally saving its changes first. The cursor is removed from the
     * in-memory activeCursors map and from the ACTIVE metadata store. Any open UI cursor of the
     * same dataset is then closed and removed as well. There is no lastRetrievalTime check, so
     * closing never fails as stale.
     */
    @Operation(summary = "Delete cursor", operationId = "deleteCursor", description = "", tags = {"Cursors", })
    @io.swagger.v3.oas.annotations.responses.ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successful operation"),
            @ApiResponse(responseCode = "404", description = "Not found"),
            @ApiResponse(responseCode = "412", description = "Client version of data is obsolete") })
    @DeleteMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/"
    )
    public ResponseEntity<Void> deleteCursor(@RequestHeader MultiValueMap<String, String> headers, @Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId, 
                    @Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,
                    @Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId,
                    @Parameter(description = "True if changes made by this cursor should be saved, false if they should be discarded") @Valid @RequestParam(value = "writeChanges", required = false) Boolean writeChanges) throws DataSetException {

        // The dataset is needed for getGlobalMetadata, for the activeCursors removals and for
        // cleanTempFiles at the end.
        CachedDataset dataset = datasetService.lookUpDataset(projectId, datasetId, false, headers);
        CachedCursor apiCursor = datasetService.lookUpCursor(projectId, datasetId, cursorId, headers);

        IDataSetCursor dstCursor = apiCursor.getCursor();
        // writeChanges is optional. Null and false both skip save and the metadata write, which
        // discards the cursor's changes.
        if (writeChanges != null && writeChanges) {
                dstCursor.save();
                // The global metadata is built after save and stored with a null cursor id. That
                // is the dataset-level record, separate from the per-cursor record deleted below.
                Dataset newMD = datasetService.getGlobalMetadata(headers, dataset, cursorId);
                dBDatasetMetadataService.save(newMD, DatasetsConstants.Cache.ACTIVE, null, false);
        }

        // close runs whether or not the changes were saved, and before the entry is removed from
        // the map.
        dstCursor.close();
        dataset.activeCursors.remove(cursorId);
        
        // Removes the per-cursor record that modifyMetadata saves under this cursor id, if one
        // exists. Nothing happens when it is absent.
        Optional<Dataset> dbDS = dBDatasetMetadataService.findByDatasetId(datasetId, DatasetsConstants.Cache.ACTIVE, cursorId);
        if (dbDS.isPresent()) {
                dBDatasetMetadataService.delete(dbDS.get(), DatasetsConstants.Cache.ACTIVE, cursorId);
        }        
        
        // After any other cursor closes, the UI cursor is also closed and removed together with
        // its ACTIVE record. getRows has a path that creates a cursor under that name when lookup
        // reports it missing. When the cursor being deleted is the UI cursor itself, it is already
        // gone from the map at this point, so this block is skipped.
        if (dataset.activeCursors.containsKey(config.getUICursorName())) {
                dataset.activeCursors.get(config.getUICursorName()).getCursor().close();
                Optional<Dataset> viewdbDS = dBDatasetMetadataService.findByDatasetId(dataset.getDatasetId(), DatasetsConstants.Cache.ACTIVE, config.getUICursorName());
                if (viewdbDS.isPresent()) {
                        dBDatasetMetadataService.delete(viewdbDS.get(), DatasetsConstants.Cache.ACTIVE, config.getUICursorName());
                }
                log.debug("Dataset cursor [{}] closed due to sync.", config.getUICursorName());
                dataset.activeCursors.remove(config.getUICursorName());
        }

        // Runs last, after every close in this method.
        dataset.cleanTempFiles();
        return new ResponseEntity<Void>(HttpStatus.OK);
    }

    /**
     * Deletes either an inclusive range or a list of single row numbers. The range is used
     * whenever both fromRow and toRow are present. Supplying only one of them falls through to the
     * row list.
     */
    @Operation(summary = "Delete rows", operationId = "deleteRows", description = "", tags = {"Rows", })
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successful operation"),
            @ApiResponse(responseCode = "404", description = "Not found"),
            @ApiResponse(responseCode = "412", description = "Client version of data is obsolete") })
    @DeleteMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/"
    )
    public ResponseEntity<Void> deleteRows(@RequestHeader MultiValueMap<String, String> headers, @Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId, 
                    @Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,
                    @Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId,
                    @Parameter(description = "When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412." ) @Valid @RequestParam(value = "lastRetrievalTime", required = false) String lastRetrievalTime,
                    @Parameter(description = "A specific row number") @Valid @RequestParam(value = "row", required = false) List<Integer> row,
                    @Parameter(description = "Can be used with toRow to specify a range") @Valid @RequestParam(value = "fromRow", required = false) Integer fromRow,
                    @Parameter(description = "Can be used with fromRow to specify a range") @Valid @RequestParam(value = "toRow", required = false) Integer toRow) {
        CachedCursor apiCursor = datasetService.lookUpCursor(projectId, datasetId, cursorId, headers);
        datasetService.verifyClientAndServerDataIsSynced(lastRetrievalTime, apiCursor.getLastModified());

        IDataSetCursor dstCursor = apiCursor.getCursor();
        if ((fromRow != null) && (toRow != null)) {
                // Get range of rows
                // NOTE: Do backwards, so we don't need to adjust numbers as we go.
                for (int rowNumber = toRow; rowNumber >= fromRow; rowNumber--) {
                    dstCursor.deleteRow(rowNumber);
                }  
        } else {
                // Rows array is non-null
            ArrayList<Integer> rowsReversed = new ArrayList<>(row);
                // From highest to lowest
                rowsReversed.sort(Collections.reverseOrder());
                // For example, row=[2,7,4] is deleted as 7, 4, 2. Duplicates are kept, so a number
                // given twice leads to two deleteRow calls for that number.
                for(int rowNumber : rowsReversed) {
                    dstCursor.deleteRow(rowNumber);
                }
        }
        apiCursor.markModified();
        
        return new ResponseEntity<Void>(HttpStatus.OK);
    }

    /**
     * Encrypts each requested column with the key from the body. All columns are tried, and then
     * ColumnEncryptionException is thrown listing every failure. Columns that succeeded stay
     * encrypted, and markModified is skipped if anything failed. The message comes from the first
     * DataSetException when one occurred.
     */
    @Operation(summary = "Encrypt columns", operationId = "encryptColumns", description = "Encrypt columns", tags = {"Encryption", })
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successful operation"),
            @ApiResponse(responseCode = "404", description = "Not found"),
            @ApiResponse(responseCode = "412", description = "Client version of data is obsolete") })
    @PatchMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/columns/encrypt/",
        consumes = { "application/json" }
    )
    public ResponseEntity<Void> encryptColumns(@RequestHeader MultiValueMap<String, String> headers, @Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId, @Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,@Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId,@Parameter(description = "The columns to encrypt, and the encryption key to use",required=true) @Valid @RequestBody ColumnEncryptionBody columnEncryptionBody,@Parameter(description = "When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412." ) @Valid @RequestParam(value = "lastRetrievalTime", required = false) String lastRetrievalTime) {

        CachedCursor apiCursor = datasetService.lookUpCursor(projectId, datasetId, cursorId, headers);
        datasetService.verifyClientAndServerDataIsSynced(lastRetrievalTime, apiCursor.getLastModified());
        
        IDataSetCursor dstCursor = apiCursor.getCursor();

        ArrayList<String> failed = new ArrayList<>();
        
        DataSetException displayError = null;
        
        for (String colName : columnEncryptionBody.getColumnNames()) {
            try {
                dstCursor.encryptColumn(colName, columnEncryptionBody.getKey());
            } catch (Exception e) {
                if (e instanceof DataSetException && displayError == null) {
                        displayError = (DataSetException) e;
                }
                failed.add("[" + colName + "] failed due to [" + e.getMessage() + "]");
            }
        }
        if (!failed.isEmpty()) {
                if (displayError != null) {
                        throw new ColumnEncryptionException(projectId, datasetId, cursorId, failed, displayError.errorMessage);
                } else {
                        throw new ColumnEncryptionException(projectId, datasetId, cursorId, failed);
                }
        }
        apiCursor.markModified();
        
        return new ResponseEntity<Void>(HttpStatus.OK);
    }

    /**
     * A plain lookup: neither the lastRetrievalTime check nor markModified runs. The response body
     * is the cached cursor's metadata.
     */
    @Operation(summary = "Get the properties of a cursor", operationId = "getCursor", description = "", tags = {"Cursors", })
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Cursor metadata"),
            @ApiResponse(responseCode = "304", description = "Cached version is up-to-date"),
            @ApiResponse(responseCode = "400", description = "Invalid ID supplied"),
            @ApiResponse(responseCode = "404", description = "Not found") })
    @GetMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/",
        produces = { "application/json" }
    )
    public ResponseEntity<Cursor> getCursor(@RequestHeader MultiValueMap<String, String> headers, @Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId,@Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,@Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId) {
        CachedCursor apiCursor = datasetService.lookUpCursor(projectId, datasetId, cursorId, headers);
        
        return ResponseEntity.status(HttpStatus.OK).body(apiCursor.getCursorMetadata());              
    }

    /**
     * Lists the metadata of every cursor in the dataset's activeCursors map, in the map's
     * iteration order. No lastRetrievalTime handling applies here.
     */
    @Operation(summary = "List of cursors for a dataset", operationId = "getCursorList", description = "", tags = {"Cursors", })
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "List of cursors"),
            @ApiResponse(responseCode = "404", description = "Not found") })
    @GetMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/",
        produces = { "application/json" }
    )
    public ResponseEntity<CursorList> getCursorList(@RequestHeader MultiValueMap<String, String> headers, @Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId,@Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,@Parameter(description = "Only show cursors with write access" ) @Valid @RequestParam(value = "hideReadOnly", required = false) Boolean hideReadOnly) {

        ArrayList<Cursor> listOfCursors = new ArrayList<>();
        
        CachedDataset dataset = datasetService.lookUpDataset(projectId, datasetId, false, headers);
        
        for (CachedCursor cachedCursor : dataset.activeCursors.values()) {
                // Only a hideReadOnly value of true filters anything; null and false keep all
                // cursors. Cursors whose access mode equals READ are the ones skipped.
                if ((hideReadOnly != null) && (hideReadOnly) && (cachedCursor.getCursorMetadata().getAccessMode().equals(AccessModeEnum.READ))) {
                        continue;
                }
                listOfCursors.add(cachedCursor.getCursorMetadata());
        }
        
        return ResponseEntity.status(HttpStatus.OK).body(new CursorList(listOfCursors));
    }

    @Operation(summary = "Get dataset metadata", operationId = "getMetadata", description = "Retrieves dataset metadata such as persistent cursor and encryption information.", tags = {"Metadata", })
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Dataset metadata"),
            @ApiResponse(responseCode = "404", description = "Not found") })
    @GetMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/metadata/",
        produces = { "application/json" }
    )
    public ResponseEntity<Dataset> getMetadata(@RequestHeader MultiValueMap<String, String> headers, @Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId,@Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,@Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId) {
        // The cursor id is passed to getGlobalMetadata as given and is not looked up here, so this
        // handler does not check that the cursor is open.
        CachedDataset dataset = datasetService.lookUpDataset(projectId, datasetId, false, headers);
        return ResponseEntity.status(HttpStatus.OK).body(datasetService.getGlobalMetadata(headers, dataset, cursorId));
    }
    
    /**
     * Returns row values as lists of strings, for an inclusive range or for individual row
     * numbers. Values can be decrypted with the dataset's secret or masked. Requests for the UI
     * cursor name first sync datasets through the asset service and create that cursor if it is
     * missing. A client copy newer than the cursor's last modification gets NOT_MODIFIED with no
     * body, but only after lookup, creation and key retrieval have run.
     */
    @Operation(summary = "Get rows", operationId = "getRows", description = "", tags = {"Rows", })
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Row content"),
            @ApiResponse(responseCode = "304", description = "Cached version is up-to-date"),
            @ApiResponse(responseCode = "400", description = "Invalid ID supplied"),
            @ApiResponse(responseCode = "404", description = "Not found") })
    @GetMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/",
        produces = { "application/json" }
    )
    public ResponseEntity<List<List <String>>>getRows(@RequestHeader MultiValueMap<String, String> headers, @Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId,@Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,@Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId,@Parameter(description = "When the local data was last retrieved. If the data on the server hasn't changed since this time, a 304 response will be given." ) @Valid @RequestParam(value = "lastRetrievalTime", required = false) String lastRetrievalTime,@Parameter(description = "A specific row number" ) @Valid @RequestParam(value = "row", required = false)  List<Integer> row,@Parameter(description = "Can be used with toRow to specify a range" ) @Valid @RequestParam(value = "fromRow", required = false) Integer fromRow,@Parameter(description = "Can be used with fromRow to specify a range" ) @Valid @RequestParam(value = "toRow", required = false) Integer toRow, @Parameter(description = "If true, any encrypted values will be decrypted in the response" ) @Valid @RequestParam(value = "decrypt", required = false) Boolean decrypt, @Parameter(description = "If true, any encrypted values will be masked with asterisks" ) @Valid @RequestParam(value = "maskEncrypted", required = false) Boolean maskEncrypted) {
        OffsetDateTime clientLastRetrievalTime = null;
        if (lastRetrievalTime != null) {
                // OffsetDateTime.parse requires an ISO-8601 date-time with an offset. A value
                // without one throws DateTimeParseException before any lookup.
                clientLastRetrievalTime = OffsetDateTime.parse (lastRetrievalTime);
        }
        List<List<String>> rowContent = new ArrayList<>();

        // Matched case-insensitively against the configured name. The sync runs on every row read
        // of that cursor, before the lookup.
        if (cursorId.equalsIgnoreCase(config.getUICursorName())) {
                assetService.syncDatasetsWithTAM(projectId, headers);
        }

        CachedCursor apiCursor = null;
        // For 'view' cursor try to create it when not found
        try {
                // Any CursorNotFoundException is caught so the UI cursor can be created in place.
                apiCursor = datasetService.lookUpCursor(projectId, datasetId, cursorId, headers);
        } catch (CursorNotFoundException e) {
                // For any other cursor id the original exception is rethrown, so only the UI
                // cursor is created on demand.
                if (!cursorId.equalsIgnoreCase(config.getUICursorName())) {
                        throw e;
                }        
                CachedDataset apiDataset = datasetService.lookUpDataset(projectId, datasetId, true, headers);
                // If the dataset already lists the id, the original exception is rethrown rather
                // than replacing the registered cursor.
                if (apiDataset.activeCursors.containsKey(cursorId)) {
                        throw e;
                }
                // Every cursor created on demand gets these fixed properties and no owner.
                // Changing them here changes every UI cursor created by this path.
                Cursor viewCursor = Cursor.builder().cursorId(cursorId).
                                shareMode(ShareModeEnum.RESERVED).fetchMode(FetchModeEnum.SEQUENTIAL).
                                accessMode(AccessModeEnum.OVERWRITE).wrap(true).build();
                apiCursor = datasetService.createCursor(viewCursor, apiDataset, null, headers);
                // The new cursor is registered so that later requests, and the cleanup in
                // deleteCursor, find it.
                apiDataset.activeCursors.put(cursorId, apiCursor);
        }
        IDataSetCursor dstCursor = apiCursor.getCursor();

        // Get encryption key
        String encryptionKey = null;
        // A key is fetched only when decrypt is true and the project id is not the literal wb.
        // Otherwise encryptionKey stays null and the cursor receives no key.
        if ((decrypt == null) || (!decrypt)) {
                        // Not decrypting - do nothing
        } else if (projectId.equals("wb")) {
                        // Write buffer can't have encryption
        } else {
                // The key is requested by the dataset's classification id from cached metadata,
                // using the caller's headers.
                encryptionKey = secretService.getSecret(headers, projectId, datasetId, datasetService.getCachedMetadata(projectId, datasetId).getClassificationId());
        } 
        // Null and false both leave masking off.
        boolean maskEncryption = false;
        if ((maskEncrypted != null) && (maskEncrypted)) {
                maskEncryption = true;
        }
        // The comparison is strictly after, so a time equal to getLastModified still returns rows.
        // It runs after the key lookup, so a NOT_MODIFIED reply with decrypt set still costs a
        // secret request.
        if ((clientLastRetrievalTime != null) && (clientLastRetrievalTime.isAfter(apiCursor.getLastModified()))) {
                return new ResponseEntity<List<List<String>>>(HttpStatus.NOT_MODIFIED);
        }

        List<DataSetRow> rowList = new ArrayList<>();
        
        // The range takes precedence, as in deleteRows. For example, fromRow 2 and toRow 4 make
        // one getRows(2,4) call. row=[4,2] makes two single-row calls and returns row 4 before row
        // 2, keeping the request order.
        if ((fromRow != null) && (toRow != null)) {
                // Get range of rows
                rowList = dstCursor.getRows(fromRow, toRow, encryptionKey, maskEncryption);
        } else {
                // Rows array is non-null
                for (int rowNumber : row) {
                        // Each requested number is read as a one-row range, and the results are
                        // appended in request order.
                        rowList.addAll(dstCursor.getRows(rowNumber, rowNumber, encryptionKey, maskEncryption));
                }
        }
        
        // Only the values are returned; DataSetRow row numbers are dropped. The caller matches
        // rows by request order.
        for (DataSetRow rowValue : rowList) {
                rowContent.add(rowValue.getValues());
        }
    
        return ResponseEntity.status(HttpStatus.OK).body(rowContent);              
    }

    /**
     * Renames columns pairwise: old name i becomes new name i, stopping at the shorter list.
     * Renames run in list order, each on the cursor as left by the previous one. A
     * DataSetException stops the loop, leaving earlier renames applied and the cursor unmarked.
     */
    @Operation(summary = "Modify column names", operationId = "modifyColumns", description = "This does not change column numbers, but can be used for modifying column headers (names).", tags = {"Columns", })
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successful operation"),
            @ApiResponse(responseCode = "404", description = "Not found"),
            @ApiResponse(responseCode = "412", description = "Client version of data is obsolete") })
    @PatchMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/columns/",
        consumes = { "application/json" }
    )
    public ResponseEntity<Void> modifyColumns(@RequestHeader MultiValueMap<String, String> headers, @Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId,@Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,@Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId,@Parameter(description = "When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412." ) @Valid @RequestParam(value = "lastRetrievalTime", required = false) String lastRetrievalTime,@Parameter(description = "The columns to modify" ) @Valid @RequestBody ColumnsNameChangeList columnsNameChangeList) throws DataSetException {

        CachedCursor apiCursor = datasetService.lookUpCursor(projectId, datasetId, cursorId, headers);
        datasetService.verifyClientAndServerDataIsSynced(lastRetrievalTime, apiCursor.getLastModified());
        IDataSetCursor dstCursor = apiCursor.getCursor();

        List<String> oldColNames = columnsNameChangeList.getOldColumnNames();
        List<String> newColNames = columnsNameChangeList.getNewColumnNames();
        
        Iterator<String> oldIterator = oldColNames.iterator();
        Iterator<String> newIterator = newColNames.iterator();
        
        while (oldIterator.hasNext() && newIterator.hasNext()) {
            dstCursor.changeColumnName(oldIterator.next(), newIterator.next());
        }

        apiCursor.markModified();
        
        return new ResponseEntity<Void>(HttpStatus.OK);
    }    
    
    /**
     * Only the ping flag is acted on. BooleanUtils.isTrue treats null and false alike, so a body
     * without ping just returns the current metadata. renew is called on the CachedCursor wrapper,
     * and no lastRetrievalTime check or markModified runs.
     */
    @Operation(summary = "Modify cursor metadata", operationId = "modifyCursor", description = "Currently, the only operation this supports is keeping the cursor from timing out by updating the activity timestamp.", tags = {"Cursors", })
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successful operation"),
            @ApiResponse(responseCode = "400", description = "Invalid ID supplied"),
            @ApiResponse(responseCode = "404", description = "Not found") })
    @PatchMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/",
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    public ResponseEntity<Cursor> modifyCursor(@RequestHeader MultiValueMap<String, String> headers, @Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId,@Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,@Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId,@Parameter(description = "The properties of the cursor to modify" ) @Valid @RequestBody CursorEditableFields cursorEditableFields) {

        CachedCursor apiCursor = datasetService.lookUpCursor(projectId, datasetId, cursorId, headers);
        if (BooleanUtils.isTrue(cursorEditableFields.getPing())) {
                apiCursor.renew();
        }
        return ResponseEntity.status(HttpStatus.OK).body(apiCursor.getCursorMetadata());
    }    

    /**
     * Updates the header row, the data start row, the null and empty handling, and the current
     * row. It then recalculates the dataset metadata and saves it under this cursor id. Moving the
     * header or data start row sets the shifting flag: the cursor is saved and closed, a fresh
     * DataSet's metadata is edited and persisted, and a replacement cursor takes the same
     * activeCursors slot. Other edits act on the metadata returned by the open cursor. No
     * lastRetrievalTime check runs.
     */
    @Operation(summary = "Modify dataset metadata", operationId = "modifyMetadata", description = "", tags = {"Metadata", })
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successful operation"),
            @ApiResponse(responseCode = "404", description = "Not found") })
    @PatchMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/metadata/",
        consumes = { "application/json" }
    )
    public ResponseEntity<Dataset> modifyMetadata(@RequestHeader MultiValueMap<String, String> headers, @Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId,@Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,@Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId,@Parameter(description = "The properties of the dataset to modify" ) @Valid @RequestBody DatasetEditableFields datasetEditableFields) throws DataSetException {
        boolean shifting = false;
        CachedDataset apiDataset = datasetService.lookUpDataset(projectId, datasetId, true, headers);
        CachedCursor apiCursor = datasetService.lookUpCursor(projectId, datasetId, cursorId, headers);
        IDataSetCursor dstCursor = apiCursor.getCursor();

        DataSetMetadata currentMetadata = dstCursor.getCursorMetadata();
        // Header and data start rows cannot move while columns are encrypted
        if (datasetEditableFields.getNamesRow() != null) {
                // A move is refused only while some column is encrypted; resending the current
                // value is allowed. For example, with header row 1 and an encrypted column,
                // namesRow 1 passes and namesRow 2 throws FieldLockedException.
                if ((!currentMetadata.getEncryptedColumns().isEmpty()) && (datasetEditableFields.getNamesRow() != currentMetadata.getColumnHeaderRow())) {
                        throw new FieldLockedException("namesRow");
                }
                // Sending a changed value is what triggers the save, close and reopen path below.
                if (datasetEditableFields.getNamesRow() != currentMetadata.getColumnHeaderRow()) {
                        shifting = true;
                }
        }
        // The same rule applied to contentStartsOn and the data start row. Either field alone can
        // set shifting.
        if (datasetEditableFields.getContentStartsOn() != null) {
                if ((!currentMetadata.getEncryptedColumns().isEmpty()) && (datasetEditableFields.getContentStartsOn() != currentMetadata.getDataStartRow())) {
                        throw new FieldLockedException("contentStartsOn");
                }
                if (datasetEditableFields.getContentStartsOn() != currentMetadata.getDataStartRow()) {
                        shifting = true;
                }
        }        
        
        DataSetMetadata metadata = null;
        DataSet ds = null;

        // Both lock checks have already passed, so a refused request never closes the cursor. save
        // runs before close, and both run before the DataSet is loaded again from the dataset's
        // local path.
        if (shifting) {
                dstCursor.save();
                dstCursor.close();
                ds = datasetService.getDataSet(apiDataset.getProjectId(), apiDataset.getDatasetId(), apiDataset.getLocalPath(headers, datasetService));
                metadata = ds.getMetaData();
        } else {
                // Without shifting, the setters below act on the object returned by the open
                // cursor's getCursorMetadata.
                metadata = dstCursor.getCursorMetadata();
        }
        // Each field is applied only when non-null, so omitted fields keep their current values.
        if (datasetEditableFields.getNamesRow() != null) {
                metadata.setColumnHeaderRow(datasetEditableFields.getNamesRow());
        }
        if (datasetEditableFields.getContentStartsOn() != null) {
                metadata.setDataStartRow(datasetEditableFields.getContentStartsOn());
        }
        if (datasetEditableFields.getTreatEmptyAsNull() != null) {
                metadata.setEmptyStringIsNull(datasetEditableFields.getTreatEmptyAsNull());
        }
        if (datasetEditableFields.getTreatTextAsNull() != null) {
                metadata.setNullReplacement(datasetEditableFields.getTreatTextAsNull());
        }
        if (datasetEditableFields.getTreatTextAsEmpty() != null) {
                metadata.setEmptyStringReplacement(datasetEditableFields.getTreatTextAsEmpty());                
        }
        if (datasetEditableFields.getCurrentRow() != null) {
                metadata.setCurrentRow(datasetEditableFields.getCurrentRow());
        }

        // ds is assigned only in the shifting branch, so this block runs exactly when shifting is
        // true.
        if (shifting && ds != null) {
                // The edited metadata is persisted and the DataSet refreshed. The refreshed
                // metadata is then passed to createCursor together with the old cursor's
                // properties, so the replacement keeps the same id, modes and owner.
                metadata.persistMetaData();
                ds.refreshMetaData();
                apiCursor = datasetService.createCursor(apiCursor.getCursorMetadata(), apiDataset, ds.getMetaData(), headers);
                // Overwrites the closed cursor's entry under the same id, so later requests
                // resolve to the replacement.
                apiDataset.activeCursors.put(cursorId, apiCursor);        
                datasetService.getDataSet(apiDataset.getProjectId(), apiDataset.getDatasetId(), apiDataset.getLocalPath(headers, datasetService));
                dstCursor = apiCursor.getCursor();
        }
        
        // When shifting, apiCursor is the replacement, so the mark lands on the cursor that stays
        // open.
        apiCursor.markModified();
        // Update db 
        Dataset origMD = datasetService.getGlobalMetadata(headers, apiDataset, cursorId);
        if (datasetEditableFields.getDatasetType() != null) {
                origMD = origMD.toBuilder().datasetType(datasetEditableFields.getDatasetType()).build();
        }       
        // The recalculation combines the global record with the edited DataSetMetadata. The
        // resulting record is both saved and returned to the client.
        Dataset newMD = datasetService.recalculateMetadata(origMD, metadata);
        // Saved under this cursor id. deleteCursor removes that record when the cursor is closed.
        dBDatasetMetadataService.save(newMD, DatasetsConstants.Cache.ACTIVE, cursorId, false);

        return ResponseEntity.status(HttpStatus.OK).body(newMD); 
    }
    
    /**
     * Overwrites rows at explicit numbers, pairing row number i with row content i and stopping at
     * the shorter list. Each row is joined into CSV as in addRows and passed with the flag true.
     * Rows are written in request order, not sorted.
     */
    @Operation(summary = "Modify rows", operationId = "modifyRows", description = "", tags = {"Rows", })
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Successful operation"),
            @ApiResponse(responseCode = "404", description = "Not found"),
            @ApiResponse(responseCode = "412", description = "Client version of data is obsolete") })
    @PatchMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/",
        consumes = { "application/json" }
    )
    public ResponseEntity<Void> modifyRows(@RequestHeader MultiValueMap<String, String> headers, @Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId,@Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,@Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId,@Parameter(description = "When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412." ) @Valid @RequestParam(value = "lastRetrievalTime", required = false) String lastRetrievalTime,@Parameter(description = "The rows to modify" ) @Valid @RequestBody RowList rowList) {

        CachedCursor apiCursor = datasetService.lookUpCursor(projectId, datasetId, cursorId, headers);
        datasetService.verifyClientAndServerDataIsSynced(lastRetrievalTime, apiCursor.getLastModified());

        List<Integer> rowNumbers = rowList.getRowNumbers();
        List<List<String>> rowContent = rowList.getRowContent();
        IDataSetCursor dstCursor = apiCursor.getCursor();
        Iterator<Integer> numberIterator = rowNumbers.iterator();
        Iterator<List<String>> rowIterator = rowContent.iterator();
        
        while (numberIterator.hasNext() && rowIterator.hasNext()) {
                String rowStr = "";
                Iterator<String> valueIterator = rowIterator.next().iterator();
                while (valueIterator.hasNext()) {
                        rowStr += quoteCsvValue(valueIterator.next());
                        if (valueIterator.hasNext()) {
                                rowStr += ",";
                        }
                }
                // The true flag is the only difference in this call compared with addRows.
                dstCursor.addRow(numberIterator.next(), rowStr, true);
        }
        apiCursor.markModified();
        return new ResponseEntity<Void>(HttpStatus.OK);
    }

    /**
     * Reads the requested number of rows forward with one getNextRow call each, so the cursor
     * advances even when the content is withheld. A null result becomes an empty row with number
     * -1, and the loop keeps calling. For example, if the reads give row 7 and then null, a
     * request for 2 returns numbers [7, -1] and contents [[...], []].
     */
    @Operation(summary = "Iterate through rows", operationId = "nextRow", description = "Will return the cursors current row number/content and then increment cursor.", tags = {"Rows", })
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Row content"),
            @ApiResponse(responseCode = "404", description = "Not found") })
    @PatchMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/next/",
        produces = { "application/json" },
        consumes = { "application/json" }
    )
    public ResponseEntity<NextRows> nextRow(@RequestHeader MultiValueMap<String, String> headers, @Parameter(description = "Id of project",required=true) @PathVariable("projectId") String projectId,@Parameter(description = "Id of dataset",required=true) @PathVariable("datasetId") String datasetId,@Parameter(description = "Id of cursor",required=true) @PathVariable("cursorId") String cursorId,@Parameter(description = "When the local data was last retrieved. If the data on the server hasn't changed since this time, only row numbers will be returned (no row content)." ) @Valid @RequestParam(value = "lastRetrievalTime", required = false) String lastRetrievalTime,@Parameter(description = "How many rows to get (public 1). Also increments cursor by this amount." ) @Valid @RequestBody Integer body) {
                // The count is used as is. Zero or a negative value makes no reads and returns
                // empty lists.
                int numberOfRowsToGet = body;
                OffsetDateTime clientLastRetrievalTime = null;
                if (lastRetrievalTime != null) {
                        clientLastRetrievalTime = OffsetDateTime.parse (lastRetrievalTime);
                }
                List<List<String>> rowContent = new ArrayList<>();
                List<Integer> rowNumbers = new ArrayList<>();
                // There is no sync check and no markModified here. Reading moves the cursor's
                // position without changing its last-modified stamp.
                CachedCursor apiCursor = datasetService.lookUpCursor(projectId, datasetId, cursorId, headers);

                IDataSetCursor dstCursor = apiCursor.getCursor();

                for (int i = 0; i < numberOfRowsToGet; i++) {
                        DataSetRow dsr = dstCursor.getNextRow();
                        if (dsr == null) {
                                rowContent.add(new ArrayList<>());
                                rowNumbers.add(-1);
                        } else {
                                rowContent.add(dsr.getValues());
                                rowNumbers.add(dsr.getRowNumber());
                        }
                }

                // The check runs after the reads. A client copy strictly newer than the last
                // modification gets rowContent null but still receives the row numbers, and the
                // rows are consumed either way.
                Boolean clientVersionIsCurrent = false;
                if ((clientLastRetrievalTime != null) && (clientLastRetrievalTime.isAfter(apiCursor.getLastModified()))) {
                        clientVersionIsCurrent = true;
                        rowContent = null;
                }

                return ResponseEntity.ok(new NextRows(clientVersionIsCurrent, rowNumbers, rowContent));
    }

    /**
     * Applies CSV quoting to one field. A value containing a comma, double quote, CR or LF is
     * wrapped in double quotes with each inner quote doubled. Anything else, including null and
     * the empty string, is returned unchanged. For example, the value a"b,c becomes "a""b,c",
     * while abc stays abc.
     */
    private static String quoteCsvValue(String value) {
        if (value != null && (value.indexOf(',') >= 0 || value.indexOf('"') >= 0
                        || value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0)) {
                return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }
}
