/*
 * Copies dataset metadata from two remote services, the test-assets service (TAM) and the data
 * service (OTD), into the local metadata store and the per-project in-memory map, and fetches
 * files and generated data from them. Each sync loads the project's stored records of that origin
 * into a drop list, builds one Dataset per remote asset map or schema group, saves it, strikes it
 * from the drop list and registers a CachedDataset in ProjectMap, then deletes whatever is left in
 * the drop list. TAM syncs are conditional on the per-project Last-Modified value kept in
 * tamLastModified. OTD calls need the token from otdLogin first. Every URL is built from the
 * current servlet request, so these methods must run on a request-handling thread.
 */
package com.hcl.products.onetest.datasets.service.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hcl.otd.models.DataGenerationSyncResponseObject;
import com.hcl.otd.models.GroupComponent;
import com.hcl.otd.models.Project;
import com.hcl.otd.models.PubGenerateDataRequest;
import com.hcl.otd.models.Schema;
import com.hcl.otd.models.SchemaCollection;
import com.hcl.otd.models.SchemaCollectionObject;
import com.hcl.otd.models.Structure;
import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.service.api.cache.CachedDataset;
import com.hcl.products.onetest.datasets.service.api.cache.DatasetMap;
import com.hcl.products.onetest.datasets.service.api.cache.ProjectMap;
import com.hcl.products.onetest.datasets.service.api.errors.InternalServerErrorException;
import com.hcl.products.onetest.datasets.service.api.errors.TestAssetsException;
import com.hcl.products.onetest.datasets.service.api.util.DatasetsConstants;
import com.hcl.products.onetest.datasets.service.api.util.DatasetsConstants.Cache;
import com.hcl.products.onetest.datasets.service.api.util.DatasetsUtil;
import com.hcl.products.onetest.datasets.service.api.util.MicroClient;
import com.hcl.products.onetest.datasets.service.config.DatasetsConfigProperties;
import com.hcl.products.onetest.datasets.service.persistence.IDBDatasetMetadataService;
import com.hcl.products.onetest.testassets.service.dto.FileContentPojo;
import com.hcl.products.onetest.testassets.service.dto.FileListPojo;
import com.hcl.products.onetest.testassets.service.dto.FilesListPojo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

/**
 * Spring singleton; syncDatasetsWithTAM, obtainFileFromTAM, syncDatasetsWithOTD and
 * otdDataGeneration are synchronized on this one instance, so a slow remote call in any of them
 * blocks the other three.
 */
@Service
public class AssetService {

    private final Logger log = LoggerFactory.getLogger(AssetService.class);

    /**
     * Read only for its active profiles; a "dev" profile makes TAM calls use
     * DatasetsConstants.TAM_PORT.
     */
    @Autowired
    private Environment env;

    /**
     * Metadata store with an ORIGINAL cache (the remote copy) and an ACTIVE cache (the working
     * copy); a non-null cursor name selects a per-cursor ACTIVE record, null selects the base
     * record.
     */
    @Autowired
    private IDBDatasetMetadataService dBDatasetMetadataService;

    /**
     * Supplies the alwaysSync switch and the name of the UI cursor that a TAM sync closes.
     */
    @Autowired
    private DatasetsConfigProperties config;

    /**
     * Per-project Last-Modified value from the most recent TAM listing that was not a 304; held
     * only in memory and written only by syncDatasetsWithTAM.
     */
    private ConcurrentHashMap<String,Long> tamLastModified = new ConcurrentHashMap<String,Long>();

