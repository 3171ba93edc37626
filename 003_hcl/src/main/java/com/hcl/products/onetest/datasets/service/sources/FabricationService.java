/*
 * Keeps a project's OTD-origin dataset records in step with the OTD schemas, and generates CSV
 * files from them on demand. syncDatasetsWithOTD logs in, lists the schemas and fetches each one
 * in full. It turns every GROUP_SEQUENCE structure into a saved Dataset record plus a
 * CachedDataset entry in ProjectMap, then deletes stored SCHEMA records that OTD no longer
 * reports. pullDatasetFile looks a record up and, through pullFileFromOTD and generateFile, logs
 * in, resolves the project name, requests synchronous generation and downloads the result into a
 * temp file. Every remote call builds its URL from the current servlet request, so these methods
 * must run on a request thread.
 */
package com.hcl.products.onetest.datasets.service.sources;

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
import com.hcl.products.onetest.datasets.service.cache.CachedCursor;
import com.hcl.products.onetest.datasets.service.cache.CachedDataset;
import com.hcl.products.onetest.datasets.service.cache.DatasetMap;
import com.hcl.products.onetest.datasets.service.cache.ProjectMap;
import com.hcl.products.onetest.datasets.service.config.DatasetsConfigProperties;
import com.hcl.products.onetest.datasets.service.errors.DatasetNotFoundException;
import com.hcl.products.onetest.datasets.service.errors.InternalServerErrorException;
import com.hcl.products.onetest.datasets.service.persistence.IDatasetMetadataService;
import com.hcl.products.onetest.datasets.service.util.DatasetsConstants;
import com.hcl.products.onetest.datasets.service.util.DatasetsUtil;
import com.hcl.products.onetest.datasets.service.util.MicroClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

/**
 * A Spring bean; the CachedDataset entries it puts into ProjectMap during sync hold a reference to
 * this instance as their source service.
 */
@Service
public class FabricationService implements IDatasetSourceService {

    /**
     * Used only to set the port of each OTD URL through DatasetsUtil.setPort.
     */
    @Autowired
    private DatasetsConfigProperties config;

    private final Logger log = LoggerFactory.getLogger(FabricationService.class);

    /**
     * Store of Dataset records, read and written by the sync and read by getMetadata and
     * pullDatasetFile.
     */
    @Autowired
    private IDatasetMetadataService dBDatasetMetadataService;

    /**
     * Injected template used only for the login client; the clients that carry an OTD token each
     * build their own template.
     */
    @Autowired
    RestTemplate restTemplate;

