package com.hcl.products.onetest.datasets.service.api.controllers;

import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.model.DatasetEditableFields;
import com.hcl.products.onetest.datasets.model.DatasetList;
import com.hcl.products.onetest.datasets.service.api.delegates.DatasetDelegate;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import java.util.List;
import java.util.Optional;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Thin REST layer. Each handler passes its path variables, headers and body unchanged to
 * DatasetDelegate and returns the delegate's ResponseEntity as is, so status codes and bodies are
 * decided there. The annotations describe the API and bind parameters only.
 */
@Validated
@RestController
public class DatasetController {

	private final DatasetDelegate delegate;

	/**
	 * Injection is optional, so the controller is created even without a DatasetDelegate bean. The
	 * field is then null.
	 */
	public DatasetController(@Autowired(required = false) DatasetDelegate delegate) {
		this.delegate = Optional.ofNullable(delegate).orElse(null);
	}

	public DatasetDelegate getDelegate() {
		return delegate;
	}

	/**
	 * DELETE /rest/projects/{projectId}/datasets/{datasetId}/file/ : Delete dataset file
	 * Delete a dataset file
	 *
	 * @param projectId Id of project (required)
	 * @param datasetId Id of dataset (required)
	 * @return Successful operation (status code 200)
	 *         or Not found (status code 404)
	 */
	@Operation(
			operationId = "deleteDatasetFile",
			summary = "Delete dataset file",
			description = "Delete a dataset file",
			tags = { "File" }
	)
	@ApiResponses({
			@ApiResponse(responseCode = "200", description = "Successful operation"),
			@ApiResponse(responseCode = "404", description = "Not found")
	})
	@RequestMapping(
			method = RequestMethod.DELETE,
			value = "/rest/projects/{projectId}/datasets/{datasetId}/file/"
	)
	public ResponseEntity<Void> deleteDatasetFile(@Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,
																								@Parameter(description = "Id of dataset", required = true) @PathVariable("datasetId") String datasetId) {
		// Unlike the GET and PATCH handlers, deletion receives no request headers, only the two
		// ids.
		return this.getDelegate().deleteDatasetFile(projectId, datasetId);
	}


	/**
	 * GET /rest/projects/{projectId}/datasets/{datasetId}/file/ : Get dataset file
	 * Retrieves the file associated with the dataset.
	 *
	 * @param headers   (required)
	 * @param projectId Id of project (required)
	 * @param datasetId Id of dataset (required)
	 * @return Dataset file (status code 200)
	 *         or Dataset file not found (status code 404)
	 */
	@Operation(
			operationId = "getDatasetFile",
			summary = "Get dataset file",
			description = "Retrieves the file associated with the dataset.",
			tags = { "File" }
	)
	@ApiResponses({
			@ApiResponse(responseCode = "200", description = "Dataset file"),
			@ApiResponse(responseCode = "404", description = "Dataset file not found")
	})
	@RequestMapping(
			method = RequestMethod.GET,
			value = "/rest/projects/{projectId}/datasets/{datasetId}/file/",
			produces = { "text/csv" }
	)
	public ResponseEntity<Resource> getDatasetFile(@RequestHeader MultiValueMap<String, String> headers,
																								 @Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,
																								 @Parameter(description = "Id of dataset", required = true) @PathVariable("datasetId") String datasetId) {
		// Declared to produce text/csv, so Spring refuses a request whose Accept header excludes
		// it before this method runs.
		return this.getDelegate().getDatasetFile(headers, projectId, datasetId);
	}


	/**
	 * GET /rest/projects/{projectId}/datasets/ : List of datasets in a project
	 *
	 * @param headers          (required)
	 * @param projectId        Id of project (required)
	 * @param columnNames      Filter datasets by column name(s) (optional)
	 * @param classificationId Filter datasets by classificationId (optional)
	 * @return List of datasets (status code 200)
	 *         or Project not found (status code 404)
	 */
	@Operation(
			operationId = "getDatasetList",
			summary = "List of datasets in a project",
			description = "",
			tags = { "Datasets" }
	)
	@ApiResponses({
			@ApiResponse(responseCode = "200", description = "List of datasets"),
			@ApiResponse(responseCode = "404", description = "Project not found")
	})
	@RequestMapping(
			method = RequestMethod.GET,
			value = "/rest/projects/{projectId}/datasets/",
			produces = { "application/json" }
	)
	public ResponseEntity<DatasetList> getDatasetList(@RequestHeader MultiValueMap<String, String> headers,
																										@Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,
																										@Parameter(description = "Filter datasets by column name(s)") @Valid @RequestParam(value = "columnNames", required = false) List<String> columnNames
			, @Parameter(description = "Filter datasets by classificationId") @Valid @RequestParam(value = "classificationId", required = false) String classificationId) {
		// Both filters are optional and arrive as null when absent. columnNames can hold several
		// values from repeated or comma-separated parameters.
		return this.getDelegate().getDatasetList(headers, projectId, columnNames, classificationId);
	}