    /*
     * Calls TAM to obtain dataset metadata for this project, and creates list of Datasets.
     * Updates DB with this metadata.
     */
    public synchronized void syncDatasetsWithTAM(String projectId, MultiValueMap<String, String> headers) {
        
        // Nothing to sync for the "wb" project
        if (projectId.equals("wb")) {
            return;
        }

        // set up for deletion of records no longer present
        List<Dataset> dropList = dBDatasetMetadataService.searchByProjectIdAndDataOrigin(projectId, "TAM", Cache.ORIGINAL);

        // construct REST call
        long tamLM = 0;
        log.debug("Always sync: {}", config.getAlwaysSync());
        // tamLM stays 0 when the project has never been synced or alwaysSync is on; otherwise it
        // is the value stored after the previous full response.
        if (tamLastModified.containsKey(projectId) && (!config.getAlwaysSync())) {
        	tamLM = tamLastModified.get(projectId).longValue();
        }
        // The value is handed to MicroClient as the last-known modification time, unlike the file
        // download, which passes -1.
        MicroClient client = newMicroClientWithLastModified(headers, tamLM);
        // fromCurrentRequestUri keeps the scheme and host of the incoming request; the path (with
        // the asset-type query) is replaced wholesale.
        ServletUriComponentsBuilder builder = ServletUriComponentsBuilder.fromCurrentRequestUri();
        builder.replacePath("/rest/projects/" + projectId + "/assets/?assettype=DATASET");
        // Bypass for development testing:
        if (Arrays.stream(env.getActiveProfiles()).anyMatch(p -> (p.equalsIgnoreCase("dev")))) {
        	builder.port(DatasetsConstants.TAM_PORT);
        }
        // setPort runs after the dev-profile override, so any port it sets from the headers takes
        // precedence.
        DatasetsUtil.setPort(headers, builder);
        String url = builder.build().toUriString();
        log.debug("Making populate call to: {}", url);

        // Run TAM REST call
        MicroClient.StatusValidation acceptableCodes = sc -> sc == 200 || sc == 304;
        // 304 is accepted along with 200 so a conditional "not modified" reply comes back as a
        // response rather than an exception.
        ResponseEntity<String> tamResponse;
        try {
            tamResponse = client.execute(url, acceptableCodes, String.class);
        } catch (Exception e) {
            throw new InternalServerErrorException("Unable to obtain metadata from the Test Assets service. Error: " +
                    e.getMessage());
        }
        // Returning here skips the tamLastModified update and the drop-list deletion, so a 304
        // leaves every stored record untouched.
        if (tamResponse.getStatusCode().equals(HttpStatus.NOT_MODIFIED)) {
            log.debug("TAM reports no updates since last sync: {}", tamLM);
            return; // NO CHANGE
        }
        // Spring's getLastModified yields -1 when the header is absent, and that -1 is what the
        // next sync will send.
        tamLastModified.put(projectId, tamResponse.getHeaders().getLastModified());
        String responseJSON = tamResponse.getBody();
        log.debug("Response from TAM: {}", responseJSON);

        // Parse JSON response into FileListPojo instances
        ObjectMapper mapper = new ObjectMapper();
        FilesListPojo datasetFilesList;
        try {
            // Any parse failure aborts the whole sync before a single record is written.
            datasetFilesList = mapper.readValue(responseJSON, FilesListPojo.class);
        } catch (Exception e) {
            throw new InternalServerErrorException("Unable to read dataset list from TAM");
        }

        // One TAM file can carry several metadata maps, each turned into a Dataset; a file whose
        // map list is null contributes nothing and is left in the drop list.
        for (FileListPojo datasetFile : datasetFilesList.getFilesList()) {
            List<Map<String, Object>> listOfMaps = datasetFile.getAssetMetadataInfo();
            if (listOfMaps == null) {
            	log.debug("No assetMetadataInfo found for dataset: {}", datasetFile.getContentUri());
            	continue;
            }
            for (Map<String, Object> map:listOfMaps) {

                Dataset dataset = null;
                try {
                    // Throws on a missing rawDataPath, non-list columnNames or a missing or
                    // wrongly typed required field.
                    dataset = constructDatasetFromTAM(datasetFile, projectId, map);
                } catch (Exception e) {
                    // The failing map is logged and skipped. The maps that follow it in the same
                    // file are still processed.
                    log.warn("Unable to read asset metadata for dataset {}: {}", datasetFile.getContentUri(), e.getMessage());
                    continue;
                }
                if (dataset == null) { break; }

                // check whether this dataset already exists
                Optional<Dataset> serverDataset = dBDatasetMetadataService.findByDatasetId(dataset.getDatasetId(), Cache.ACTIVE, null);
                // The same recalc flag goes to every save of this dataset; it is true only when
                // TAM lists no column names.
                Boolean recalc = false;
                if (dataset.getColumnNames().isEmpty()) {
                	recalc = true;
                }
                // A record already in the ACTIVE cache must have an ORIGINAL counterpart; if not,
                // the sync aborts, and the records saved earlier in this run stay saved.
                if (serverDataset.isPresent()) {
                	// need to see if original in TAM has been modified
                	Optional<Dataset> origDataset = dBDatasetMetadataService.findByDatasetId(dataset.getDatasetId(), Cache.ORIGINAL, null);
                	if (!origDataset.isPresent()) {
                		throw new InternalServerErrorException("Something went wrong. Dataset exists in Active cache but no record in Original cache was found.");
                	}
                	// Both copies are compared with columnNames nulled out, then the column lists
                	// are checked with containsAll both ways, so order and repeats are ignored:
                	// ["a","b"] matches ["b","a"], and ["a","a","b"] matches ["a","b"].
                	if ((dataset.toBuilder().columnNames(null).build().equals(origDataset.get().toBuilder().columnNames(null).build()) && dataset.getColumnNames().containsAll(origDataset.get().getColumnNames()) && origDataset.get().getColumnNames().containsAll(dataset.getColumnNames()))) {
                		//Column names have not been changed in TAM, so no sync needed
                    	Dataset mergedDataset = serverDataset.get().toBuilder().dataPath(dataset.getDataPath()).build(); //dataPath could have changed		
                		// Unchanged columns keep the whole ACTIVE record, including local edits,
                		// and take only the new dataPath from TAM.
                		dBDatasetMetadataService.save(mergedDataset, Cache.ACTIVE, null, recalc);
                    	log.debug("Dataset <{}> is already up-to-date.", dataset.getDatasetId());
                    } else {
                    	//Column names have changed, so sync with TAM
                    	Dataset mergedDataset = mergeDatasetFromTAM(dataset, serverDataset.get());
                		// Changed columns take TAM's metadata but keep classification and current
                		// row from the ACTIVE record.
                		dBDatasetMetadataService.save(mergedDataset, Cache.ACTIVE, null, recalc);
                    	log.debug("Obtained updates for dataset <{}>.", dataset.getDatasetId());               		
                	}// endif
                }// endif
                // ORIGINAL is overwritten only after the comparison above has read the old copy; a
                // dataset seen for the first time gets only this ORIGINAL record here, not an
                // ACTIVE one.
                dBDatasetMetadataService.save(dataset, Cache.ORIGINAL, null, recalc);

                // remove this record from 'drop list'
                for (Iterator<Dataset> it = dropList.iterator(); it.hasNext(); ) {
                    Dataset ds = it.next();
                    if (ds.getDatasetId().equals(dataset.getDatasetId())) {
                        it.remove();
                    }
                }

                // Create CachedDataset in map for new row:
               	DatasetMap dsMap = ProjectMap.getInstance().getDatasetMapForProject(projectId);
            	// A dataset id seen for the first time gets a new CachedDataset; an existing one
            	// is kept but its UI cursor is shut down.
            	if (!dsMap.containsKey(dataset.getDatasetId())) {
            		dsMap.put(new CachedDataset(projectId, dataset.getDatasetId()));
                    log.debug("Mapped dataset: {}", dataset.getDisplayName());
            	} else {
                	// Dataset already exists in CachedDataset map. Need to make sure the UI cursor is closed
                	CachedDataset cachedDataset = ProjectMap.getInstance().getDatasetMapForProject(projectId).get(dataset.getDatasetId());
                	// Closing the UI cursor also deletes the ACTIVE record stored under that
                	// cursor name and removes the cursor from the map, so a later UI open starts
                	// from the synced metadata.
                	if (cachedDataset.activeCursors.containsKey(config.getUICursorName())) {
            			cachedDataset.activeCursors.get(config.getUICursorName()).getCursor().close();
            			Optional<Dataset> viewdbDS = dBDatasetMetadataService.findByDatasetId(dataset.getDatasetId(), Cache.ACTIVE, config.getUICursorName());
            			if (viewdbDS.isPresent()) {
            				dBDatasetMetadataService.delete(viewdbDS.get(), Cache.ACTIVE, config.getUICursorName());
            			}
            			log.debug("Dataset cursor [{}] closed due to sync.", config.getUICursorName());
            			cachedDataset.activeCursors.remove(config.getUICursorName());
            		}
            		// Temp files are removed only when no cursor at all remains; any other open
            		// cursor keeps them in place.
            		if (cachedDataset.activeCursors.isEmpty()) {
            			cachedDataset.cleanTempFiles();
            			log.debug("Cleaned temp file for dataset [{}] due to sync.", cachedDataset.getDatasetId());
            		}
                }// endif
            } //for assetMetadataInfo
        } //for TAMassets

        // remove nonexistent records from db
        for (Dataset ds : dropList) {
            // Records TAM no longer reports are deleted from both caches; the CachedDataset
            // entries in ProjectMap are not touched here.
            dBDatasetMetadataService.delete(ds, Cache.ORIGINAL, null);
            dBDatasetMetadataService.delete(ds, Cache.ACTIVE, null);
        }
    }