    /**
     * Synchronized on this bean, the same monitor as otdDataGeneration, so a sync never overlaps
     * another sync or a generation. It returns at once when DatasetsUtil.wbMode is true for the
     * project.
     */
    public synchronized void syncDatasetsWithOTD(String projectId) {
        if (DatasetsUtil.wbMode(projectId)) {
            return;
        }
        try {
            String accessToken = otdLogin(projectId);
            // Starts as every OTD-origin record of the project; each record matched by a current
            // structure is removed below, so whatever remains after the loops is stale.
            List<Dataset> dropList = dBDatasetMetadataService.searchByProjectId(projectId, DatasetsConstants.Origin.OTD, null);
            List<SchemaCollectionObject> listOfSchemas = otdGetSchemaList(projectId, accessToken);
            for (SchemaCollectionObject schemaCO : listOfSchemas) {
                Schema schema = otdGetSchemaInfo(projectId, accessToken, schemaCO.getId());
                List<Structure> structures = schema.getStructures();
                for (Structure structure : structures) {
                    // Only GROUP_SEQUENCE structures become datasets; structures of any other type
                    // class are skipped.
                    if (structure.getTypeClass().equals(Structure.TypeClassEnum.GROUP_SEQUENCE)) {
                        List<String> columnNames = new ArrayList<>();
                        List<GroupComponent> groups = structure.getComponents();
                        // Columns are the components' relative paths, in the order the schema
                        // lists them.
                        for (GroupComponent group : groups)
                            columnNames.add(group.getRelativePath());
                        // Ids are deterministic, so a rerun maps the same structure to the same
                        // record: schema id 12 with type name Customer gives OTD-12-Customer.
                        String datasetId = "OTD-" + schema.getId() + "-" + structure.getTypeName();
                        // Both originId and originPart hold the schema href, and a null schema
                        // path becomes an empty display path. The schema must carry a dictionary,
                        // since its name is read without a null check.
                        Dataset dataset = Dataset.builder()
                            .projectId(projectId)
                            .datasetId(datasetId)
                            .originId(schema.getHref())
                            .originPart(schema.getHref())
                            .displayPath(schema.getPath() != null ? schema.getPath() : "")
                            .schemaName(schema.getName())
                            .dictionaryName(schema.getDictionary().getName())
                            .groupName(structure.getTypeName())
                            .editable(false)
                            .displayName(schema.getName() + "/" + structure.getTypeName())
                            .columnNames(columnNames)
                            .encryptedColumns(new ArrayList<>())
                            .originType(DatasetsConstants.Origin.OTD.toString())
                            .datasetType(DatasetsConstants.DatasetType.SCHEMA.toString())
                            .separator(",")
                            .build();
                        // The record is saved before the cache entry is added, so the cache never
                        // names an id that was not stored in this pass.
                        dBDatasetMetadataService.save(dataset, null);
                        // Removes every entry with the matching id, duplicates included, so none
                        // of them is deleted later.
                        Iterator<Dataset> it = dropList.iterator();
                        while (it.hasNext()) {
                            Dataset ds = it.next();
                            if (ds.getDatasetId().equals(dataset.getDatasetId())) {
                                it.remove();
                            }
                        }
                        // An existing cache entry is kept as is; a new one is created only when
                        // the id is absent.
                        DatasetMap dsMap = ProjectMap.getInstance().getDatasetMapForProject(projectId);
                        if (!dsMap.containsKey(dataset.getDatasetId())) {
                            dsMap.put(new CachedDataset(projectId, dataset.getDatasetId(), dataset.getDatasetType(), this));
                            log.debug("Mapped OTD schema/group: {}", dataset.getDisplayName());
                        }

                    }

                }
            }
            // Drop the ones that no longer exist in OTD
            for (Dataset ds : dropList) {
                // Only SCHEMA-typed leftovers are deleted; other OTD-origin records stay.
                if (ds.getDatasetType().equalsIgnoreCase(DatasetsConstants.DatasetType.SCHEMA.toString())) {
                    dBDatasetMetadataService.delete(ds, null);

                }
            }
        } catch (Exception e) {
            // Any failure ends the sync without reaching the caller: records saved before it
            // remain, and the stale-record deletion is skipped.
            log.warn("Failed to sync with OTD: ", e);
        }

    }

    /**
     * Records typed SCHEMA are refused; only other types are passed to generation, with their
     * stored row count and seed.
     */
    public String pullFileFromOTD(Dataset dataset) {
        if (dataset.getDatasetType().equalsIgnoreCase(DatasetsConstants.DatasetType.SCHEMA.toString())) {
            throw new InternalServerErrorException("Tried to pull file for OTD schema.");
        }
        return generateFile(dataset.getProjectId(), dataset.getDatasetId(), dataset.getSchemaName(), dataset.getDictionaryName(), dataset.getGroupName(), dataset.getTotalRows(), dataset.getSeed());
    }

