package com.hcl.products.onetest.datasets.service.api.controllers;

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
import com.hcl.products.onetest.datasets.service.api.delegates.CursorDelegate;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import java.util.List;
import java.util.Optional;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST endpoints for data set cursors; every request is forwarded to the {@link CursorDelegate}.
 */
@Validated
@RestController
public class CursorController {

    /**
     * Holds null when the application context has no CursorDelegate bean, because the constructor
     * accepts a missing bean.
     */
    private final CursorDelegate delegate;
    
    /**
     * required = false lets the controller start even without a CursorDelegate bean. Every handler
     * below calls the delegate directly, so requests only work once one is supplied.
     */
    public CursorController(@Autowired(required = false) CursorDelegate delegate) {
        // The Optional leaves the argument unchanged, so the field is whatever was injected,
        // including null.
        this.delegate = Optional.ofNullable(delegate).orElse(null);
    }

    /**
     * Every handler goes through this getter rather than reading the field directly, so it is the
     * single place all requests reach the delegate.
     */
    public CursorDelegate getDelegate() {
        return delegate;
    }

    /**
     * POST /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/columns/
     * Add columns
     *
     * @param projectId Id of project (required)
     * @param datasetId Id of dataset (required)
     * @param cursorId Id of cursor (required)
     * @param lastRetrievalTime When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412. (optional)
     * @param columnsList The columns to insert (optional)
     * @return Successful operation (status code 200)
     *         or Not found (status code 404)
     *         or Client version of data is obsolete (status code 412)
     */
    @Operation(
        operationId = "addColumns",
        summary = "Add columns",
        tags = { "Columns" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Successful operation"),
            @ApiResponse(responseCode = "404", description = "Not found"),
            @ApiResponse(responseCode = "412", description = "Client version of data is obsolete")
        }
    )
    @RequestMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/columns/",
        consumes = MediaType.APPLICATION_JSON_VALUE,
        method = RequestMethod.POST
    )
    public ResponseEntity<Void> addColumns(@RequestHeader MultiValueMap<String, String> headers,@Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,@Parameter(description = "Id of dataset", required = true) @PathVariable("datasetId") String datasetId,@Parameter(description = "Id of cursor", required = true) @PathVariable("cursorId") String cursorId,@Parameter(description = "When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412.") @Valid @RequestParam(value = "lastRetrievalTime", required = false) String lastRetrievalTime,@Parameter(description = "The columns to insert"  ) @Valid @RequestBody ColumnsList columnsList
    ) {
        // Argument order here is lastRetrievalTime and then the body. The encryption endpoints
        // pass the body first, so check each delegate signature when changing an argument. The
        // whole header map is forwarded so the delegate sees every request header. Values repeated
        // under one name stay grouped, because it is a MultiValueMap. lastRetrievalTime is null
        // when the query parameter is absent, and the 412 staleness check belongs to the delegate.
        return getDelegate().addColumns(headers, projectId, datasetId, cursorId, lastRetrievalTime, columnsList);
    }


    /**
     * POST /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/
     * Create cursor, client chooses ID
     *
     * @param projectId project ID (required)
     * @param datasetId data set ID (required)
     * @param cursorId cursor ID (required)
     * @param cursor The properties of the cursor (optional)
     * @return Successful operation (status code 200)
     *         or Not found (status code 404)
     *         or Cursor already exists (status code 409)
     *         or Client version of data is obsolete (status code 412)
     */
    @Operation(
        operationId = "addCursorClient",
        summary = "Create cursor, client chooses ID",
        tags = { "Cursors" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Successful operation"),
            @ApiResponse(responseCode = "404", description = "Not found"),
            @ApiResponse(responseCode = "409", description = "Cursor already exists"),
            @ApiResponse(responseCode = "412", description = "Client version of data is obsolete")
        }
    )
    @RequestMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/",
        produces = { MediaType.APPLICATION_JSON_VALUE },
        consumes = MediaType.APPLICATION_JSON_VALUE,
        method = RequestMethod.POST
    )
    public ResponseEntity<Cursor> addCursorClient(@RequestHeader MultiValueMap<String, String> headers,@Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,@Parameter(description = "Id of dataset", required = true) @PathVariable("datasetId") String datasetId,@Parameter(description = "Id of cursor", required = true) @PathVariable("cursorId") String cursorId,@Parameter(description = "The properties of the cursor"  ) @Valid @RequestBody Cursor cursor
    ) {
        // This and addCursorServer are both mapped to POST and differ only by the trailing
        // {cursorId} segment. With an ID in the path the client picks the cursor ID, and the
        // delegate is expected to answer 409 if it already exists. The body is optional, so cursor
        // may be null when no body is sent.
        return getDelegate().addCursorClient(headers, projectId, datasetId, cursorId, cursor);
    }


    /**
     * POST /rest/projects/{projectId}/datasets/{datasetId}/cursors/
     * Create cursor, server chooses ID
     *
     * @param projectId project ID (required)
     * @param datasetId data set ID (required)
     * @param cursor The properties of the cursor (optional)
     * @return Successful operation (status code 200)
     *         or Not found (status code 404)
     *         or Cursor already exists (status code 409)
     *         or Client version of data is obsolete (status code 412)
     */
    @Operation(
        operationId = "addCursorServer",
        summary = "Create cursor, server chooses ID",
        tags = { "Cursors" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Successful operation"),
            @ApiResponse(responseCode = "404", description = "Not found"),
            @ApiResponse(responseCode = "409", description = "Cursor already exists"),
            @ApiResponse(responseCode = "412", description = "Client version of data is obsolete")
        }
    )
    @RequestMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/",
        produces = { MediaType.APPLICATION_JSON_VALUE },
        consumes = MediaType.APPLICATION_JSON_VALUE,
        method = RequestMethod.POST
    )
    public ResponseEntity<Cursor> addCursorServer(@RequestHeader MultiValueMap<String, String> headers,@Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,@Parameter(description = "Id of dataset", required = true) @PathVariable("datasetId") String datasetId,@Parameter(description = "The properties of the cursor"  ) @Valid @RequestBody Cursor cursor
    ) {
        // There is no cursorId argument, so choosing the ID is left entirely to the delegate. The
        // cursor body may be null because the request body is not marked required in the API
        // description.
        return getDelegate().addCursorServer(headers, projectId, datasetId, cursor);
    }


    /**
     * POST /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/
     * Add rows
     *
     * @param projectId Id of project (required)
     * @param datasetId Id of dataset (required)
     * @param cursorId Id of cursor (required)
     * @param lastRetrievalTime When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412. (optional)
     * @param addRowsBody The rows to insert (optional)
     * @return Successful operation (status code 200)
     *         or Not found (status code 404)
     *         or Client version of data is obsolete (status code 412)
     */
    @Operation(
        operationId = "addRows",
        summary = "Add rows",
        tags = { "Rows" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Successful operation"),
            @ApiResponse(responseCode = "404", description = "Not found"),
            @ApiResponse(responseCode = "412", description = "Client version of data is obsolete")
        }
    )
    @RequestMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/",
        consumes = MediaType.APPLICATION_JSON_VALUE,
        method = RequestMethod.POST
    )
    public ResponseEntity<Void> addRows(@RequestHeader MultiValueMap<String, String> headers,@Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,@Parameter(description = "Id of dataset", required = true) @PathVariable("datasetId") String datasetId,@Parameter(description = "Id of cursor", required = true) @PathVariable("cursorId") String cursorId,@Parameter(description = "When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412.") @Valid @RequestParam(value = "lastRetrievalTime", required = false) String lastRetrievalTime,@Parameter(description = "The rows to insert"  ) @Valid @RequestBody AddRowsBody addRowsBody
    ) {
        // This shares the /rows/ path with getRows, deleteRows and modifyRows, and only the HTTP
        // method selects this handler. The body comes after lastRetrievalTime here, the reverse of
        // changeEncryptionKey.
        return getDelegate().addRows(headers, projectId, datasetId, cursorId, lastRetrievalTime, addRowsBody);
    }


    /**
     * PATCH /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/encryption/
     * Change encryption key
     *
     * @param projectId Id of project (required)
     * @param datasetId Id of dataset (required)
     * @param cursorId Id of cursor (required)
     * @param encryptionKeyChangeBody The old and new encryption keys (required)
     * @param lastRetrievalTime When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412. (optional)
     * @return Successful operation (status code 200)
     *         or Not found (status code 404)
     *         or Client version of data is obsolete (status code 412)
     */
    @Operation(
        operationId = "changeEncryptionKey",
        summary = "Change encryption key",
        description = "Change key",
        tags = { "Encryption" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Successful operation"),
            @ApiResponse(responseCode = "404", description = "Not found"),
            @ApiResponse(responseCode = "412", description = "Client version of data is obsolete")
        }
    )
    @RequestMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/encryption/",
        consumes = MediaType.APPLICATION_JSON_VALUE,
        method = RequestMethod.PATCH
    )
    public ResponseEntity<Void> changeEncryptionKey(@RequestHeader MultiValueMap<String, String> headers,@Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,@Parameter(description = "Id of dataset", required = true) @PathVariable("datasetId") String datasetId,@Parameter(description = "Id of cursor", required = true) @PathVariable("cursorId") String cursorId,@Parameter(description = "The old and new encryption keys", required = true) @Valid @RequestBody EncryptionKeyChangeBody encryptionKeyChangeBody,@Parameter(description = "When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412.") @Valid @RequestParam(value = "lastRetrievalTime", required = false) String lastRetrievalTime
    ) {
        // Unlike the column and row endpoints, the body is passed before lastRetrievalTime. A swap
        // would still compile only if both had the same type, which they do not, so the compiler
        // catches a mismatch. The body is declared required, so Spring rejects a request without
        // one before this line runs.
        return getDelegate().changeEncryptionKey(headers, projectId, datasetId, cursorId, encryptionKeyChangeBody, lastRetrievalTime);
    }


    /**
     * PATCH /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/columns/decrypt/
     * Decrypt columns
     *
     * @param projectId Id of project (required)
     * @param datasetId Id of dataset (required)
     * @param cursorId Id of cursor (required)
     * @param columnEncryptionBody The columns to encrypt, and the encryption key to use (required)
     * @param lastRetrievalTime When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412. (optional)
     * @return Successful operation (status code 200)
     *         or Not found (status code 404)
     *         or Client version of data is obsolete (status code 412)
     */
    @Operation(
        operationId = "decryptColumns",
        summary = "Decrypt columns",
        description = "Decrypt columns",
        tags = { "Encryption" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Successful operation"),
            @ApiResponse(responseCode = "404", description = "Not found"),
            @ApiResponse(responseCode = "412", description = "Client version of data is obsolete")
        }
    )
    @RequestMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/columns/decrypt/",
        consumes = MediaType.APPLICATION_JSON_VALUE,
        method = RequestMethod.PATCH
    )
    public ResponseEntity<Void> decryptColumns(@RequestHeader MultiValueMap<String, String> headers,@Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,@Parameter(description = "Id of dataset", required = true) @PathVariable("datasetId") String datasetId,@Parameter(description = "Id of cursor", required = true) @PathVariable("cursorId") String cursorId,@Parameter(description = "The columns to encrypt, and the encryption key to use", required = true) @Valid @RequestBody ColumnEncryptionBody columnEncryptionBody,@Parameter(description = "When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412.") @Valid @RequestParam(value = "lastRetrievalTime", required = false) String lastRetrievalTime
    ) {
        // This shares ColumnEncryptionBody and the argument order with encryptColumns. Only the
        // /decrypt/ path segment and the delegate method tell the two operations apart.
        return getDelegate().decryptColumns(headers, projectId, datasetId, cursorId, columnEncryptionBody, lastRetrievalTime);
    }


    /**
     * DELETE /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/columns/
     * Delete columns
     *
     * @param projectId Id of project (required)
     * @param datasetId Id of dataset (required)
     * @param cursorId Id of cursor (required)
     * @param columnNames A column to delete (required)
     * @param lastRetrievalTime When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412. (optional)
     * @return Successful operation (status code 200)
     *         or Not found (status code 404)
     *         or Client version of data is obsolete (status code 412)
     */
    @Operation(
        operationId = "deleteColumns",
        summary = "Delete columns",
        tags = { "Columns" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Successful operation"),
            @ApiResponse(responseCode = "404", description = "Not found"),
            @ApiResponse(responseCode = "412", description = "Client version of data is obsolete")
        }
    )
    @RequestMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/columns/",
        method = RequestMethod.DELETE
    )
    public ResponseEntity<Void> deleteColumns(@RequestHeader MultiValueMap<String, String> headers,@Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,@Parameter(description = "Id of dataset", required = true) @PathVariable("datasetId") String datasetId,@Parameter(description = "Id of cursor", required = true) @PathVariable("cursorId") String cursorId,@NotNull @Parameter(description = "A column to delete", required = true) @Valid @RequestParam(value = "columnNames", required = true) List<String> columnNames,@Parameter(description = "When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412.") @Valid @RequestParam(value = "lastRetrievalTime", required = false) String lastRetrievalTime
    ) {
        // columnNames is required and @NotNull, so a request without any columnNames parameter is
        // rejected before reaching the delegate. Repeated parameters, or a comma-separated value,
        // bind into the list in request order. Duplicates are passed through unchanged.
        return getDelegate().deleteColumns(headers, projectId, datasetId, cursorId, columnNames, lastRetrievalTime);
    }


    /**
     * DELETE /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/
     * Delete cursor
     *
     * @param projectId Id of project (required)
     * @param datasetId Id of dataset (required)
     * @param cursorId Id of cursor (required)
     * @param writeChanges True if changes made by this cursor should be saved, false if they should be discarded (optional)
     * @return Successful operation (status code 200)
     *         or Not found (status code 404)
     *         or Client version of data is obsolete (status code 412)
     */
    @Operation(
        operationId = "deleteCursor",
        summary = "Delete cursor",
        tags = { "Cursors" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Successful operation"),
            @ApiResponse(responseCode = "404", description = "Not found"),
            @ApiResponse(responseCode = "412", description = "Client version of data is obsolete")
        }
    )
    @RequestMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/",
        method = RequestMethod.DELETE
    )
    public ResponseEntity<Void> deleteCursor(@RequestHeader MultiValueMap<String, String> headers,@Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,@Parameter(description = "Id of dataset", required = true) @PathVariable("datasetId") String datasetId,@Parameter(description = "Id of cursor", required = true) @PathVariable("cursorId") String cursorId,@Parameter(description = "True if changes made by this cursor should be saved, false if they should be discarded") @Valid @RequestParam(value = "writeChanges", required = false) Boolean writeChanges
    ) {
        // writeChanges is a nullable Boolean. When it is absent the delegate receives null rather
        // than false, and it decides whether changes are saved or discarded. This DELETE takes no
        // lastRetrievalTime, unlike the other mutating endpoints.
        return getDelegate().deleteCursor(headers, projectId, datasetId, cursorId, writeChanges);
    }


    /**
     * DELETE /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/
     * Delete rows
     *
     * @param projectId Id of project (required)
     * @param datasetId Id of dataset (required)
     * @param cursorId Id of cursor (required)
     * @param lastRetrievalTime When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412. (optional)
     * @param row A specific row number (optional)
     * @param fromRow Can be used with toRow to specify a range (optional)
     * @param toRow Can be used with fromRow to specify a range (optional)
     * @return Successful operation (status code 200)
     *         or Not found (status code 404)
     *         or Client version of data is obsolete (status code 412)
     */
    @Operation(
        operationId = "deleteRows",
        summary = "Delete rows",
        tags = { "Rows" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Successful operation"),
            @ApiResponse(responseCode = "404", description = "Not found"),
            @ApiResponse(responseCode = "412", description = "Client version of data is obsolete")
        }
    )
    @RequestMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/",
        method = RequestMethod.DELETE
    )
    public ResponseEntity<Void> deleteRows(@RequestHeader MultiValueMap<String, String> headers,@Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,@Parameter(description = "Id of dataset", required = true) @PathVariable("datasetId") String datasetId,@Parameter(description = "Id of cursor", required = true) @PathVariable("cursorId") String cursorId,@Parameter(description = "When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412.") @Valid @RequestParam(value = "lastRetrievalTime", required = false) String lastRetrievalTime,@Parameter(description = "A specific row number") @Valid @RequestParam(value = "row", required = false) List<Integer> row,@Parameter(description = "Can be used with toRow to specify a range") @Valid @RequestParam(value = "fromRow", required = false) Integer fromRow,@Parameter(description = "Can be used with fromRow to specify a range") @Valid @RequestParam(value = "toRow", required = false) Integer toRow
    ) {
        // row, fromRow and toRow are all optional and may arrive together or not at all. This
        // controller applies no rule about combining them or about fromRow exceeding toRow, so
        // those cases are left to the delegate. row is a list, so several specific rows can be
        // given in one request.
        return getDelegate().deleteRows(headers, projectId, datasetId, cursorId, lastRetrievalTime, row, fromRow, toRow);
    }


    /**
     * PATCH /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/columns/encrypt/
     * Encrypt columns
     *
     * @param projectId Id of project (required)
     * @param datasetId Id of dataset (required)
     * @param cursorId Id of cursor (required)
     * @param columnEncryptionBody The columns to encrypt, and the encryption key to use (required)
     * @param lastRetrievalTime When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412. (optional)
     * @return Successful operation (status code 200)
     *         or Not found (status code 404)
     *         or Client version of data is obsolete (status code 412)
     */
    @Operation(
        operationId = "encryptColumns",
        summary = "Encrypt columns",
        description = "Encrypt columns",
        tags = { "Encryption" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Successful operation"),
            @ApiResponse(responseCode = "404", description = "Not found"),
            @ApiResponse(responseCode = "412", description = "Client version of data is obsolete")
        }
    )
    @RequestMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/columns/encrypt/",
        consumes = MediaType.APPLICATION_JSON_VALUE,
        method = RequestMethod.PATCH
    )
    public ResponseEntity<Void> encryptColumns(@RequestHeader MultiValueMap<String, String> headers,@Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,@Parameter(description = "Id of dataset", required = true) @PathVariable("datasetId") String datasetId,@Parameter(description = "Id of cursor", required = true) @PathVariable("cursorId") String cursorId,@Parameter(description = "The columns to encrypt, and the encryption key to use", required = true) @Valid @RequestBody ColumnEncryptionBody columnEncryptionBody,@Parameter(description = "When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412.") @Valid @RequestParam(value = "lastRetrievalTime", required = false) String lastRetrievalTime
    ) {
        // This mirrors decryptColumns with the same body type and order. Keep the two in step when
        // one changes.
        return getDelegate().encryptColumns(headers, projectId, datasetId, cursorId, columnEncryptionBody, lastRetrievalTime);
    }


    /**
     * GET /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/
     * Get the properties of a cursor
     *
     * @param projectId Id of project (required)
     * @param datasetId Id of dataset (required)
     * @param cursorId Id of cursor (required)
     * @return Cursor metadata (status code 200)
     *         or Cached version is up-to-date (status code 304)
     *         or Invalid ID supplied (status code 400)
     *         or Not found (status code 404)
     */
    @Operation(
        operationId = "getCursor",
        summary = "Get the properties of a cursor",
        tags = { "Cursors" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Cursor metadata"),
            @ApiResponse(responseCode = "304", description = "Cached version is up-to-date"),
            @ApiResponse(responseCode = "400", description = "Invalid ID supplied"),
            @ApiResponse(responseCode = "404", description = "Not found")
        }
    )
    @RequestMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/",
        produces = { MediaType.APPLICATION_JSON_VALUE },
        method = RequestMethod.GET
    )
    public ResponseEntity<Cursor> getCursor(@RequestHeader MultiValueMap<String, String> headers,@Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,@Parameter(description = "Id of dataset", required = true) @PathVariable("datasetId") String datasetId,@Parameter(description = "Id of cursor", required = true) @PathVariable("cursorId") String cursorId
    ) {
        // The 304 reply listed for this endpoint can only come from the delegate, because no
        // conditional request parameter is bound here. Any caching hint must travel in the
        // forwarded headers.
        return getDelegate().getCursor(headers, projectId, datasetId, cursorId);
    }


    /**
     * GET /rest/projects/{projectId}/datasets/{datasetId}/cursors/
     * List of cursors for a dataset
     *
     * @param projectId Id of project (required)
     * @param datasetId Id of dataset (required)
     * @return List of cursors (status code 200)
     *         or Not found (status code 404)
     */
    @Operation(
        operationId = "getCursorList",
        summary = "List of cursors for a dataset",
        tags = { "Cursors" },
        responses = {
            @ApiResponse(responseCode = "200", description = "List of cursors"),
            @ApiResponse(responseCode = "404", description = "Not found")
        }
    )
    @RequestMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/",
        produces = { MediaType.APPLICATION_JSON_VALUE },
        method = RequestMethod.GET
    )
    public ResponseEntity<CursorList> getCursorList(@RequestHeader MultiValueMap<String, String> headers,@Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,@Parameter(description = "Id of dataset", required = true) @PathVariable("datasetId") String datasetId
    ) {
        // This is the same path as addCursorServer but mapped to GET, so only the HTTP method
        // separates listing from creating.
        return getDelegate().getCursorList(headers, projectId, datasetId);
    }


    /**
     * GET /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/metadata/
     * Get dataset metadata
     *
     * @param projectId Id of project (required)
     * @param datasetId Id of dataset (required)
     * @param cursorId Id of cursor (required)
     * @return Dataset metadata (status code 200)
     *         or Not found (status code 404)
     */
    @Operation(
        operationId = "getMetadata",
        summary = "Get dataset metadata",
        description = "Retrieves dataset metadata such as persistent cursor and encryption information.",
        tags = { "Metadata" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Dataset metadata"),
            @ApiResponse(responseCode = "404", description = "Not found")
        }
    )
    @RequestMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/metadata/",
        produces = { MediaType.APPLICATION_JSON_VALUE },
        method = RequestMethod.GET
    )
    public ResponseEntity<Dataset> getMetadata(@RequestHeader MultiValueMap<String, String> headers,@Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,@Parameter(description = "Id of dataset", required = true) @PathVariable("datasetId") String datasetId,@Parameter(description = "Id of cursor", required = true) @PathVariable("cursorId") String cursorId
    ) {
        // The path is scoped to a cursor, but the response type is Dataset, so the returned
        // metadata describes the data set seen through that cursor.
        return getDelegate().getMetadata(headers, projectId, datasetId, cursorId);
    }


    /**
     * GET /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/
     * Get rows
     *
     * @param projectId Id of project (required)
     * @param datasetId Id of dataset (required)
     * @param cursorId Id of cursor (required)
     * @param lastRetrievalTime When the local data was last retrieved. If the data on the server hasn&#39;t changed since this time, a 304 response will be given. (optional)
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
        tags = { "Rows" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Row content"),
            @ApiResponse(responseCode = "304", description = "Cached version is up-to-date"),
            @ApiResponse(responseCode = "400", description = "Invalid ID supplied"),
            @ApiResponse(responseCode = "404", description = "Not found")
        }
    )
    @RequestMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/",
        produces = { MediaType.APPLICATION_JSON_VALUE },
        method = RequestMethod.GET
    )
    public ResponseEntity<List<List<String>>> getRows(@RequestHeader MultiValueMap<String, String> headers,@Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,@Parameter(description = "Id of dataset", required = true) @PathVariable("datasetId") String datasetId,@Parameter(description = "Id of cursor", required = true) @PathVariable("cursorId") String cursorId,@Parameter(description = "When the local data was last retrieved. If the data on the server hasn't changed since this time, a 304 response will be given.") @Valid @RequestParam(value = "lastRetrievalTime", required = false) String lastRetrievalTime,@Parameter(description = "A specific row number") @Valid @RequestParam(value = "row", required = false) List<Integer> row,@Parameter(description = "Can be used with toRow to specify a range") @Valid @RequestParam(value = "fromRow", required = false) Integer fromRow,@Parameter(description = "Can be used with fromRow to specify a range") @Valid @RequestParam(value = "toRow", required = false) Integer toRow,@Parameter(description = "If true, any encrypted values will be decrypted in the response") @Valid @RequestParam(value = "decrypt", required = false) Boolean decrypt,@Parameter(description = "If true, any encrypted values will be masked with asterisks") @Valid @RequestParam(value = "maskEncrypted", required = false) Boolean maskEncrypted
    ) {
        // Here lastRetrievalTime means the opposite of the mutating endpoints. An unchanged server
        // yields 304 instead of a 412 refusal. decrypt and maskEncrypted are nullable Booleans and
        // both may be true at once, so which one wins is decided by the delegate. The row
        // selectors follow the same rules as in deleteRows.
        return getDelegate().getRows(headers, projectId, datasetId, cursorId, lastRetrievalTime, row, fromRow, toRow, decrypt, maskEncrypted);
    }


    /**
     * PATCH /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/columns/
     * Modify column names
     *
     * @param projectId Id of project (required)
     * @param datasetId Id of dataset (required)
     * @param cursorId Id of cursor (required)
     * @param lastRetrievalTime When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412. (optional)
     * @param columnsNameChangeList The columns to modify (optional)
     * @return Successful operation (status code 200)
     *         or Not found (status code 404)
     *         or Client version of data is obsolete (status code 412)
     */
    @Operation(
        operationId = "modifyColumns",
        summary = "Modify column names",
        description = "This does not change column numbers, but can be used for modifying column headers (names).",
        tags = { "Columns" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Successful operation"),
            @ApiResponse(responseCode = "404", description = "Not found"),
            @ApiResponse(responseCode = "412", description = "Client version of data is obsolete")
        }
    )
    @RequestMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/columns/",
        consumes = MediaType.APPLICATION_JSON_VALUE,
        method = RequestMethod.PATCH
    )
    public ResponseEntity<Void> modifyColumns(@RequestHeader MultiValueMap<String, String> headers,@Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,@Parameter(description = "Id of dataset", required = true) @PathVariable("datasetId") String datasetId,@Parameter(description = "Id of cursor", required = true) @PathVariable("cursorId") String cursorId,@Parameter(description = "When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412.") @Valid @RequestParam(value = "lastRetrievalTime", required = false) String lastRetrievalTime,@Parameter(description = "The columns to modify"  ) @Valid @RequestBody ColumnsNameChangeList columnsNameChangeList
    ) {
        // This renames column headers only and does not renumber columns, so existing row data
        // stays aligned with the same column positions. The body is optional and may be null.
        return getDelegate().modifyColumns(headers, projectId, datasetId, cursorId, lastRetrievalTime, columnsNameChangeList);
    }


    /**
     * PATCH /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/
     * Modify cursor metadata
     *
     * @param projectId Id of project (required)
     * @param datasetId Id of dataset (required)
     * @param cursorId Id of cursor (required)
     * @param cursorEditableFields The properties of the cursor to modify (optional)
     * @return Successful operation (status code 200)
     *         or Invalid ID supplied (status code 400)
     *         or Not found (status code 404)
     */
    @Operation(
        operationId = "modifyCursor",
        summary = "Modify cursor metadata",
        description = "Currently, the only operation this supports is keeping the cursor from timing out by updating the activity timestamp.",
        tags = { "Cursors" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Successful operation"),
            @ApiResponse(responseCode = "400", description = "Invalid ID supplied"),
            @ApiResponse(responseCode = "404", description = "Not found")
        }
    )
    @RequestMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/",
        produces = { MediaType.APPLICATION_JSON_VALUE },
        consumes = MediaType.APPLICATION_JSON_VALUE,
        method = RequestMethod.PATCH
    )
    public ResponseEntity<Cursor> modifyCursor(@RequestHeader MultiValueMap<String, String> headers,@Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,@Parameter(description = "Id of dataset", required = true) @PathVariable("datasetId") String datasetId,@Parameter(description = "Id of cursor", required = true) @PathVariable("cursorId") String cursorId,@Parameter(description = "The properties of the cursor to modify"  ) @Valid @RequestBody CursorEditableFields cursorEditableFields
    ) {
        // The path and method are shared with no other handler. This is the PATCH on the cursor
        // itself, which keeps the cursor from timing out, as described in the operation text.
        // cursorEditableFields may be null when no body is sent.
        return getDelegate().modifyCursor(headers, projectId, datasetId, cursorId, cursorEditableFields);
    }


    /**
     * PATCH /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/metadata/
     * Modify dataset metadata
     *
     * @param projectId Id of project (required)
     * @param datasetId Id of dataset (required)
     * @param cursorId Id of cursor (required)
     * @param datasetEditableFields The properties of the dataset to modify (optional)
     * @return Successful operation (status code 200)
     *         or Not found (status code 404)
     */
    @Operation(
        operationId = "modifyMetadata",
        summary = "Modify dataset metadata",
        tags = { "Metadata" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Successful operation"),
            @ApiResponse(responseCode = "404", description = "Not found")
        }
    )
    @RequestMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/metadata/",
        consumes = MediaType.APPLICATION_JSON_VALUE,
        method = RequestMethod.PATCH
    )
    public ResponseEntity<Void> modifyMetadata(@RequestHeader MultiValueMap<String, String> headers,@Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,@Parameter(description = "Id of dataset", required = true) @PathVariable("datasetId") String datasetId,@Parameter(description = "Id of cursor", required = true) @PathVariable("cursorId") String cursorId,@Parameter(description = "The properties of the dataset to modify"  ) @Valid @RequestBody DatasetEditableFields datasetEditableFields
    ) {
        // The same /metadata/ path as getMetadata is mapped here to PATCH. No lastRetrievalTime is
        // accepted, so this update gets no staleness check at this layer.
        return getDelegate().modifyMetadata(headers, projectId, datasetId, cursorId, datasetEditableFields);
    }


    /**
     * PATCH /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/
     * Modify rows
     *
     * @param projectId Id of project (required)
     * @param datasetId Id of dataset (required)
     * @param cursorId Id of cursor (required)
     * @param lastRetrievalTime When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412. (optional)
     * @param rowList The rows to modify (optional)
     * @return Successful operation (status code 200)
     *         or Not found (status code 404)
     *         or Client version of data is obsolete (status code 412)
     */
    @Operation(
        operationId = "modifyRows",
        summary = "Modify rows",
        tags = { "Rows" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Successful operation"),
            @ApiResponse(responseCode = "404", description = "Not found"),
            @ApiResponse(responseCode = "412", description = "Client version of data is obsolete")
        }
    )
    @RequestMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/",
        consumes = MediaType.APPLICATION_JSON_VALUE,
        method = RequestMethod.PATCH
    )
    public ResponseEntity<Void> modifyRows(@RequestHeader MultiValueMap<String, String> headers,@Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,@Parameter(description = "Id of dataset", required = true) @PathVariable("datasetId") String datasetId,@Parameter(description = "Id of cursor", required = true) @PathVariable("cursorId") String cursorId,@Parameter(description = "When the local data was last retrieved. If the data on the server has changed since this time, the request will be denied with code 412.") @Valid @RequestParam(value = "lastRetrievalTime", required = false) String lastRetrievalTime,@Parameter(description = "The rows to modify"  ) @Valid @RequestBody RowList rowList
    ) {
        // rowList may be null because the body is optional. The 412 check against
        // lastRetrievalTime is made by the delegate.
        return getDelegate().modifyRows(headers, projectId, datasetId, cursorId, lastRetrievalTime, rowList);
    }


    /**
     * PATCH /rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/next/
     * Iterate through rows
     *
     * @param projectId Id of project (required)
     * @param datasetId Id of dataset (required)
     * @param cursorId Id of cursor (required)
     * @param lastRetrievalTime When the local data was last retrieved. If the data on the server hasn&#39;t changed since this time, only row numbers will be returned (no row content). (optional)
     * @param body How many rows to get (public 1). Also increments cursor by this amount. (optional)
     * @return Row content (status code 200)
     *         or Not found (status code 404)
     */
    @Operation(
        operationId = "nextRow",
        summary = "Iterate through rows",
        description = "Will return the cursors current row number/content and then increment cursor.",
        tags = { "Rows" },
        responses = {
            @ApiResponse(responseCode = "200", description = "Row content"),
            @ApiResponse(responseCode = "404", description = "Not found")
        }
    )
    @RequestMapping(
        value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/next/",
        produces = { MediaType.APPLICATION_JSON_VALUE },
        consumes = MediaType.APPLICATION_JSON_VALUE,
        method = RequestMethod.PATCH
    )
    public ResponseEntity<NextRows> nextRow(@RequestHeader MultiValueMap<String, String> headers,@Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,@Parameter(description = "Id of dataset", required = true) @PathVariable("datasetId") String datasetId,@Parameter(description = "Id of cursor", required = true) @PathVariable("cursorId") String cursorId,@Parameter(description = "When the local data was last retrieved. If the data on the server hasn't changed since this time, only row numbers will be returned (no row content).") @Valid @RequestParam(value = "lastRetrievalTime", required = false) String lastRetrievalTime,@Parameter(description = "How many rows to get (public 1). Also increments cursor by this amount.") @Valid @RequestBody Integer body
    ) {
        // The body is a bare JSON number bound to Integer, not an object, so the client sends a
        // value such as 5 rather than {"count":5}. It may be null when the body is empty, and no
        // lower bound is enforced here. This is a PATCH because, per the operation description,
        // the cursor position advances by that count after the current rows are returned. With a
        // body of 3 and the cursor at row 10, the rows starting at 10 come back and the cursor
        // moves to 13.
        return getDelegate().nextRow(headers, projectId, datasetId, cursorId, lastRetrievalTime, body);
    }

}