    /*
     * Calls TAM to get a dataset file.
     */
    public synchronized FileContentPojo obtainFileFromTAM(String tamURI, MultiValueMap<String, String> headers, String encoding) {

        // construct REST call
        MicroClient client = newMicroClientWithEncoding(headers, encoding);
        // Downloads one TAM file and returns it parsed; -1 as last-modified means no conditional
        // request, and only a 200 is accepted.
        ServletUriComponentsBuilder builder = ServletUriComponentsBuilder.fromCurrentRequestUri();
        // tamURI must be a server-relative path and may carry its own query, like the "?ref=" URL
        // that constructDatasetFromTAM builds as dataPath.
        builder.replacePath(tamURI);
        // Bypass for development testing:
        if (Arrays.stream(env.getActiveProfiles()).anyMatch(p -> (p.equalsIgnoreCase("dev")))) {
        	builder.port(DatasetsConstants.TAM_PORT);
        }
        DatasetsUtil.setPort(headers, builder);
        String url = builder.build().toUriString();
        log.debug("Requesting file from TAM URI: {}", url);

        // Run TAM REST call
        MicroClient.StatusValidation acceptableCodes = sc -> sc == 200;
        ResponseEntity<String> tamResponse;
        try {
            // Any transport error or non-200 status becomes a TestAssetsException naming tamURI.
            tamResponse = client.execute(url, acceptableCodes, String.class);
        } catch (Exception e) {
        	String uri = tamURI;
            throw new TestAssetsException(uri, e.getMessage(), "Unable to obtain file from TAM.");
        }
        String responseJSON = tamResponse.getBody();
        log.debug("Response from TAM: {}", responseJSON);

        // Parse JSON response into correct POJO
        ObjectMapper mapper = new ObjectMapper();
        FileContentPojo datasetFile;
        try {
            datasetFile = mapper.readValue(responseJSON, FileContentPojo.class);
        } catch (Exception e) {
            log.error("Unexpected content in TAM response: {}", tamResponse);
            throw new TestAssetsException(tamURI, e.getMessage(), "Unable to map TAM response.");
        }
        // A response is accepted when either content or textContent is set; only both missing is
        // rejected.
        if (datasetFile.getContent() == null && datasetFile.getTextContent() == null) {
            log.error("Invalid file content in TAM response: {}", tamResponse);
            throw new TestAssetsException(tamURI, "Expected data fields were not populated in TAM response.", "Invalid file content in TAM response.");
        }

        return datasetFile;
    }