	/**
	 * GET /rest/projects/{projectId}/datasets/{datasetId}/ : Get global dataset metadata
	 * Retrieves dataset metadata such as persistent cursor and encryption information.
	 *
	 * @param headers   (required)
	 * @param projectId Id of project (required)
	 * @param datasetId Id of dataset (required)
	 * @return Dataset metadata (status code 200)
	 *         or Not found (status code 404)
	 */
	@Operation(
			operationId = "getGlobalMetadata",
			summary = "Get global dataset metadata",
			description = "Retrieves dataset metadata such as persistent cursor and encryption information.",
			tags = { "Datasets" }
	)
	@ApiResponses({
			@ApiResponse(responseCode = "200", description = "Dataset metadata"),
			@ApiResponse(responseCode = "404", description = "Not found")
	})
	@RequestMapping(
			method = RequestMethod.GET,
			value = "/rest/projects/{projectId}/datasets/{datasetId}/",
			produces = { "application/json" }
	)
	public ResponseEntity<Dataset> getGlobalMetadata(@RequestHeader MultiValueMap<String, String> headers,
																									 @Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,
																									 @Parameter(description = "Id of dataset", required = true) @PathVariable("datasetId") String datasetId) {
		// Shares its path with the PATCH handler below; the HTTP method alone selects which one
		// runs.
		return this.getDelegate().getGlobalMetadata(headers, projectId, datasetId);
	}


	/**
	 * PATCH /rest/projects/{projectId}/datasets/{datasetId}/ : Modify global dataset metadata
	 *
	 * @param headers               (required)
	 * @param projectId             Id of project (required)
	 * @param datasetId             Id of dataset (required)
	 * @param datasetEditableFields The properties of the dataset to modify
	 * @return Successful operation (status code 200)
	 *         or Not found (status code 404)
	 */
	@Operation(
			operationId = "modifyGlobalMetadata",
			summary = "Modify global dataset metadata",
			description = "",
			tags = { "Datasets" }
	)
	@ApiResponses({
			@ApiResponse(responseCode = "200", description = "Successful operation"),
			@ApiResponse(responseCode = "404", description = "Not found")
	})
	@RequestMapping(
			method = RequestMethod.PATCH,
			value = "/rest/projects/{projectId}/datasets/{datasetId}/",
			produces = { "application/json" },
			consumes = { "application/json" }
	)
	public ResponseEntity<Dataset> modifyGlobalMetadata(@RequestHeader MultiValueMap<String, String> headers,
																											@Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,
																											@Parameter(description = "Id of dataset", required = true) @PathVariable("datasetId") String datasetId,
																											@Parameter(description = "The properties of the dataset to modify") @Valid @RequestBody DatasetEditableFields datasetEditableFields) {
		// @Valid runs bean validation on the body first. A body that fails is rejected with 400
		// and never reaches the delegate.
		return this.getDelegate().modifyGlobalMetadata(headers, projectId, datasetId, datasetEditableFields);
	}


	/**
	 * POST /rest/projects/{projectId}/datasets/{datasetId}/file/ : Upload dataset file
	 * Upload a dataset file
	 *
	 * @param projectId Id of project (required)
	 * @param datasetId Id of dataset (required)
	 * @param fileType  (optional)
	 * @param file      file detail (required)
	 * @return Successful operation (status code 200)
	 *         or Not found (status code 404)
	 */
	@Operation(
			operationId = "postDatasetFile",
			summary = "Upload dataset file",
			description = "Upload a dataset file",
			tags = { "File" }
	)
	@ApiResponses({
			@ApiResponse(responseCode = "200", description = "Successful operation"),
			@ApiResponse(responseCode = "404", description = "Not found")
	})
	@RequestMapping(
			method = RequestMethod.POST,
			value = "/rest/projects/{projectId}/datasets/{datasetId}/file/",
			consumes = { "multipart/form-data" }
	)
	public ResponseEntity<Void> postDatasetFile(@Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,
																							@Parameter(description = "Id of dataset", required = true) @PathVariable("datasetId") String datasetId,
																							@Parameter(description = "") @RequestParam(value = "fileType", required = false) String fileType, @Parameter(description = "file detail") @Valid @RequestPart("file") MultipartFile file) {
		// fileType may be null. The "file" part is required, so a multipart request without it
		// fails before the delegate is called.
		return this.getDelegate().postDatasetFile(projectId, datasetId, fileType, file);
	}

}
