/*
 * Declares the asset-backed dataset source: it syncs one or all datasets with TAM, pulls dataset
 * and metadata files at a given commit, creates a dataset from an uploaded file, and writes a list
 * of patches back to TAM under a commit message.
 */
package com.hcl.products.onetest.datasets.service.sources;

import com.hcl.onetest.common.diff.model.Patch;
import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.service.cache.CachedCursor;
import com.hcl.products.onetest.datasets.service.cache.CachedDataset;

import java.io.File;
import java.util.List;

public interface IAssetService extends IDatasetSourceService {

    void syncOneDatasetWithTAM(String projectId, String datasetId);

    void syncDatasetsWithTAM(String projectId, String fabricationRepoId);

    @Override
    Dataset getMetadata(CachedDataset cachedDataset, CachedCursor cachedCursor);

    /**
     * The override keeps the inherited three-String signature, and here the arguments are named as
     * project, dataset and commit.
     */
    @Override
    String pullDatasetFile(String projectId, String datasetId, String commit);

    Dataset createDataset(String projectId, String repoId, String name, String description, File fileToUpload);

    @Override
    String pullMetadataFile(String projectId, String datasetId, String commit);

    String generateMetadataFile(String projectId, Dataset dataset);

    void writeChangeToTAM(String projectId, String repoId, String assetId, String commit, List<Patch> changes, String commitMessage);

    boolean isEditBranch(String fabricationRepoId, String branchId);
}
