package com.hcl.onetest.datasets.client.mappings;

import com.hcl.products.onetest.datasets.model.AddRowsBody;
import com.hcl.products.onetest.datasets.model.ColumnsList;
import com.hcl.products.onetest.datasets.model.Cursor;
import com.hcl.products.onetest.datasets.model.CursorEditableFields;
import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.model.NextRows;
import com.hcl.products.onetest.datasets.model.RowList;

import io.swagger.v3.oas.annotations.Parameter;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "cursor", path = "${server.servlet.context-path:}")
@Validated
public interface CursorClient {

	/**
	 * POST
	 * /projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/columns/
	 * Add column(s) to the specified cursor associated with specified dataset
	 *
	 * @param projectId This is the Id assigned to the project. It can be found by opening a CSV file in the editor and looking for '&projectId=' in the URL. What comes after the '=' and before the '&' is the projectId. (required)
	 * @param datasetId This is the Id assigned to the dataset. It can be found by opening a CSV file in the editor and looking for '&datasetId=' in the URL. What comes after the '=' and before the '&' is the datasetId. (required)
	 * @param cursorId This is the Id assigned to the cursor. (required)
	 * @param columns The column(s) to insert into the specified dataset
	 * @return Void
	 */
	@PostMapping(path = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/columns/",
			consumes = { "application/json" })
	public Void addColumns(
			@Parameter(description = "This is the Id assigned to the project. It can be found by opening a CSV file in the editor and looking for '&projectId=' in the URL. What comes after the '=' and before the '&' is the projectId.",
					required = true) @PathVariable("projectId") String projectId,
			@Parameter(description = "This is the Id assigned to the dataset. It can be found by opening a CSV file in the editor and looking for '&datasetId=' in the URL. What comes after the '=' and before the '&' is the datasetId.",
					required = true) @PathVariable("datasetId") String datasetId,
			@Parameter(description = "This is the Id assigned to the cursor.", required = true)
			@PathVariable("cursorId") String cursorId,
			@Parameter(description = "The column(s) to insert into the specified dataset")
			@Valid @RequestBody ColumnsList columns);

	/**
	 * POST
	 * /projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/
	 * Append rows to the cursor associated with specified dataset
	 *
	 * @param projectId This is the Id assigned to the project. It can be found by opening a CSV file in the editor and looking for '&projectId=' in the URL. What comes after the '=' and before the '&' is the projectId. (required)
	 * @param datasetId This is the Id assigned to the dataset. It can be found by opening a CSV file in the editor and looking for '&datasetId=' in the URL. What comes after the '=' and before the '&' is the datasetId. (required)
	 * @param cursorId This is the Id assigned to the cursor. (required)
	 * @param rows The row(s) to insert into the specified dataset
	 * @return Void
	 */
	@PostMapping(path = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/",
			consumes = { "application/json" })
	Void addRows(
			@Parameter(description = "This is the Id assigned to the project. It can be found by opening a CSV file in the editor and looking for '&projectId=' in the URL. What comes after the '=' and before the '&' is the projectId.",
					required = true) @PathVariable("projectId") String projectId,
			@Parameter(description = "This is the Id assigned to the dataset. It can be found by opening a CSV file in the editor and looking for '&datasetId=' in the URL. What comes after the '=' and before the '&' is the datasetId.",
					required = true) @PathVariable("datasetId") String datasetId,
			@Parameter(description = "This is the Id assigned to the cursor.", required = true)
			@PathVariable("cursorId") String cursorId,
			@Parameter(description = "The row(s) to insert into the specified dataset")
			@Valid @RequestBody AddRowsBody rows);

