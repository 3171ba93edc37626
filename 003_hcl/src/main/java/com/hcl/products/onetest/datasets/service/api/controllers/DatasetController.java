/*
 * REST endpoints for a project's datasets: listing them, reading and editing metadata,
 * downloading, uploading and deleting the data file, and fabricating new datasets from a stored
 * schema. Metadata work goes through DatasetService and the persistence service. The per-project
 * cache in ProjectMap holds CachedDataset entries, which resolve a local file on demand. Project
 * "wb" is special: DatasetsUtil turns its dataset id directly into a file path, and listing
 * returns 501. Other projects keep uploaded and deleted files inside the JVM temp directory, which
 * resolveInTempDir enforces.
 */
package com.hcl.products.onetest.datasets.service.api.controllers;

import com.fasterxml.uuid.Generators;
import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.model.DatasetCreationFields;
import com.hcl.products.onetest.datasets.model.DatasetEditableFields;
import com.hcl.products.onetest.datasets.model.DatasetList;
import com.hcl.products.onetest.datasets.service.api.AssetService;
import com.hcl.products.onetest.datasets.service.api.DatasetService;
import com.hcl.products.onetest.datasets.service.api.cache.CachedDataset;
import com.hcl.products.onetest.datasets.service.api.cache.DatasetMap;
import com.hcl.products.onetest.datasets.service.api.cache.ProjectMap;
import com.hcl.products.onetest.datasets.service.api.errors.DatasetAlreadyExistsException;
import com.hcl.products.onetest.datasets.service.api.errors.DatasetNotFoundException;
import com.hcl.products.onetest.datasets.service.api.errors.FieldLockedException;
import com.hcl.products.onetest.datasets.service.api.errors.FieldNotProvidedException;
import com.hcl.products.onetest.datasets.service.api.errors.InternalServerErrorException;
import com.hcl.products.onetest.datasets.service.api.util.DatasetsConstants;
import com.hcl.products.onetest.datasets.service.api.util.DatasetsUtil;
import com.hcl.products.onetest.datasets.service.persistence.IDBDatasetMetadataService;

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
import java.util.List;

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
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Validated
@RestController
public class DatasetController {
	
	private static final Logger log = LoggerFactory.getLogger(DatasetController.class);

	@Autowired
	private IDBDatasetMetadataService dBDatasetMetadataService;

	@Autowired
	private DatasetService datasetService;

	@Autowired
	private AssetService assetService;

	/**
	 * Deletes the file behind a dataset. For "wb", the path comes from the dataset id; otherwise
	 * the dataset id names a file directly under the temp directory. A missing file, or a name
	 * that resolves outside the temp directory, gives not found, and a failed delete gives an
	 * internal error. No cache entry is changed here.
	 */
	@Operation(summary = "Delete dataset file", operationId = "deleteDatasetFile", description = "Delete a dataset file", tags = { "File" })
	@ApiResponses(value = {@ApiResponse(responseCode = "200", description = "Successful operation"),
			@ApiResponse(responseCode = "404", description = "Not found") })
	@DeleteMapping(value = "/rest/projects/{projectId}/datasets/{datasetId}/file/")
	public ResponseEntity<Void> deleteDatasetFile(
			@Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,
			@Parameter(description = "Id of dataset", required = true) @PathVariable("datasetId") String datasetId) {

		String filePath;
		if (projectId.equals("wb")) {
			filePath = DatasetsUtil.extractDatasetId(datasetId);  
		} else {
			Path tempPath = resolveInTempDir(datasetId);
			if (tempPath == null) {
				throw new DatasetNotFoundException(projectId, datasetId);
			}
			filePath = tempPath.toString();
		}
		Path path = Paths.get(filePath);
		File destinationFile = new File(path.toString());
		if (destinationFile.exists()) {
			try {
				Files.delete(path);
			} catch (IOException e) {
				throw new InternalServerErrorException("Failed to delete dataset file.");
			}

			return new ResponseEntity<>(HttpStatus.OK);
		} else {
			// Not found
			throw new DatasetNotFoundException(projectId, datasetId);
		}
	}