    /**
     * Builds a Dataset from a TAM FileListPojo and one of its asset metadata maps
     *
     * @param datasetFile the FileListPojo to parse into a Dataset
     * @param projectId   project ID
     * @param assetMetadataInfoMap the asset metadata of the dataset
     * @return the new Dataset object
     */
    public Dataset constructDatasetFromTAM(FileListPojo datasetFile, String projectId, Map<String, Object> assetMetadataInfoMap) throws UnsupportedEncodingException {
        // Define Dataset property fields
        String datasetId = null, rawDataURL = null;

        // rawDataPath is required: when absent, the replace below throws a NullPointerException
        // that reaches the caller.
        String rawDataPath = (String) assetMetadataInfoMap.get("rawDataPath");
        // The path is normalised before encoding. For example, "\data\my file.csv" becomes
        // "data/my file.csv", then "data%2Fmy+file.csv" after encoding, then "data/my%20file.csv"
        // once the spaces and slashes are restored. URLEncoder writes a space as "+".
        rawDataPath = rawDataPath.replace("\\", "/");
        // Only one leading slash is stripped, so "//a.csv" keeps one slash.
        if (rawDataPath.startsWith("/")) {
        	rawDataPath = rawDataPath.substring(1);
        }
        // encode the URL path
		rawDataPath = URLEncoder.encode(rawDataPath, StandardCharsets.UTF_8.name());
		rawDataPath = rawDataPath.replace("+", "%20");
		rawDataPath = rawDataPath.replace("%2F", "/");
        // Uses the file's own project id, not the projectId argument; with project "p1", repo
        // "r1", branch "main" and the path above, the result is
        // "/rest/projects/p1/repos/r1/contents/data/my%20file.csv/?ref=main". The branch name is
        // not encoded.
        rawDataURL = "/rest/projects/" + datasetFile.getProjectId()
        	+ "/repos/" + datasetFile.getRepoid()
        	+ "/contents/" + rawDataPath
        	+ "/?ref=" + datasetFile.getBranchname();
        
        // The id comes from the file's contentUri alone, so every metadata map of one file yields
        // the same datasetId and each later map's save overwrites the previous one in sync.
        datasetId = DatasetsUtil.generateDatasetId(datasetFile.getContentUri());
        Object colNamesObj = assetMetadataInfoMap.get("columnNames");
		ArrayList<String> columnNamesList = null;
		// Jackson turns untyped JSON arrays into ArrayList, so a JSON list passes; a missing or
		// non-list value leads to the exception at the end.
		if (colNamesObj instanceof ArrayList<?>){
	    	columnNamesList = (ArrayList<String>) colNamesObj;

	        //Assign values that might be null:
	        String internalResourceId = null;
	        String treatTextAsNull = null;
	        String treatTextAsEmpty = null;
	        String uniqId = null;
	        Boolean treatEmptyAsNull = null;
	        int currentRow = 1;
	        // Each optional field is read in its own try so a wrong type leaves just that field at
	        // its default: null, or 1 for currentRow, where a missing value fails on unboxing and
	        // is ignored.
	        try {
	    		internalResourceId = (String) assetMetadataInfoMap.get("internalResourceId");
	        } catch (Exception e) {}
	        try {
	    		treatEmptyAsNull = (Boolean) assetMetadataInfoMap.get("treatEmptyAsNull");
	        } catch (Exception e) {}
	        try {
	    		treatTextAsNull = (String) assetMetadataInfoMap.get("treatTextAsNull");
	        } catch (Exception e) {}
	        try {
	    		treatTextAsEmpty = (String) assetMetadataInfoMap.get("treatTextAsEmpty");
	        } catch (Exception e) {}
	        try {
	    		currentRow = (int) assetMetadataInfoMap.get("currentRow");
	        } catch (Exception e) {}
	        try {
	    		uniqId = (String) assetMetadataInfoMap.get("uniqID");
	        } catch (Exception e) {}
	        
	        try {
	        	String dataPath = rawDataURL;

	        	String displayPath = datasetFile.getDisplayPath();

	        	String displayName = datasetFile.getDisplayName();
	
	        	// The suffix checks are case-insensitive and mutually exclusive: "Data.XLSX" gives
	        	// "xlsx", "run.sit" gives "csv", and "data.txt" stays "unknown".
	        	String datasetType = "unknown";
	        	if (displayPath.toLowerCase().endsWith(".csv") || (displayPath.toLowerCase().endsWith(".sit"))) {
	        		datasetType = "csv";
	        	}
	        	if (displayPath.toLowerCase().endsWith(".xls")) {
	        		datasetType = "xls";
	        	}
	        	if (displayPath.toLowerCase().endsWith(".xlsx")) {
	        		datasetType = "xlsx";
	        	}

	        	// TAM saves these as Integers in the map, so need this cast
	        	Long totalRows = ((Integer)assetMetadataInfoMap.get("totalRows")).longValue();
	        	// namesRow and contentStartsOn are required: a missing value fails on unboxing and
	        	// a non-integer on the cast, and either is rethrown below.
	        	int namesRow = (int) assetMetadataInfoMap.get("namesRow");
	        	int contentStartsOn = (int) assetMetadataInfoMap.get("contentStartsOn");

	        	// Get encrypted column names
		        List<String> encryptedColumnsList = (List<String>) assetMetadataInfoMap.get("encryptedColumns");
		        // A missing encryptedColumns becomes an empty list, so the Dataset never carries
		        // null there.
		        if (encryptedColumnsList == null) {
		        	encryptedColumnsList = new ArrayList<String>();
		        }

	            // Classification is left null here; when the record already exists,
	            // mergeDatasetFromTAM restores it from the stored copy.
	            return Dataset.builder()
	            		.projectId(projectId).datasetId(datasetId)
	            		.internalResourceId(internalResourceId)
	            		.classificationId(null)
	            		.classificationName(null)
	            		.dataPath(dataPath)
	            		.dataOrigin("TAM")
	            		.displayPath(displayPath)
	            		.displayName(displayName)
	            		.totalRows(totalRows)
	            		.columnNames(columnNamesList)
	            		.encryptedColumns(encryptedColumnsList)
	            		.datasetType(datasetType)
	            		.namesRow(namesRow).contentStartsOn(contentStartsOn)
	            		.treatEmptyAsNull(treatEmptyAsNull).treatTextAsNull(treatTextAsNull).treatTextAsEmpty(treatTextAsEmpty)
	            		.currentRow(currentRow).uniqId(uniqId).build();
	        } catch (Exception e) {
	            // missing required field
	            log.warn("Unable to set required field. {}", e.getMessage());
	            // Rethrown so syncDatasetsWithTAM logs it and skips only this metadata map.
	            throw e;
	        }// end try-catch
		} else {
			// datasetId is already set here, so the warning names the dataset whose column names
			// could not be read.
			log.warn("Unable to read column names from TAM for dataset [{}]", datasetId);
			throw new InternalServerErrorException("Unable to read column names from TAM");
		}
    }
    
