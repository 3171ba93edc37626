package com.hcl.products.onetest.datasets.service.sources;

import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.service.cache.CachedCursor;
import com.hcl.products.onetest.datasets.service.cache.CachedDataset;

/**
 * Fabrication-backed source; the file-pull overrides take base and metadata file names instead of
 * a dataset id and commit.
 */
public interface IFabricationService extends IDatasetSourceService {

    void syncAllDatasetsWithOTD(String projectId);

    void syncDatasetsWithOTD(String projectId, String datasetId);

    @Override
    Dataset getMetadata(CachedDataset cachedDataset, CachedCursor cachedCursor);

    /**
     *
     * @param projectId
     * @param cursorId
     * @param baseFile Is not used in Fabrication, only taken into account when retrieving TAM data
     * @param metadataFile Is not used in Fabrication, only taken into account when retrieving TAM data
     * @return The result path
     */
    String generateFile(String projectId, String cursorId, String baseFile, String metadataFile,
                         String validationCode, Long numberToMaterialize, Long seedValue);

    /**
     * Parameters keep the interface's positions, so baseFile and metadataFile fill the slots the
     * TAM source uses for dataset id and commit.
     */
    @Override
    String pullDatasetFile(String projectId, String baseFile, String metadataFile);

    @Override
    String pullMetadataFile(String projectId, String baseFile, String metadataFile);

}
