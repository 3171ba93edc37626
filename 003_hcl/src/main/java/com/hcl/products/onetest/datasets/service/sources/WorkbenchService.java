/*
 * Serves datasets whose id encodes a local file path, recovered with
 * DatasetsUtil.extractDatasetId. Metadata merges the stored record with metadata read from the
 * dataset library through BackendService.dsmToDataset. File pulls either return the source path or
 * copy the data or metadata file to a target path, and every failure surfaces as
 * DatasetNotFoundException.
 */
package com.hcl.products.onetest.datasets.service.sources;

import com.hcl.products.onetest.datasets.DataSetFactory;
import com.hcl.products.onetest.datasets.DataSetMetadata;
import com.hcl.products.onetest.datasets.IDataSetCursor;
import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.service.api.BackendService;
import com.hcl.products.onetest.datasets.service.cache.CachedCursor;
import com.hcl.products.onetest.datasets.service.cache.CachedDataset;
import com.hcl.products.onetest.datasets.service.errors.DatasetNotFoundException;
import com.hcl.products.onetest.datasets.service.persistence.IDatasetMetadataService;
import com.hcl.products.onetest.datasets.service.util.DatasetsUtil;
import com.hcl.products.onetest.datasets.util.DataSetUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WorkbenchService implements IDatasetSourceService {

    @Autowired
    private IDatasetMetadataService dBDatasetMetadataService;

    @Autowired
    private BackendService backendService;

    @Override
    public Dataset getMetadata(CachedDataset dataset, CachedCursor cursor) {
        // The stored record must exist; the library metadata only supplements it.
        Optional<Dataset> serverDataset = dBDatasetMetadataService.findByDatasetId(dataset.getDatasetId(), cursor != null ? cursor.getCursorId() : null);

        if (serverDataset.isPresent()) {
            DataSetMetadata dsm;
            // An open cursor's own metadata is preferred over opening the dataset file again.
            if (cursor != null) {
                IDataSetCursor dstCursor = cursor.getCursor();
                dsm = dstCursor.getCursorMetadata();
            } else {
                dsm = DataSetFactory.getDataSet(DatasetsUtil.extractDatasetId(dataset.getDatasetId())).getMetaData();
            }
            return backendService.dsmToDataset(dsm, serverDataset.get());
        }
        throw new DatasetNotFoundException(dataset.getProjectId(), dataset.getDatasetId());
    }

    @Override
    public String pullDatasetFile(String projectId, String datasetId, String targetPath) {
        String filePath = DatasetsUtil.extractDatasetId(datasetId);

        File file = new File(filePath);
        if (!file.exists()) {
            throw new DatasetNotFoundException(projectId, datasetId);
        }

        try {
            // Without a target, the source file's own path is returned and nothing is copied.
            if (targetPath == null) {
                return filePath;
            }

            // Create target file location to save the dataset
            File target = new File(targetPath);
            int index = targetPath.lastIndexOf(File.separatorChar);

            // Only one missing directory level is created. A path with no separator, or only a
            // leading one, skips this step, and a missing grandparent makes createDirectory throw.
            if (index > 0) {
                File targetDir = new File(targetPath.substring(0, index));
                if (!targetDir.exists()) {
                    Files.createDirectory(targetDir.toPath());
                }
            }

            // Overwrites any existing file at the target.
            Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);

            return target.toString();
        } catch (Exception ex) {
            // Copy and directory errors are reported as a missing dataset.
            throw new DatasetNotFoundException(projectId, datasetId);
        }
    }

    @Override
    public String pullMetadataFile(String projectId, String datasetId, String targetPath) {
        String filePath = DatasetsUtil.extractDatasetId(datasetId);
        try {
            // With a target, the metadata file beside the source is copied to the matching
            // metadata path beside the target; without one, the dataset is opened to report its
            // metadata path.
            if (targetPath != null) {
                Path mdPath = DataSetUtil.createMetadataPath(filePath);
                Path targetMDPath = DataSetUtil.createMetadataPath(targetPath);
                Files.copy(mdPath, targetMDPath, StandardCopyOption.REPLACE_EXISTING);
                return targetMDPath.toString();
            }
            return DataSetFactory.getDataSet(filePath).getMetaData().getMetaDataLocalPath();
        } catch (Exception ex) {
            throw new DatasetNotFoundException(projectId, datasetId);
        }
    }
}