    /**
     * Merges updated TAM Dataset instance of dataset with internal Dataset metadata
     *
     * @param tamDataset the updated Dataset object from TAM
     * @param currentDataset   the current Dataset object from Onetest DB
     * @return the merged new Dataset object
     */
    public Dataset mergeDatasetFromTAM(Dataset tamDataset, Dataset currentDataset) {
    	// Every field comes from the TAM copy except classificationId, classificationName and
    	// currentRow, which come from the stored record.
    	return tamDataset
    			.toBuilder()
    			.classificationId(currentDataset.getClassificationId())
    			.classificationName(currentDataset.getClassificationName())
    			.currentRow(currentDataset.getCurrentRow())
    			.build();
    }
    
    /*
     * Calls OTD to obtain schema metadata for this project, and creates list of Datasets.
     * Updates DB with this metadata.
     */
    public synchronized void syncDatasetsWithOTD(String projectId, MultiValueMap<String, String> headers) {
        
        // Nothing to sync for the "wb" project
        if (projectId.equals("wb")) {
            return;
        }

        // One login per sync; the token is reused for the schema list and for every schema-detail
        // call.
        String accessToken = otdLogin(headers);

        // set up for deletion of records no longer present
        List<Dataset> dropList = dBDatasetMetadataService.searchByProjectIdAndDataOrigin(projectId, "OTD", Cache.ORIGINAL);

        // Step 1: Call OTD to obtain list of schemas
        List<SchemaCollectionObject> listOfSchemas = otdGetSchemaList(projectId, headers, accessToken);

        // Step 2: Iterate through schema list and call OTD to obtain metadata for each schema
        for (SchemaCollectionObject schemaCO : listOfSchemas) {
            // One detail request per schema, so a project with n schemas costs n + 2 OTD calls
            // including login.
            Schema schema = otdGetSchemaInfo(projectId, headers, accessToken, schemaCO.getId());

            // Step 3: Iterate through group structures in this schema
        	List<Structure> structures = schema.getStructures();
            for (Structure structure : structures) {
            	// Only GROUP_SEQUENCE structures become datasets; other structure types are
            	// skipped.
            	if (structure.getTypeClass().equals(Structure.TypeClassEnum.GROUP_SEQUENCE)) {
            		// we have a group
            		List<String> columnNames = new ArrayList<String>();
            		List<GroupComponent> groups = structure.getComponents();
            		for (GroupComponent group : groups) {
            			// Column names are the components' relative paths, in the order OTD
            			// returns them.
            			columnNames.add(group.getRelativePath());
            		}
            		// For schema id "s1" and type name "Person" the id is "OTD-s1-Person"; with
            		// schema name "Customers" the display name is "Customers/Person". Only the
            		// ORIGINAL cache is written, with recalc false.
            		String datasetId = "OTD-" + schema.getId() + "-" + structure.getTypeName();

                    Dataset dataset = Dataset.builder()
                    		.projectId(projectId).datasetId(datasetId)
                    		.dataPath(schema.getHref())
                    		.displayPath(schema.getPath())
                    		.schemaName(schema.getName()).dictionaryName(schema.getDictionary().getName()).groupName(structure.getTypeName()).displayName(schema.getName() + '/' + structure.getTypeName())
                    		.columnNames(columnNames)
                    		.encryptedColumns(new ArrayList<String>())
                    		.dataOrigin("OTD").datasetType("schema")
                    		.build();
                                        
                    // save this schema/group in DB
                    dBDatasetMetadataService.save(dataset, Cache.ORIGINAL, null, false);

                    // remove this record from 'drop list'
                    for (Iterator<Dataset> it = dropList.iterator(); it.hasNext(); ) {
                        Dataset ds = it.next();
                        if (ds.getDatasetId().equals(dataset.getDatasetId())) {
                            it.remove();
                        }
                    }

                    // Create CachedDataset in map for new schema/group record:
                   	DatasetMap dsMap = ProjectMap.getInstance().getDatasetMapForProject(projectId);
                	// Unlike the TAM sync, an existing entry is left alone; no cursor is closed.
                	if (!dsMap.containsKey(dataset.getDatasetId())) {
                		dsMap.put(new CachedDataset(projectId, dataset.getDatasetId()));
                        log.debug("Mapped OTD schema/group: {}", dataset.getDisplayName());
                	}
            	}//endif OTD type group
            }//endfor structures
        } //for schema CO
        // remove nonexistent records from db
        for (Dataset ds : dropList) {
        	// Only "schema" rows are deleted and only from ORIGINAL; any ACTIVE copies remain.
        	if (ds.getDatasetType().equalsIgnoreCase("schema")) {
        		dBDatasetMetadataService.delete(ds, Cache.ORIGINAL, null);
        	}
        }
    }