	/**
	 * Looks the dataset up, then asks its cache entry for the local path, which may first pull the
	 * file from TAM or OTD. The file is streamed back under the dataset id as its download name.
	 * If the file is absent, the FileInputStream constructor throws FileNotFoundException.
	 */
	@Operation(summary = "Get dataset file", operationId = "getDatasetFile", description = "Retrieves the file associated with the dataset.", tags = {
			"File" })
	@ApiResponses(value = { @ApiResponse(responseCode = "200", description = "Dataset file"),
			@ApiResponse(responseCode = "404", description = "Dataset file not found") })
	@GetMapping(value = "/rest/projects/{projectId}/datasets/{datasetId}/file/", produces = { "text/csv",
			"application/octet-stream" })
	public ResponseEntity<Resource> getDatasetFile(@RequestHeader MultiValueMap<String, String> headers,
			@Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,
			@Parameter(description = "Id of dataset", required = true) @PathVariable("datasetId") String datasetId)
			throws FileNotFoundException {
		String fileName = datasetId;
		CachedDataset dataset = datasetService.lookUpDataset(projectId, datasetId, true, headers);
		File file = new File(Paths.get(dataset.getLocalPath(headers, datasetService)).toString());
		InputStreamResource resource = new InputStreamResource(new FileInputStream(file));
		return ResponseEntity.ok()
				.header(HttpHeaders.CONTENT_DISPOSITION, "attachment;" + "filename=\"" + fileName + "\"").body(resource);
	}

	/**
	 * Lists a project's datasets after syncing with TAM and filling in missing column names. OTD
	 * sync runs only when showAll is true, and a failure there is logged, not returned.
	 */
	@Operation(summary = "List of datasets in a project", operationId = "getDatasetList", description = "", tags = {
			"Datasets" })
	@ApiResponses(value = { @ApiResponse(responseCode = "200", description = "List of datasets"),
			@ApiResponse(responseCode = "404", description = "Project not found") })
	@GetMapping(value = "/rest/projects/{projectId}/datasets/", produces = { "application/json" })
	public ResponseEntity<DatasetList> getDatasetList(@RequestHeader MultiValueMap<String, String> headers,
			@Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,
			@Parameter(description = "Filter datasets by column name(s)") @Valid @RequestParam(value = "columnNames", required = false) List<String> columnNames,
			@Parameter(description = "Filter datasets by classificationId") @Valid @RequestParam(value = "classificationId", required = false) String classificationId,
			@Parameter(description = "Include OneTest Data schemas for data fabrication") @Valid @RequestParam(value = "showAll", required = false) Boolean showAll) {

		if (projectId.equals("wb")) {
			return new ResponseEntity<DatasetList>(HttpStatus.NOT_IMPLEMENTED);
		}

		// Check for any updated datasets in TAM
		assetService.syncDatasetsWithTAM(projectId, headers);

		// Calculate column names for any datasets missing them
		datasetService.recalculateMissingColumnNames(projectId, headers);

		// Show all datasets including OneTest Data schemas only if requested
		if (Boolean.TRUE.equals(showAll)) {
			try {
				assetService.syncDatasetsWithOTD(projectId, headers);
			} catch (Exception e) {
			    log.warn("Failed to sync with OTD: {}", e);
			}
		}

		List<Dataset> resultList = new ArrayList<>();
		// Candidates are the persisted original metadata records matching the given column names;
		// a null list is passed through to the search as given.
		for (Dataset match : dBDatasetMetadataService.searchByColumnNames(projectId,  DatasetsConstants.Cache.ORIGINAL, columnNames)) {
			// A failure on one dataset is logged and that dataset is left out, so one bad entry
			// does not fail the whole listing.
			try {
				// OTD entries are skipped unless showAll is true, and OTD entries of type csv are
				// always skipped. So with showAll true, a non-csv OTD entry is kept but a csv one
				// is dropped, which also drops the csv datasets that postDataset saves.
				if (match.getDataOrigin().equalsIgnoreCase("OTD")
						&& (!Boolean.TRUE.equals(showAll) || match.getDatasetType().equalsIgnoreCase("csv"))) {
					continue;
				}
				CachedDataset rad = datasetService.lookUpDataset(projectId, match.getDatasetId(), false, headers);
				Dataset dataset = datasetService.getGlobalMetadata(headers, rad, null);
				// A null classificationId keeps every remaining dataset; otherwise the ids must
				// match exactly, compared null-safely.
				if (classificationId == null
						|| StringUtils.equals(dataset.getClassificationId(), classificationId)) {
					resultList.add(dataset);
				}
			} catch (Exception e) {
				log.warn("Failed to add dataset to list: {}", e);
			}
		}

		if (resultList.isEmpty()) {
			log.debug("Unable to find any datasets matching the search criteria.");
		}

		return ResponseEntity.status(HttpStatus.OK).body(new DatasetList(resultList));
	}

