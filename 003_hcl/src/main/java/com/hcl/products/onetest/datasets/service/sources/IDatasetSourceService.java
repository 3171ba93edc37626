package com.hcl.products.onetest.datasets.service.sources;

import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.service.cache.CachedCursor;
import com.hcl.products.onetest.datasets.service.cache.CachedDataset;

/**
 * A backing source for datasets. getMetadata receives null when there is no cursor, and
 * pullMetadataFile may return null when the source keeps no metadata file.
 */
public interface IDatasetSourceService {
    Dataset getMetadata(CachedDataset dataset, CachedCursor cursor);

    /**
     * Pulls the dataset file from its source and returns the local path of the file.
     */
    public String pullDatasetFile(String projectId, String datasetId, String targetPath);

    /**
     * Pulls the metadata file of the dataset from its source and returns its local path.
     */
    public String pullMetadataFile(String projectId, String datasetId, String targetPath);

}