    /*
   	 * Logs into OTD to get an access token for this request.
    */
    public String otdLogin(MultiValueMap<String, String> headers) {

    	// Obtain refresh token from authorization header
        String at = headers.getFirst("authorization");
        // Two exact spellings are tried because the header map may be case-sensitive.
        if (at == null) {
        	at = headers.getFirst("Authorization");
        }
        if (at == null) {
        	// With no auth header, a "TestPort" header substitutes a placeholder token; otherwise
        	// the call fails.
        	if (headers.get("TestPort") == null) {
        		throw new InternalServerErrorException("No auth header detected.");
        	} else {
        		// We are in a test!
        		at = "Bearer" + " " + "testToken"; // don't really need a real token for test
        	}
        }
        // Keeps the text after "Bearer ": "Bearer abc123" becomes "abc123".
        at = at.substring(at.indexOf("Bearer ") + 7);
        
		// OTD Login REST call
        MicroClient otdClient = newMicroClientWithRefreshToken(headers, at);
        ServletUriComponentsBuilder otdBuilder = ServletUriComponentsBuilder.fromCurrentRequestUri();
        // The stripped token is posted as a refresh token to the OTD login endpoint in exchange
        // for an access token.
        otdBuilder.replacePath("/onetest-data/rest/v1/otd/accessTokenLogin/");
        DatasetsUtil.setPort(headers, otdBuilder);
        String otdURL = otdBuilder.build().toUriString();
        log.debug("Making OTD login call to: {}", otdURL);

        // Run OTD REST call
        MicroClient.StatusValidation otdAcceptableCodes = sc -> sc == 200;
        String otdResponseJSON = null;
        try {
        	// The POST has no body; a failure is only logged, leaving otdResponseJSON null.
        	otdResponseJSON = otdClient.executePost(otdURL, null, otdAcceptableCodes, String.class);
        } catch (Exception e) {
            String error = "Error response from OTD login: {}";
            log.error(error, e);
        }
     	
        // Parse JSON response into correct POJO
        String accessToken = null;
        ObjectMapper mapper = new ObjectMapper();
        try {
            JsonNode rootNode = mapper.readTree(otdResponseJSON);
            // path() never returns null: a reply without "token" gives a missing node whose
            // asText() is "", and that empty string is returned.
            JsonNode tokenNode = rootNode.path("token");
            accessToken = tokenNode.asText();
        } catch (IOException e) {        	
        }
        
        return accessToken;
    }
    