	/**
	 * Returns the global metadata that DatasetService assembles from the dataset's cache entry.
	 */
	@Operation(summary = "Get global dataset metadata", operationId = "getGlobalMetadata", description = "Retrieves dataset metadata such as persistent cursor and encryption information.", tags = {
			"Datasets" })
	@ApiResponses(value = { @ApiResponse(responseCode = "200", description = "Dataset metadata"),
			@ApiResponse(responseCode = "404", description = "Not found") })
	@GetMapping(value = "/rest/projects/{projectId}/datasets/{datasetId}/", produces = { "application/json" })
	public ResponseEntity<Dataset> getGlobalMetadata(@RequestHeader MultiValueMap<String, String> headers,
			@Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,
			@Parameter(description = "Id of dataset", required = true) @PathVariable("datasetId") String datasetId) {

		CachedDataset rad = datasetService.lookUpDataset(projectId, datasetId, true, headers);

		Dataset resp = datasetService.getGlobalMetadata(headers, rad, null);
		return ResponseEntity.status(HttpStatus.OK).body(resp);
	}

	/**
	 * Applies a partial update: each request field left null keeps its current value. The merged
	 * metadata is saved through DatasetService with the earlier classification id, the request's
	 * classification password and the local file path. The metadata is then read back again for
	 * the response.
	 */
	@Operation(summary = "Modify global dataset metadata", operationId = "modifyGlobalMetadata", description = "", tags = {
			"Datasets" })
	@ApiResponses(value = { @ApiResponse(responseCode = "200", description = "Successful operation"),
			@ApiResponse(responseCode = "404", description = "Not found") })
	@PatchMapping(value = "/rest/projects/{projectId}/datasets/{datasetId}/", produces = { "application/json" }, consumes = { "application/json" })
	public ResponseEntity<Dataset> modifyGlobalMetadata(@RequestHeader MultiValueMap<String, String> headers,
			@Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,
			@Parameter(description = "Id of dataset", required = true) @PathVariable("datasetId") String datasetId,
			@Parameter(description = "The properties of the dataset to modify") @Valid @RequestBody DatasetEditableFields datasetEditableFields) {
		
		CachedDataset rad = datasetService.lookUpDataset(projectId, datasetId, true, headers);
		Dataset metadata = datasetService.getGlobalMetadata(headers, rad, null);
		// Read before any merging, so the service receives the classification id the dataset had
		// before this request.
		String oldClassificationId = metadata.getClassificationId();
		
		// Start with existing metadata then apply new settings if provided
		int namesRow = metadata.getNamesRow();
		// Once any column is encrypted, namesRow is locked and a request may only repeat the
		// current value. For example, on a dataset at row 1, sending 1 passes but sending 2 raises
		// FieldLockedException. With no encrypted columns, any value is accepted.
		if (datasetEditableFields.getNamesRow() != null) {
		    if (metadata.getEncryptedColumns().isEmpty()
		            || datasetEditableFields.getNamesRow().equals(metadata.getNamesRow()))
		        namesRow = datasetEditableFields.getNamesRow();
		    else
		        throw new FieldLockedException("namesRow");
		}
		
		int contentStartsOn = metadata.getContentStartsOn();
		// Same lock rule as namesRow: encrypted columns allow only the current value.
		if (datasetEditableFields.getContentStartsOn() != null) {
		    if (metadata.getEncryptedColumns().isEmpty()
		            || datasetEditableFields.getContentStartsOn().equals(metadata.getContentStartsOn()))
		        contentStartsOn = datasetEditableFields.getContentStartsOn();
		    else
		        throw new FieldLockedException("contentStartsOn");
		}
		
		Boolean treatEmptyAsNull = metadata.getTreatEmptyAsNull();
		if (datasetEditableFields.getTreatEmptyAsNull() != null)
		    treatEmptyAsNull = datasetEditableFields.getTreatEmptyAsNull();
		
		String treatTextAsNull = metadata.getTreatTextAsNull();
		if (datasetEditableFields.getTreatTextAsNull() != null)
		    treatTextAsNull = datasetEditableFields.getTreatTextAsNull();
		
		String treatTextAsEmpty = metadata.getTreatTextAsEmpty();
		if (datasetEditableFields.getTreatTextAsEmpty() != null)
		    treatTextAsEmpty = datasetEditableFields.getTreatTextAsEmpty();
		
		int currentRow = metadata.getCurrentRow();
		if (datasetEditableFields.getCurrentRow() != null)
		    currentRow = datasetEditableFields.getCurrentRow();

		String classificationId = metadata.getClassificationId();
		if (datasetEditableFields.getClassificationId() != null) {
		    classificationId = datasetEditableFields.getClassificationId();
		}
		
		// A password alone is refused and must come with a classificationId in the same request,
		// even one equal to the current id.
		if (datasetEditableFields.getClassificationPassword() != null 
		        && datasetEditableFields.getClassificationId() == null) {
		    throw new FieldNotProvidedException("classificationId");
		}
		
		String datasetType = metadata.getDatasetType();
		if (datasetEditableFields.getDatasetType() != null) {
		    datasetType = datasetEditableFields.getDatasetType();
		}
		
		// toBuilder keeps every other field of the current metadata and overrides only the merged
		// ones.
		Dataset appliedMetadata = metadata.toBuilder()
		        .classificationId(classificationId)
		        .namesRow(namesRow)
		        .contentStartsOn(contentStartsOn)
		        .treatEmptyAsNull(treatEmptyAsNull)
		        .treatTextAsNull(treatTextAsNull)
		        .treatTextAsEmpty(treatTextAsEmpty)
		        .currentRow(currentRow)
		        .datasetType(datasetType)
		        .build();
		
		// getLocalPath runs before the save and may pull the file from TAM or OTD when no local
		// copy is known yet.
		datasetService.setGlobalMetadata(headers, appliedMetadata, oldClassificationId, 
		        datasetEditableFields.getClassificationPassword(), rad.getLocalPath(headers, datasetService));
		
        return ResponseEntity.status(HttpStatus.OK).body(datasetService.getGlobalMetadata(headers, rad, null));
	}