    /**
     * Chains login, project-name lookup, synchronous generation and download, then writes the text
     * to a temp file. The caller owns that file, since nothing here deletes it. rowsToGenerate
     * must be non-null, while seed may be null.
     */
    public String generateFile(String projectId, String datasetId, String schemaName, String dictionaryName, String groupName, Long rowsToGenerate, Long seed) {
        // Login and grab the token
        String accessToken = otdLogin(projectId);
        String projectName = otdGetProjectName(projectId, accessToken);
        // Send it for generation with an inline (synchronous) return.
        PubGenerateDataRequest options = new PubGenerateDataRequest();
        // Dictionary and group are joined with a colon: dictionary Sales and group Customer give
        // the type path Sales:Customer.
        options.setTypePath(dictionaryName + ":" + groupName);
        if (seed != null) {
            options.setSeed(seed.intValue());
        }
        // Narrowed with intValue, so a count above Integer.MAX_VALUE wraps: 3000000000 becomes
        // -1294967296.
        options.setRecords(rowsToGenerate.intValue());
        // One file, with a header row, in CSV format, so the download is a single CSV text.
        options.setFiles(1);
        options.setIncludeHeader(true);
        options.setMultipleToplevel(false);
        options.setFormat(PubGenerateDataRequest.FormatEnum.CSV);
        DataGenerationSyncResponseObject genResp = otdDataGeneration(projectName, accessToken, schemaName, options);
        // The data location returned by the generation call is the handle used to download its
        // output.
        String generatedData = otdGetFile(projectName, accessToken, schemaName, genResp.getDataLocation());
        // Put it in a temp file and return its absolute path.
        try {
            // The dataset id is the temp-file prefix; File.createTempFile needs at least three
            // characters and throws IllegalArgumentException otherwise, which the catch below does
            // not handle.
            File targetFile = File.createTempFile(datasetId, ".csv");

            FileUtils.writeStringToFile(targetFile, generatedData, "UTF-8");

            return targetFile.getAbsolutePath();
        } catch (IOException e) {
            throw new InternalServerErrorException("Write error: " + e.getMessage());
        }
    }

    @Override
    public Dataset getMetadata(CachedDataset dataset, CachedCursor cursor) {
        // The cursor id, or null without a cursor, goes with the lookup; the stored record is
        // returned unchanged.
        Optional<Dataset> serverDataset = dBDatasetMetadataService.findByDatasetId(dataset.getDatasetId(), cursor != null ? cursor.getCursorId() : null);

        if (serverDataset.isPresent()) {
            return serverDataset.get();
        }
        throw new DatasetNotFoundException(dataset.getProjectId(), dataset.getDatasetId());
    }

    /**
     * Returns the token text from the login response's JSON, or null when that response cannot be
     * parsed. A missing token field yields empty text, because Jackson's path returns a missing
     * node.
     */
    public String otdLogin(String projectId) {

        // Unlike the other calls, login uses the injected template and the project id rather than
        // an OTD token.
        MicroClient otdClient = newMicroClientWithOTSToken(projectId);

        // Execute the OTD call.
        ServletUriComponentsBuilder otdBuilder = ServletUriComponentsBuilder.fromCurrentRequestUri();
        // Host comes from the current request, but the scheme is forced to http and the port is
        // taken from config.
        otdBuilder.scheme("http");
        otdBuilder.replacePath("/onetest-data/rest/v1/otd/accessTokenLogin/");
        DatasetsUtil.setPort(config, otdBuilder);
        String otdURL = otdBuilder.build().toUriString();
        log.debug("Making OTD login call to: {}", otdURL);
        // Only status 200 counts as success.
        MicroClient.StatusValidation otdAcceptableCodes = code -> code == 200;
        String otdResponseJSON = null;

        try {
            // A failed call is only logged; the response stays null and parsing below runs on it.
            otdResponseJSON = otdClient.executePost(otdURL, null, otdAcceptableCodes, String.class);
        } catch (Exception e) {
            log.error("Error response from OTD login: ", e);
        }

        String accessToken = null;
        ObjectMapper mapper = new ObjectMapper();

        try {
            JsonNode rootNode = mapper.readTree(otdResponseJSON);
            JsonNode tokenNode = rootNode.path("token");
            accessToken = tokenNode.asText();
        } catch (IOException e) {
        }

        return accessToken;
    }

    /**
     * The project name is needed because the generation and download endpoints take names, not
     * ids.
     */
    public String otdGetProjectName(String projectId, String accessToken) {

        MicroClient otdClient = newMicroClientWithOTDToken(accessToken);

        // Execute the OTD call.
        ServletUriComponentsBuilder otdBuilder = ServletUriComponentsBuilder.fromCurrentRequestUri();
        otdBuilder.scheme("http");
        otdBuilder.replacePath("/onetest-data/rest/v1/otd/projects/" + projectId + "/");
        DatasetsUtil.setPort(config, otdBuilder);
        String otdURL = otdBuilder.build().toUriString();
        log.debug("Making OTD project call to: {}", otdURL);
        MicroClient.StatusValidation otdAcceptableCodes = code -> code == 200;
        ResponseEntity<String> otdResponse;

        try {
            otdResponse = otdClient.execute(otdURL, otdAcceptableCodes, String.class);
        } catch (Exception e) {
            // Transport failures and unreadable bodies are both reported as
            // InternalServerErrorException, with different messages.
            throw new InternalServerErrorException("Unable to obtain project name from OTD service. Error: " + e.getMessage());
        }

        String otdResponseJSON = otdResponse.getBody();
        log.debug("Response from OTD: {}", otdResponseJSON);
        ObjectMapper mapper = new ObjectMapper();

        try {
            return mapper.readValue(otdResponseJSON, Project.class).getName();
        } catch (Exception e) {
            throw new InternalServerErrorException("Unable to read project properties from OTD");
        }
    }