	/**
	 * Create a cursor with a client-chosen cursor id
	 * 
	 * @param projectId
	 * @param datasetId
	 * @param cursorId
	 * @param cursor properties
	 * @return the created cursor
	 */
	@PostMapping(path = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/", produces = { "application/json" }, consumes = { "application/json" })
	Cursor createCursorClient(
			@Parameter(
					description = "This is the Id assigned to the project. It can be found by opening a CSV file in the editor and looking for '&projectId=' in the URL. What comes after the '=' and before the '&' is the projectId.",
					required = true) @PathVariable("projectId") String projectId,
			@Parameter(description = "This is the Id assigned to the dataset. It can be found by opening a CSV file in the editor and looking for '&datasetId=' in the URL. What comes after the '=' and before the '&' is the datasetId.", required = true) @PathVariable("datasetId") String datasetId,
			@Parameter(description = "This is the Id assigned to the cursor.", required = true) @PathVariable("cursorId") String cursorId,
			@Parameter(description = "The properties of the cursor") @Valid @RequestBody Cursor cursor);

	
	
	/**
	 * Attach to an existing dataset
	 * 
	 * @param projectId
	 * @param datasetId
	 * @param cursor properties
	 * @return the created cursor
	 */
	@PostMapping(path = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/", produces = { "application/json" }, consumes = { "application/json" })
	Cursor createCursorServer(
			@Parameter(
					description = "This is the Id assigned to the project. It can be found by opening a CSV file in the editor and looking for '&projectId=' in the URL. What comes after the '=' and before the '&' is the projectId.",
					required = true) @PathVariable("projectId") String projectId,
			@Parameter(description = "This is the Id assigned to the dataset. It can be found by opening a CSV file in the editor and looking for '&datasetId=' in the URL. What comes after the '=' and before the '&' is the datasetId.", required = true) @PathVariable("datasetId") String datasetId,
			@Parameter(description = "The properties of the cursor") @Valid @RequestBody Cursor cursor);

	
	/**
	 * Create a cursor in the "wb" project
	 * 
	 * @param datasetId
	 * @param cursorOptions
	 * @return the created cursor
	 */
	default Cursor createCursor(String datasetId, Cursor cursorOptions) {
		// This convenience overload always uses the project id "wb". Use the three-argument form
		// for any other project.
		return createCursor("wb", datasetId, cursorOptions);
	}

	
	/**
	 * Create cursor, either with the given cursor id or with one assigned by the server
	 * 
	 * @param projectId
	 * @param datasetId
	 * @param cursorOptions
	 * @return the created cursor
	 */
	default Cursor createCursor(String projectId, String datasetId, Cursor cursorOptions) {
		// A null cursor id means the server picks the id, so the request goes to the collection
		// path without a cursorId segment.
		if(cursorOptions.getCursorId() == null){
			// The returned Cursor carries the id that the server assigned.
			return this.createCursorServer(projectId, datasetId, cursorOptions);
		}
		// The caller's id is sent twice: in the path and inside the body. The path value is taken
		// from the same object, so the two cannot disagree.
		return this.createCursorClient(projectId, datasetId, cursorOptions.getCursorId(), cursorOptions);
	}

	
	/**
	 * DELETE /projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/columns/
	 * Delete column(s) to the specified cursor associated with specified dataset
	 *
	 * @param projectId   This is the Id assigned to the project. It can be
	 *                    found by opening a CSV file in the editor and looking
	 *                    for '&projectId=' in the URL. What comes after the '='
	 *                    and before the '&' is the projectId. (required)
	 * @param datasetId   This is the Id assigned to the dataset. It can be
	 *                    found by opening a CSV file in the editor and looking
	 *                    for '&datasetId=' in the URL. What comes after the
	 *                    '=' and before the '&' is the datasetId. (required)
	 * @param cursorId    This is the Id assigned to the cursor. (required)
	 * @param columnNames The column(s) to delete from the specified dataset
	 *                    (required)
	 * @return Void
	 */
	@DeleteMapping(path = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/columns/")
	Void deleteColumns(
			@Parameter(description = "This is the Id assigned to the project. It can be found by opening a CSV file in the editor and looking for '&projectId=' in the URL. What comes after the '=' and before the '&' is the projectId.", required = true) @PathVariable("projectId") String projectId,
			@Parameter(description = "This is the Id assigned to the dataset. It can be found by opening a CSV file in the editor and looking for '&datasetId=' in the URL. What comes after the '=' and before the '&' is the datasetId.", required = true) @PathVariable("datasetId") String datasetId,
			@Parameter(description = "This is the Id assigned to the cursor.", required = true) @PathVariable("cursorId") String cursorId,
			@NotNull @Parameter(description = "The column(s) to delete from the specified dataset", required = true) @Valid @RequestParam(value = "columnNames", required = true) List<String> columnNames);

	/**
	 * DELETE /projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/ close
	 * and delete cursor (requires cursorId)
	 *
	 * @param projectId This is the Id assigned to the project. It can be found
	 *                  by opening a CSV file in the editor and looking for
	 *                  '&projectId=' in the URL. What comes after the '=' and
	 *                  before the '&' is the projectId. (required)
	 * @param datasetId This is the Id assigned to the dataset. It can be found
	 *                  by opening a CSV file in the editor and looking for
	 *                  '&datasetId=' in the URL. What comes after the '=' and
	 *                  before the '&' is the datasetId. (required)
	 * @param cursorId  This is the Id assigned to the cursor. (required)
	 * @return Void
	 */
	@DeleteMapping(path = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/")
	Void deleteCursor(
			@Parameter(description = "This is the Id assigned to the project. It can be found by opening a CSV file in the editor and looking for '&projectId=' in the URL. What comes after the '=' and before the '&' is the projectId.", required = true) @PathVariable("projectId") String projectId,
			@Parameter(description = "This is the Id assigned to the dataset. It can be found by opening a CSV file in the editor and looking for '&datasetId=' in the URL. What comes after the '=' and before the '&' is the datasetId.", required = true) @PathVariable("datasetId") String datasetId,
			@Parameter(description = "This is the Id assigned to the cursor.", required = true) @PathVariable("cursorId") String cursorId);
	
	
	/**
	 * DELETE /projects/wb/datasets/{datasetId}/cursors/{cursorId}/ close
	 * and delete cursor (requires cursorId)
	 *
	 * @param datasetId This is the Id assigned to the dataset. It can be found
	 *                  by opening a CSV file in the editor and looking for
	 *                  '&datasetId=' in the URL. What comes after the '=' and
	 *                  before the '&' is the datasetId. (required)
	 * @param cursorId  This is the Id assigned to the cursor. (required)
	 * @return Void
	 */
	default Void deleteCursor(String datasetId, String cursorId) {
		// Like createCursor(String, Cursor), this always targets the project id "wb".
		return deleteCursor("wb", datasetId, cursorId);
	}
	
	/**
	 * PATCH /projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/
	 * Modify the properties of the cursor
	 *
	 * @param projectId Id of project (required)
	 * @param datasetId Id of dataset (required)
	 * @param cursorId Id of cursor (required)
	 * @param cursorEditableFields The properties of the cursor to modify
	 * @return Cursor
	 */
	@PatchMapping(value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/" , consumes = { "application/json"} )
	 Cursor modifyCursor(
			 @Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,
			 @Parameter(description = "Id of dataset", required = true) @PathVariable("datasetId") String datasetId,
			 @Parameter(description = "Id of cursor", required = true) @PathVariable("cursorId") String cursorId,
			 @Parameter(description = "The properties of the cursor to modify" ) @Valid @RequestBody CursorEditableFields cursorEditableFields);

	/**
	 * DELETE /projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/
	 * Delete one or more rows from the cursor
	 *
	 * @param projectId This is the Id assigned to the project. It can be found
	 *                  by opening a CSV file in the editor and looking for
	 *                  '&projectId=' in the URL. What comes after the '=' and
	 *                  before the '&' is the projectId. (required)
	 * @param datasetId This is the Id assigned to the dataset. It can be found
	 *                  by opening a CSV file in the editor and looking for
	 *                  '&datasetId=' in the URL. What comes after the '=' and
	 *                  before the '&' is the datasetId. (required)
	 * @param cursorId  This is the Id assigned to the cursor. (required)
	 * @param row       A specific row number to delete from the specified
	 *                  dataset (optional)
	 * @param fromRow   Can be used with toRow to specify a range of rows to
	 *                  delete, takes priority over 'row' (optional)
	 * @param toRow     Can be used with fromRow to specify a range of rows to
	 *                  delete, takes priority over 'row' (optional)
	 * @return Void
	 */
	@DeleteMapping(path = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/")
	Void deleteRows(
			@Parameter(description = "This is the Id assigned to the project. It can be found by opening a CSV file in the editor and looking for '&projectId=' in the URL. What comes after the '=' and before the '&' is the projectId.", required = true) @PathVariable("projectId") String projectId,
			@Parameter(description = "This is the Id assigned to the dataset. It can be found by opening a CSV file in the editor and looking for '&datasetId=' in the URL. What comes after the '=' and before the '&' is the datasetId.", required = true) @PathVariable("datasetId") String datasetId,
			@Parameter(description = "This is the Id assigned to the cursor.", required = true) @PathVariable("cursorId") String cursorId,
			@Parameter(description = "A specific row number to delete from the specified dataset") @Valid @RequestParam(value = "row", required = false) List<Integer> row,
			@Parameter(description = "Can be used with toRow to specify a range of rows to delete, takes priority over 'row'") @Valid @RequestParam(value = "fromRow", required = false) Integer fromRow,
			@Parameter(description = "Can be used with fromRow to specify a range of rows to delete, takes priority over 'row'") @Valid @RequestParam(value = "toRow", required = false) Integer toRow);

	/**
	 * GET /projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/metadata/
	 * Get metadata (column names and data types) for the rows associated with
	 * cursor
	 *
	 * @param projectId This is the Id assigned to the project. It can be found
	 *                  by opening a CSV file in the editor and looking for
	 *                  '&projectId=' in the URL. What comes after the '=' and
	 *                  before the '&' is the projectId. (required)
	 * @param datasetId This is the Id assigned to the dataset. It can be found
	 *                  by opening a CSV file in the editor and looking for
	 *                  '&datasetId=' in the URL. What comes after the '=' and
	 *                  before the '&' is the datasetId. (required)
	 * @param cursorId  This is the Id assigned to the cursor. (required)
	 * @return Dataset
	 */
	@GetMapping(path = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/metadata/", produces = {
			"application/json" })
	Dataset getMetadata(
			@Parameter(description = "This is the Id assigned to the project. It can be found by opening a CSV file in the editor and looking for '&projectId=' in the URL. What comes after the '=' and before the '&' is the projectId.", required = true) @PathVariable("projectId") String projectId,
			@Parameter(description = "This is the Id assigned to the dataset. It can be found by opening a CSV file in the editor and looking for '&datasetId=' in the URL. What comes after the '=' and before the '&' is the datasetId.", required = true) @PathVariable("datasetId") String datasetId,
			@Parameter(description = "This is the Id assigned to the cursor.", required = true) @PathVariable("cursorId") String cursorId);

	/**
	 * GET /projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/
	 * Get row(s) from the specified dataset associated with a cursor
	 *
	 * @param projectId This is the Id assigned to the project. It can be found
	 *                  by opening a CSV file in the editor and looking for
	 *                  '&projectId=' in the URL. What comes after the '=' and
	 *                  before the '&' is the projectId. (required)
	 * @param datasetId This is the Id assigned to the dataset. It can be found
	 *                  by opening a CSV file in the editor and looking for
	 *                  '&datasetId=' in the URL. What comes after the '=' and
	 *                  before the '&' is the datasetId. (required)
	 * @param cursorId  This is the Id assigned to the cursor. (required)
	 * @param row       A specific row number to be retrieved from the specified
	 *                  dataset (optional)
	 * @param fromRow   Can be used with toRow to specify a range of rows to
	 *                  get, takes priority over 'row' (optional)
	 * @param toRow     Can be used with fromRow to specify a range of rows to
	 *                  get, takes priority over 'row' (optional)
	 * @param decrypt   If true, any encrypted values will be decrypted in the
	 *                  response (optional)
	 * @return List of lists of strings for each of the rows and columns
	 */
	@GetMapping(path = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/", produces = {
			"application/json" })
	List<List<String>> getRows(
			@Parameter(description = "This is the Id assigned to the project. It can be found by opening a CSV file in the editor and looking for '&projectId=' in the URL. What comes after the '=' and before the '&' is the projectId.", required = true) @PathVariable("projectId") String projectId,
			@Parameter(description = "This is the Id assigned to the dataset. It can be found by opening a CSV file in the editor and looking for '&datasetId=' in the URL. What comes after the '=' and before the '&' is the datasetId.", required = true) @PathVariable("datasetId") String datasetId,
			@Parameter(description = "This is the Id assigned to the cursor.", required = true) @PathVariable("cursorId") String cursorId,
			@Parameter(description = "A specific row number to be retrieved from the specified dataset") @Valid @RequestParam(value = "row", required = false) List<Integer> row,
			@Parameter(description = "Can be used with toRow to specify a range of rows to get, takes priority over 'row'") @Valid @RequestParam(value = "fromRow", required = false) Integer fromRow,
			@Parameter(description = "Can be used with fromRow to specify a range of rows to get, takes priority over 'row'") @Valid @RequestParam(value = "toRow", required = false) Integer toRow,
			@Parameter(description = "If true, any encrypted values will be decrypted in the response") @Valid @RequestParam(value = "decrypt", required = false) Boolean decrypt);

	/**
	 * PATCH /projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/next/
	 * Get next 'n' rows associated with the cursor
	 *
	 * @param projectId This is the Id assigned to the project. It can be found
	 *                  by opening a CSV file in the editor and looking for
	 *                  '&projectId=' in the URL. What comes after the '=' and
	 *                  before the '&' is the projectId. (required)
	 * @param datasetId This is the Id assigned to the dataset. It can be found
	 *                  by opening a CSV file in the editor and looking for
	 *                  '&datasetId=' in the URL. What comes after the '=' and
	 *                  before the '&' is the datasetId. (required)
	 * @param cursorId  This is the Id assigned to the cursor. (required)
	 * @param count     How many rows to get. Also increments cursor
	 *                  by this amount.
	 * @return NextRows
	 */
	@PatchMapping(path = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/next/", produces = {
			"application/json" }, consumes = { "application/json" })
	NextRows nextRow(
			@Parameter(description = "This is the Id assigned to the project. It can be found by opening a CSV file in the editor and looking for '&projectId=' in the URL. What comes after the '=' and before the '&' is the projectId.", required = true) @PathVariable("projectId") String projectId,
			@Parameter(description = "This is the Id assigned to the dataset. It can be found by opening a CSV file in the editor and looking for '&datasetId=' in the URL. What comes after the '=' and before the '&' is the datasetId.", required = true) @PathVariable("datasetId") String datasetId,
			@Parameter(description = "This is the Id assigned to the cursor.", required = true) @PathVariable("cursorId") String cursorId,
			@Parameter(description = "How many rows to get (public 1). Also increments cursor by this amount.") @Valid @RequestBody Integer count);

	/**
	 * PATCH /projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/
	 * Modify row(s) with the cursor
	 *
	 * @param projectId Id of project (required)
	 * @param datasetId Id of dataset (required)
	 * @param cursorId Id of cursor (required)
	 * @param rowList The rows to modify (required)
	 * @return Void
	 */
	@PatchMapping(value = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/" , consumes = { "application/json" })
	Void modifyRows(
			@Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,
			@Parameter(description = "Id of dataset", required = true) @PathVariable("datasetId") String datasetId,
			@Parameter(description = "Id of cursor", required = true) @PathVariable("cursorId") String cursorId,
			@Parameter(description = "The rows to modify", required = true)  @Valid @RequestBody RowList rowList);

	/**
	 * GET /projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/ Get
	 * row(s) from the specified dataset associated with a cursor
	 *
	 * @param projectId        This is the Id assigned to the project. It can be
	 *                         found by opening a CSV file in the editor and
	 *                         looking for '&projectId=' in the URL. What comes
	 *                         after the '=' and before the '&' is the projectId.
	 *                         (required)
	 * @param datasetId        This is the Id assigned to the dataset. It can be
	 *                         found by opening a CSV file in the editor and
	 *                         looking for '&datasetId=' in the URL. What comes
	 *                         after the '=' and before the '&' is the datasetId.
	 *                         (required)
	 * @param cursorId         This is the Id assigned to the cursor. (required)
	 * @param row              A specific row number to be retrieved from the
	 *                         specified dataset (optional)
	 * @param fromRow          Can be used with toRow to specify a range of rows to
	 *                         get, takes priority over 'row' (optional)
	 * @param toRow            Can be used with fromRow to specify a range of rows
	 *                         to get, takes priority over 'row' (optional)
	 * @param decrypt          If true, any encrypted values will be decrypted in
	 *                         the response (optional)
	 * @param columnFilterList Only retrieve rows for specific columns (optional)
	 * @return List of lists of strings for each of the rows and columns
	 */
	@GetMapping(path = "/rest/projects/{projectId}/datasets/{datasetId}/cursors/{cursorId}/rows/", produces = {
			"application/json" })
	List<List<String>> getRows(
			@Parameter(description = "This is the Id assigned to the project. It can be found by opening a CSV file in the editor and looking for '&projectId=' in the URL. What comes after the '=' and before the '&' is the projectId.", required = true) @PathVariable("projectId") String projectId,
			@Parameter(description = "This is the Id assigned to the dataset. It can be found by opening a CSV file in the editor and looking for '&datasetId=' in the URL. What comes after the '=' and before the '&' is the datasetId.", required = true) @PathVariable("datasetId") String datasetId,
			@Parameter(description = "This is the Id assigned to the cursor.", required = true) @PathVariable("cursorId") String cursorId,
			@Parameter(description = "A specific row number to be retrieved from the specified dataset") @Valid @RequestParam(value = "row", required = false) List<Integer> row,
			@Parameter(description = "Can be used with toRow to specify a range of rows to get, takes priority over 'row'") @Valid @RequestParam(value = "fromRow", required = false) Integer fromRow,
			@Parameter(description = "Can be used with fromRow to specify a range of rows to get, takes priority over 'row'") @Valid @RequestParam(value = "toRow", required = false) Integer toRow,
			@Parameter(description = "If true, any encrypted values will be decrypted in the response") @Valid @RequestParam(value = "decrypt", required = false) Boolean decrypt,
			@Parameter(description = "Only retrieve rows for specific columns") @Valid @RequestParam(value = "columnFilterList", required = false) List<String> columnFilterList);

}