	/**
	 * Fabricates a dataset from a source schema. It picks an unused id, has DatasetService
	 * generate the file, and saves original metadata with origin OTD. It then registers a cache
	 * entry pointing at the file and returns the new dataset's global metadata.
	 */
	@Operation(summary = "Dataset fabrication", operationId = "createDataset", description = "", tags = { "Datasets" })
	@ApiResponses(value = { @ApiResponse(responseCode = "200", description = "Successful operation"),
			@ApiResponse(responseCode = "404", description = "Not found") })
	@PostMapping(value = "/rest/projects/{projectId}/datasets/", produces = { "application/json" }, consumes = { "application/json" })
	public ResponseEntity<Dataset> postDataset(@RequestHeader MultiValueMap<String, String> headers,
			@Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,
			@Parameter(description = "The properties of the dataset to create") @Valid @RequestBody DatasetCreationFields datasetCreationFields) {
		
		log.trace("Recieved request to generate dataset from schema: {}", datasetCreationFields.getSourceDataset());
		// Generate UUID
		DatasetMap dsMap = ProjectMap.getInstance().getDatasetMapForProject(projectId);
		// Each pass builds a path-like name from the project and a fresh time-based UUID, then
		// turns it into a dataset id. It retries while that id is already in this project's cache,
		// up to 1000 attempts. Uniqueness is checked only against the cached entries.
		int attempts = 0;
		String datasetId;
		do {
			datasetId = "/rest/projects/" + projectId + "/";
			datasetId += "OTD-" + Generators.timeBasedGenerator().generate().toString() + ".csv";
			datasetId = DatasetsUtil.generateDatasetId(datasetId);
			attempts++;
		} while (dsMap.containsKey(datasetId) && attempts < 1000);

		// Still taken after 1000 attempts, so generation is abandoned with an internal error.
		if (dsMap.containsKey(datasetId)) {

			throw new InternalServerErrorException("Failed to generate UUID for fabricated data.");
		}
		log.trace("Generated UUID: {}", datasetId);

		// Look up the source schema and generate the data file
		Dataset schemaGroup = datasetService.getCachedMetadata(projectId, datasetCreationFields.getSourceDataset(), null);
		
		String filePath = datasetService.generateFile(projectId, headers, datasetId,
				schemaGroup.getSchemaName(), schemaGroup.getDictionaryName(), schemaGroup.getGroupName(),
				datasetCreationFields.getRowsToGenerate(), datasetCreationFields.getSeed());

		// Save metadata
		Dataset dataset = Dataset.builder()
				.projectId(projectId)
				.datasetId(datasetId)
				.dataOrigin("OTD")
				.dataPath(filePath)
				.schemaName(schemaGroup.getSchemaName())
				.dictionaryName(schemaGroup.getDictionaryName())
				.groupName(schemaGroup.getGroupName())
				.seed(datasetCreationFields.getSeed())
				.displayPath("")
				.displayName("generatedDataExample")
				.totalRows(datasetCreationFields.getRowsToGenerate())
				.columnNames(new ArrayList<String>())
				.encryptedColumns(new ArrayList<String>())
				.datasetType("csv")
				.namesRow(1)
				.contentStartsOn(2)
				.currentRow(1)
				.build();
		dBDatasetMetadataService.save(dataset, DatasetsConstants.Cache.ORIGINAL, null, false);
		
		
		// Map generated file
		if (!dsMap.containsKey(dataset.getDatasetId())) {
			CachedDataset cachedDS = new CachedDataset(projectId, dataset.getDatasetId());
			cachedDS.setFilePath(filePath);
			dsMap.put(cachedDS);
			log.trace("Mapped generated file: {}", dataset.getDisplayName());
		}
		
		return ResponseEntity.status(HttpStatus.OK).body(datasetService.getGlobalMetadata(headers, 
		        datasetService.lookUpDataset(projectId, dataset.getDatasetId(), false, headers), null));
	}