    public List<SchemaCollectionObject> otdGetSchemaList(String projectId, String accessToken) {

        MicroClient otdClient = newMicroClientWithOTDToken(accessToken);

        // Execute the OTD call.
        ServletUriComponentsBuilder otdBuilder = ServletUriComponentsBuilder.fromCurrentRequestUri();
        otdBuilder.scheme("http");
        otdBuilder.replacePath("/onetest-data/rest/v1/otd/projects/" + projectId + "/schemas/");
        DatasetsUtil.setPort(config, otdBuilder);
        String otdURL = otdBuilder.build().toUriString();
        log.debug("Making OTD populate call to: {}", otdURL);
        MicroClient.StatusValidation otdAcceptableCodes = code -> code == 200;
        ResponseEntity<String> otdResponse;

        try {
            otdResponse = otdClient.execute(otdURL, otdAcceptableCodes, String.class);
        } catch (Exception e) {
            throw new InternalServerErrorException("Unable to obtain schema list from OTD service. Error: " + e.getMessage());
        }

        String otdResponseJSON = otdResponse.getBody();
        log.debug("Response from OTD schema list: {}", otdResponseJSON);
        ObjectMapper mapper = new ObjectMapper();

        try {
            // Returns the resources list of the schema collection; each entry's id is later passed
            // to otdGetSchemaInfo.
            return mapper.readValue(otdResponseJSON, SchemaCollection.class).getResources();
        } catch (Exception e) {
            throw new InternalServerErrorException("Unable to read schemas from OTD");
        }
    }

    public Schema otdGetSchemaInfo(String projectId, String accessToken, String schemaId) {

        MicroClient otdClient = newMicroClientWithOTDToken(accessToken);

        // Execute the OTD call.
        ServletUriComponentsBuilder otdBuilder = ServletUriComponentsBuilder.fromCurrentRequestUri();
        otdBuilder.scheme("http");
        // The include=full query is requested because the sync reads structures and their
        // components from this response.
        otdBuilder.replacePath("/onetest-data/rest/v1/otd/projects/" + projectId + "/schemas/" + schemaId + "/?include=full");
        DatasetsUtil.setPort(config, otdBuilder);
        String otdURL = otdBuilder.build().toUriString();
        log.debug("Making OTD schema info call to: {}", otdURL);
        MicroClient.StatusValidation otdAcceptableCodes = code -> code == 200;
        ResponseEntity<String> otdResponse;

        try {
            otdResponse = otdClient.execute(otdURL, otdAcceptableCodes, String.class);
        } catch (Exception e) {
            throw new InternalServerErrorException("Unable to obtain schema metadata from OTD service. Error: " + e.getMessage());
        }

        String otdResponseJSON = otdResponse.getBody();
        log.debug("Response from OTD schema info: {}", otdResponseJSON);
        ObjectMapper mapper = new ObjectMapper();

        try {
            return mapper.readValue(otdResponseJSON, Schema.class);
        } catch (Exception e) {
            log.error("Unable to read schema metadata from OTD : ",e);
            throw new InternalServerErrorException("Unable to read schema metadata from OTD");
        }
    }