    /*
     * Calls OTD to obtain project properties.
     */
    public String otdGetProjectName(String projectId, MultiValueMap<String, String> headers, String accessToken) {

        // construct REST call
        MicroClient otdClient = newMicroClientWithAccessToken(headers, accessToken);
        ServletUriComponentsBuilder otdBuilder = ServletUriComponentsBuilder.fromCurrentRequestUri();
        // Fetches the OTD project by id and returns only its name; transport and parse failures
        // both become InternalServerErrorException.
        otdBuilder.replacePath("/onetest-data/rest/v1/otd/projects/" + projectId + "/");
        DatasetsUtil.setPort(headers, otdBuilder);
        String otdURL = otdBuilder.build().toUriString();
        log.debug("Making OTD project call to: {}", otdURL);

        // Run OTD REST call
        MicroClient.StatusValidation otdAcceptableCodes = sc -> sc == 200;
        ResponseEntity<String> otdResponse;
        try {
            otdResponse = otdClient.execute(otdURL, otdAcceptableCodes, String.class);
        } catch (Exception e) {
            throw new InternalServerErrorException("Unable to obtain project name from OTD service. Error: " +
                    e.getMessage());
        }
        String otdResponseJSON = otdResponse.getBody();
        log.debug("Response from OTD: {}", otdResponseJSON);

        // Parse JSON response into Project instance 
        String projectName;
        ObjectMapper mapper = new ObjectMapper();
        try {
			Project otdProject = mapper.readValue(otdResponseJSON, Project.class);
			// The name comes from the Project model; other project fields are discarded.
			projectName = otdProject.getName();
		} catch (Exception e) {
			throw new InternalServerErrorException("Unable to read project properties from OTD");
		}
        
        return projectName;
    }
    
    /*
     * Calls OTD to obtain schema list for this project.
     * Returns list of SchemaCollectionObjects.
     */
    public List<SchemaCollectionObject> otdGetSchemaList(String projectId, MultiValueMap<String, String> headers, String accessToken) {

        // construct REST call
        MicroClient otdClient = newMicroClientWithAccessToken(headers, accessToken);
        ServletUriComponentsBuilder otdBuilder = ServletUriComponentsBuilder.fromCurrentRequestUri();
        // Lists the project's schemas; the caller gets the collection's resources, whose ids feed
        // otdGetSchemaInfo.
        otdBuilder.replacePath("/onetest-data/rest/v1/otd/projects/" + projectId + "/schemas/");
        DatasetsUtil.setPort(headers, otdBuilder);
        String otdURL = otdBuilder.build().toUriString();
        log.debug("Making OTD populate call to: {}", otdURL);

        // Run OTD REST call
        MicroClient.StatusValidation otdAcceptableCodes = sc -> sc == 200;
        ResponseEntity<String> otdResponse;
        try {
            otdResponse = otdClient.execute(otdURL, otdAcceptableCodes, String.class);
        } catch (Exception e) {
            throw new InternalServerErrorException("Unable to obtain schema list from OTD service. Error: " +
                    e.getMessage());
        }
        String otdResponseJSON = otdResponse.getBody();
        log.debug("Response from OTD schema list: {}", otdResponseJSON);
        
        // Parse JSON response into correct POJO
        ObjectMapper mapper = new ObjectMapper();
        List<SchemaCollectionObject> listOfSCObjects;
		try {
			SchemaCollection schemaCollection = mapper.readValue(otdResponseJSON, SchemaCollection.class);
			// Only the resources list is kept from the collection wrapper.
			listOfSCObjects = schemaCollection.getResources();
		} catch (Exception e) {
			throw new InternalServerErrorException("Unable to read schemas from OTD");
		}
        
		return listOfSCObjects;
    }
    