	/**
	 * Stores an uploaded file. For "wb" it goes to the path encoded in the dataset id; otherwise
	 * it is saved as datasetId.fileType in the temp directory. An existing file is never
	 * overwritten and raises DatasetAlreadyExistsException. A missing fileType gives a name ending
	 * in ".null", because string concatenation turns null into that text.
	 */
	@Operation(summary = "Upload dataset file", operationId = "postDatasetFile", description = "Upload a dataset file", tags = {
			"File" })
	@ApiResponses(value = { @ApiResponse(responseCode = "200", description = "Successful operation"),
			@ApiResponse(responseCode = "404", description = "Not found") })
	@PostMapping(value = "/rest/projects/{projectId}/datasets/{datasetId}/file/", consumes = { "multipart/form-data" })
	public ResponseEntity<Void> postDatasetFile(
			@Parameter(description = "Id of project", required = true) @PathVariable("projectId") String projectId,
			@Parameter(description = "Id of dataset", required = true) @PathVariable("datasetId") String datasetId,
			@Parameter(description = "") @RequestParam(value = "fileType", required = false) String fileType,
			@Parameter(description = "file detail") @Valid @RequestPart("file") MultipartFile file) {

		String filePath;
		if (projectId.equals("wb")) {
			filePath = DatasetsUtil.extractDatasetId(datasetId);
		} else {
			Path tempPath = resolveInTempDir(datasetId + "." + fileType);
			if (tempPath == null) {
				throw new DatasetNotFoundException(projectId, datasetId);
			}
			filePath = tempPath.toString();
		}
		File destinationFile = new File(Paths.get(filePath).toString());
		if (!destinationFile.exists()) {
			try {
				file.transferTo(destinationFile);
			} catch (IllegalStateException | IOException e) {

				// Transfer failures become an internal error carrying the original message.
				throw new InternalServerErrorException(e.getMessage());
			}
		} else {
			throw new DatasetAlreadyExistsException(projectId, datasetId);
		}

		return new ResponseEntity<Void>(HttpStatus.OK);
	}

	/**
	 * Resolves fileName under java.io.tmpdir and normalizes it. It returns null when the result
	 * leaves that directory or is the directory itself. For example, "a.csv" gives tmp/a.csv,
	 * while "../x" normalizes outside and "." normalizes to the base, so both give null.
	 * Path.startsWith compares whole name elements, so a sibling such as tmpfoo does not count as
	 * inside tmp.
	 */
	private static Path resolveInTempDir(String fileName) {
		Path base = Paths.get(System.getProperty("java.io.tmpdir")).toAbsolutePath().normalize();
		Path resolved = Paths.get(base.toString() + File.separator + fileName).normalize();
		if (!resolved.startsWith(base) || resolved.equals(base)) {
			return null;
		}
		return resolved;
	}

}