    /**
     * Synchronized on this bean, so at most one generation request runs at a time, and none runs
     * during a sync.
     */
    public synchronized DataGenerationSyncResponseObject otdDataGeneration(String projectName,
        String accessToken, String schemaName, PubGenerateDataRequest options) {

        MicroClient otdClient = newMicroClientWithOTDToken(accessToken);

        // Execute the OTD call.
        ServletUriComponentsBuilder otdBuilder = ServletUriComponentsBuilder.fromCurrentRequestUri();
        otdBuilder.scheme("http");
        // Project and schema names are URL-encoded into the query; sync=true asks for an inline
        // result whose data location can be downloaded at once.
        otdBuilder.replacePath("/onetest-data/rest/v1/otd/data/?project_name=" + DatasetsUtil.urlEncode(projectName) + "&schema_name=" + DatasetsUtil.urlEncode(schemaName) + "&sync=true");
        DatasetsUtil.setPort(config, otdBuilder);
        String otdURL = otdBuilder.build().toUriString();
        // Logged at trace because the request options are included.
        log.trace("Making OTD data generation call to: {} with options {}", otdURL, options);
        MicroClient.StatusValidation otdAcceptableCodes = code -> code == 200;
        String otdResponse;

        try {
            otdResponse = otdClient.executePost(otdURL, options, otdAcceptableCodes, String.class);
        } catch (Exception e) {
            throw new InternalServerErrorException("OTD generate call failed. Error: " + e.getMessage());
        }

        String otdResponseJSON = otdResponse;
        log.debug("Response from OTD gen: {}", otdResponseJSON);
        ObjectMapper mapper = new ObjectMapper();

        try {
            return mapper.readValue(otdResponseJSON, DataGenerationSyncResponseObject.class);
        } catch (Exception e) {
            log.error("Unable to read data generation response from OTD : ", e);
            throw new InternalServerErrorException("Unable to read response from OTD");
        }
    }

    /**
     * Returns the downloaded body as text, with no parsing; dataLocation is URL-encoded into the
     * query.
     */
    public String otdGetFile(String projectName, String accessToken, String schemaName, String dataLocation) {
        MicroClient otdClient = newMicroClientWithOTDToken(accessToken);

        // Execute the OTD call.
        ServletUriComponentsBuilder otdBuilder = ServletUriComponentsBuilder.fromCurrentRequestUri();
        otdBuilder.scheme("http");
        otdBuilder.replacePath("/onetest-data/rest/v1/otd/download/?project_name=" + DatasetsUtil.urlEncode(projectName) + "&schema_name=" + DatasetsUtil.urlEncode(schemaName) + "&data_location=" + DatasetsUtil.urlEncode(dataLocation));
        DatasetsUtil.setPort(config, otdBuilder);
        String otdURL = otdBuilder.build().toUriString();
        log.debug("Making OTD file call to: {}", otdURL);
        MicroClient.StatusValidation otdAcceptableCodes = code -> code == 200;
        ResponseEntity<String> otdResponse;

        try {
            otdResponse = otdClient.execute(otdURL, otdAcceptableCodes, String.class);
        } catch (Exception e) {
            throw new InternalServerErrorException("Unable to obtain file from OTD service. Error: " + e.getMessage());
        }

        // The body is the whole generated file, so it is logged only at trace.
        log.trace("Response from OTD file DL: {}", otdResponse.getBody());

        return otdResponse.getBody();
    }

    /**
     * Each call gets a new RestTemplate on the Apache HttpComponents factory, carrying the token
     * and a JSON UTF-8 content type.
     */
    private MicroClient newMicroClientWithOTDToken(String accessToken) {

        return new MicroClient(new RestTemplate(new HttpComponentsClientHttpRequestFactory()),
                accessToken, "application/json;charset=utf-8");
    }

    /**
     * Reuses the injected template and passes the project id instead of a token.
     */
    private MicroClient newMicroClientWithOTSToken(String projectId) {
        return new MicroClient(restTemplate, projectId);
    }

    @Override
    public String pullDatasetFile(String projectId, String datasetId, String targetPath) {
        log.debug("Generating local file for [{}].", datasetId);

        Optional<Dataset> serverDataset = dBDatasetMetadataService.findByDatasetId(datasetId, null);
        if (serverDataset.isPresent()) {
            return pullFileFromOTD(serverDataset.get());
        }
        throw new DatasetNotFoundException(projectId, datasetId);
    }

    /**
     * Always returns null, since these datasets have no separate metadata file.
     */
    @Override
    public String pullMetadataFile(String projectId, String datasetId, String targetPath) {
        // For OTD we do not have to pull a metadata file.
        return null;
    }
}