    /*
     * Call OTD to get metadata for a schema.
     */
    public Schema otdGetSchemaInfo(String projectId, MultiValueMap<String, String> headers, String accessToken, String schemaId) {

        // construct REST call
        MicroClient otdClient = newMicroClientWithAccessToken(headers, accessToken);
        ServletUriComponentsBuilder otdBuilder = ServletUriComponentsBuilder.fromCurrentRequestUri();
        // The include=full query asks OTD for the full schema; syncDatasetsWithOTD reads its
        // structures, components and dictionary from the result.
        otdBuilder.replacePath("/onetest-data/rest/v1/otd/projects/" + projectId + "/schemas/" + schemaId + "/?include=full");
        DatasetsUtil.setPort(headers, otdBuilder);
        String otdURL = otdBuilder.build().toUriString();
        log.debug("Making OTD schema info call to: {}", otdURL);

        // Run OTD REST call
        MicroClient.StatusValidation otdAcceptableCodes = sc -> sc == 200;
        ResponseEntity<String> otdResponse;
        try {
            otdResponse = otdClient.execute(otdURL, otdAcceptableCodes, String.class);
        } catch (Exception e) {
            throw new InternalServerErrorException("Unable to obtain schema metadata from OTD service. Error: " +
                    e.getMessage());
        }
        String otdResponseJSON = otdResponse.getBody();
        log.debug("Response from OTD schema info: {}", otdResponseJSON);
        
        // Parse JSON response into correct POJO
        ObjectMapper mapper = new ObjectMapper();
        Schema schemaPojo;
        try {
        	schemaPojo = mapper.readValue(otdResponseJSON, Schema.class);
		} catch (Exception e) {
            // The exception is logged in full before a generic error is thrown.
            log.error("Unable to read schema metadata from OTD : {}", e);
            throw new InternalServerErrorException("Unable to read schema metadata from OTD");
		}
        
        return schemaPojo;
    }
        
    
    /*
     * Call OTD to run provider with this ruleset against this schema.
     */
    public synchronized DataGenerationSyncResponseObject otdDataGeneration(String projectName, MultiValueMap<String, String> headers, String accessToken, String schemaName, PubGenerateDataRequest options) {

        // construct REST call
        MicroClient otdClient = newMicroClientWithAccessToken(headers, accessToken);
        // sync=true selects the synchronous generation call, so the response already holds the
        // result; project and schema names go through DatasetsUtil.urlEncode before being put into
        // the query.
        ServletUriComponentsBuilder otdBuilder = ServletUriComponentsBuilder.fromCurrentRequestUri();
        // Note that we specifically need the synchronous version
        otdBuilder.replacePath("/onetest-data/rest/v1/otd/data/?project_name=" +
        		DatasetsUtil.urlEncode(projectName) + "&schema_name=" + DatasetsUtil.urlEncode(schemaName) + "&sync=true");
        DatasetsUtil.setPort(headers, otdBuilder);
        String otdURL = otdBuilder.build().toUriString();
        log.trace("Making OTD data generation call to: {} with options {}", otdURL, options);

        // Run OTD REST call
        MicroClient.StatusValidation otdAcceptableCodes = sc -> sc == 200;
        String otdResponse;
        try {
        	// options is sent as the POST body; a non-200 reply or transport error aborts the
        	// call.
        	otdResponse = otdClient.executePost(otdURL, options, otdAcceptableCodes, String.class);
        } catch (Exception e) {
            throw new InternalServerErrorException("OTD generate call failed. Error: " +
                    e.getMessage());
        }
        String otdResponseJSON = otdResponse;
        log.debug("Response from OTD gen: {}", otdResponseJSON);
        
        // Parse JSON response into correct POJO
        ObjectMapper mapper = new ObjectMapper();
        DataGenerationSyncResponseObject genResponse;
        try {
        	// The reply must map to DataGenerationSyncResponseObject, otherwise the caller gets an
        	// InternalServerErrorException.
        	genResponse = mapper.readValue(otdResponseJSON, DataGenerationSyncResponseObject.class);
		} catch (Exception e) {
            log.error("Unable to read data generation response from OTD : {}", e);
            throw new InternalServerErrorException("Unable to read response from OTD");
		}
        
        return genResponse;

    }
    
    /*
     * Gets data file from OTD.
     */
    public String otdGetFile(String projectName, MultiValueMap<String, String> headers, String accessToken, String schemaName, String dataLocation) {

        // construct REST call
        MicroClient otdClient = newMicroClientWithAccessToken(headers, accessToken);
        ServletUriComponentsBuilder otdBuilder = ServletUriComponentsBuilder.fromCurrentRequestUri();
        // All three query values go through DatasetsUtil.urlEncode; dataLocation names the file to
        // download.
        otdBuilder.replacePath("/onetest-data/rest/v1/otd/download/?project_name=" + 
        		DatasetsUtil.urlEncode(projectName) + 
        		"&schema_name=" + DatasetsUtil.urlEncode(schemaName) + 
        		"&data_location=" + DatasetsUtil.urlEncode(dataLocation));
        DatasetsUtil.setPort(headers, otdBuilder);
        String otdURL = otdBuilder.build().toUriString();
        log.debug("Making OTD file call to: {}", otdURL);

        // Run OTD REST call
        MicroClient.StatusValidation otdAcceptableCodes = sc -> sc == 200;
        ResponseEntity<String> otdResponse;
        try {
            otdResponse = otdClient.execute(otdURL, otdAcceptableCodes, String.class);
        } catch (Exception e) {
            throw new InternalServerErrorException("Unable to obtain file from OTD service. Error: " +
                    e.getMessage());
        }
        log.trace("Response from OTD file DL: {}", otdResponse.getBody());
        
		// The body is returned raw, without parsing; it may be null if OTD sends an empty 200.
		return otdResponse.getBody();
    }

    /**
     * Each MicroClient gets its own new RestTemplate.
     */
    private RestTemplate newRestTemplate() {
        return new RestTemplate();
    }

    private MicroClient newMicroClientWithAccessToken(MultiValueMap<String, String> headers, String accessToken) {
        // -1 disables the conditional request; the access token is passed with a JSON content type
        // for OTD calls.
        return new MicroClient(newRestTemplate(), headers, -1L, null, accessToken, null, "application/json;charset=UTF-8");
    }

    private MicroClient newMicroClientWithEncoding(MultiValueMap<String, String> headers, String encoding) {
        // pass -1 for lastKnownAssetsLastModified because we always want to retrieve the content
        return new MicroClient(newRestTemplate(), headers, -1L, encoding);
    }

    private MicroClient newMicroClientWithLastModified(MultiValueMap<String, String> headers, long lastModified) {
        // Carries the TAM Last-Modified value so TAM may answer 304; 0 on a first or forced sync.
        return new MicroClient(newRestTemplate(), headers, lastModified, null);
    }

    private MicroClient newMicroClientWithRefreshToken(MultiValueMap<String, String> headers, String rt) {
        // Same as the access-token client but fills the refresh-token slot, used only by otdLogin.
        return new MicroClient(newRestTemplate(), headers, -1L, null, null, rt, "application/json;charset=UTF-8");
    }

    
}
