/*
 * Stores and looks up dataset metadata in three JPA repositories, one each for TAM, OTD and local
 * origin. A save picks the repository from the model's origin type and converts the Dataset into
 * the matching entity. It reuses the id of an existing row for the same dataset and cursor so the
 * row is updated, then returns the saved entity as a model. Reads either choose one repository by
 * the given origin or probe all three in a fixed order, and column searches merge TAM rows with
 * OTD rows. In TAM rows a null user id marks the shared version and a non-null one a user's own
 * copy, which lookups for the current user prefer.
 */
package com.hcl.products.onetest.datasets.service.persistence;

import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.model.OriginEnum;
import com.hcl.products.onetest.datasets.service.util.DatasetsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DatasetMetadataServiceJPA implements IDatasetMetadataService {

    private final Logger log = LoggerFactory.getLogger(DatasetMetadataServiceJPA.class);

    private DatasetMetadataRepository dBDatasetMetadataLocalRepository;
    private DatasetMetadataTAMRepository dBDatasetMetadataTAMRepository;
    private DatasetMetadataOTDRepository dBDatasetMetadataOTDRepository;

    /**
     * Spring injects the three repositories here; no other code shown assigns these fields.
     */
    public DatasetMetadataServiceJPA(
            DatasetMetadataRepository dBDatasetMetadataLocalRepository,
            DatasetMetadataTAMRepository dBDatasetMetadataTAMRepository,
            DatasetMetadataOTDRepository dBDatasetMetadataOTDRepository) {
        this.dBDatasetMetadataLocalRepository = dBDatasetMetadataLocalRepository;
        this.dBDatasetMetadataTAMRepository = dBDatasetMetadataTAMRepository;
        this.dBDatasetMetadataOTDRepository = dBDatasetMetadataOTDRepository;
    }

    /**
     * Get all datasets in the specified project id
     *
     * @param projectId
     * @return list of datasets
     */
    @Override
    @Transactional(readOnly = true)
    public List<Dataset> searchByProjectId(String projectId, OriginEnum origin, String branch) {
        List<Dataset> datasetsInProject = new ArrayList<>();
        // Any origin other than TAM or OTD falls through to the local repository.
        if (origin.equals(OriginEnum.TAM)) {
            // TAM datasets of the project, restricted to the branch if one is specified
            if (branch != null) {
                // The branch is matched against the assetRevision column, which holds the model's
                // originBranch. Neither query filters on user id, so shared and per-user TAM rows
                // both appear.
                for (DatasetMetadataTAM ds : dBDatasetMetadataTAMRepository.findByProjectIdAndAssetRevision(projectId, branch)) {
                    datasetsInProject.add(ds.toModel());
                }
            } else {
                for (DatasetMetadataTAM ds : dBDatasetMetadataTAMRepository.findByProjectId(projectId)) {
                    datasetsInProject.add(ds.toModel());
                }
            }
        } else if (origin.equals(OriginEnum.OTD)) {
            // Only schema based OTD models for this project
            for (DatasetMetadataOTD ds : dBDatasetMetadataOTDRepository.findByProjectId(projectId)) {
                // OTD results ignore the branch argument.
                datasetsInProject.add(ds.toModel());
            }
        } else {
            // Only local datasets for this project
            for (DatasetMetadata ds : dBDatasetMetadataLocalRepository.findByProjectId(projectId)) {
                datasetsInProject.add(ds.toModel());
            }
        }
        return datasetsInProject;
    }

    /**
     * Get datasets in the specified repo (TAM, etc)
     *
     * @param projectId
     * @param repoId
     * @return
     */
    @Override
    @Transactional(readOnly = true)
    public List<Dataset> searchByProjectIdAndRepoId(String projectId, String repoId) {
        List<Dataset> datasetsInProject = new ArrayList<>();
        // Only the TAM repository is queried, so OTD and local datasets are never returned here.
        for (DatasetMetadataTAM ds : dBDatasetMetadataTAMRepository.findByProjectIdAndRepoId(projectId, repoId)) {
            datasetsInProject.add(ds.toModel());
        }
        return datasetsInProject;
    }

    /**
     * Find the dataset metadata by dataset id
     *
     * @param datasetId
     * @return
     */
    @Override
    @Transactional(readOnly = true)
    public Optional<Dataset> findByDatasetId(String datasetId, String cursorId) {
        // Lookup order is the current user's TAM copy, then the shared TAM row with a null user
        // id, then OTD, then local. The first hit wins, so a user's edited copy hides the shared
        // version only for that user.
        Optional<DatasetMetadataTAM> resultTAMEdited =
                dBDatasetMetadataTAMRepository.findByDatasetIdAndCursorIdAndUserId(datasetId, cursorId, DatasetsUtil.getUserId());
        if (resultTAMEdited.isPresent()) {
            return Optional.of(resultTAMEdited.get().toModel());
        }
        Optional<DatasetMetadataTAM> resultTAM =
                dBDatasetMetadataTAMRepository.findByDatasetIdAndCursorIdAndUserIdIsNull(datasetId, cursorId);
        if (resultTAM.isPresent()) {
            return Optional.of(resultTAM.get().toModel());
        }
        Optional<DatasetMetadataOTD> resultOTD =
                dBDatasetMetadataOTDRepository.findByDatasetIdAndCursorId(datasetId, cursorId);
        if (resultOTD.isPresent()) {
            return Optional.of(resultOTD.get().toModel());
        }
        Optional<DatasetMetadata> resultLocal =
                dBDatasetMetadataLocalRepository.findByDatasetIdAndCursorId(datasetId, cursorId);
        if (resultLocal.isPresent()) {
            return Optional.of(resultLocal.get().toModel());
        }
        // Reached only when none of the four lookups finds a row.
        return Optional.empty();
    }

    /**
     * Save a dataset metadata.
     *
     * @param dataset
     * @return
     */
    @Override
    public Dataset save(Dataset dataset, String cursorId) {
        Dataset retVal;
        // Routing compares the origin type string with each enum's toString; any value other than
        // TAM or OTD is saved as a local row.
        if (dataset.getOriginType().equals(OriginEnum.TAM.toString())) {
            DatasetMetadataTAM dBDatasetMetadata = new DatasetMetadataTAM(dataset, cursorId);
            // Check if this dataset is currently in database
            Optional<DatasetMetadataTAM> oldVersion = dBDatasetMetadataTAMRepository.findByDatasetIdAndCursorIdAndUserId(
                    dataset.getDatasetId(), cursorId, dataset.getOriginUserId());
            if (oldVersion.isPresent()) {
                // If so, update it (based on persistence ID)
                dBDatasetMetadata.setId(oldVersion.get().getId());
            }
            // With the id copied from the old row, Spring Data's save merges over that row.
            // Without it, save would insert a second row for the same dataset and cursor.
            DatasetMetadataTAM result = dBDatasetMetadataTAMRepository.save(dBDatasetMetadata);
            // Converts the entity returned by save, so the result carries the id assigned or kept
            // by the save.
            retVal = result.toModel();
            log.trace("Saved TAM dataset : {}", retVal);
        } else if (dataset.getOriginType().equals(OriginEnum.OTD.toString())) {
            DatasetMetadataOTD dBDatasetMetadata = new DatasetMetadataOTD(dataset, cursorId);
            // Check if this dataset is currently in database
            Optional<DatasetMetadataOTD> oldVersion = dBDatasetMetadataOTDRepository.findByDatasetIdAndCursorId(
                    dataset.getDatasetId(), cursorId);
            if (oldVersion.isPresent()) {
                // If so, update it (based on persistence ID)
                dBDatasetMetadata.setId(oldVersion.get().getId());
            }
            DatasetMetadataOTD result = dBDatasetMetadataOTDRepository.save(dBDatasetMetadata);
            retVal = result.toModel();
            log.trace("Saved OTD dataset : {}", retVal);
        } else {
            DatasetMetadata dBDatasetMetadata = new DatasetMetadata(dataset, cursorId);
            // Check if this dataset is currently in database
            Optional<DatasetMetadata> oldVersion = dBDatasetMetadataLocalRepository.findByDatasetIdAndCursorId(
                    dataset.getDatasetId(), cursorId);
            if (oldVersion.isPresent()) {
                // If so, update it (based on persistence ID)
                dBDatasetMetadata.setId(oldVersion.get().getId());
            }
            DatasetMetadata result = dBDatasetMetadataLocalRepository.save(dBDatasetMetadata);
            retVal = result.toModel();
            log.trace("Saved local dataset : {}", retVal);
        }
        return retVal;
    }

    /**
     * Delete dataset metadata.
     *
     * @param dataset
     */
    @Override
    public void delete(Dataset dataset, String cursorId) {
        // Deletes from each repository on its own rather than by origin type, so a matching TAM
        // row for the model's user id and an OTD row for this dataset and cursor are both removed
        // if present.
        Optional<DatasetMetadataTAM> existingTAM =
                dBDatasetMetadataTAMRepository.findByDatasetIdAndCursorIdAndUserId(dataset.getDatasetId(), cursorId, dataset.getOriginUserId());
        if (existingTAM.isPresent()) {
            dBDatasetMetadataTAMRepository.deleteById(existingTAM.get().getId());
            log.trace("Deleted TAM dataset : {}", dataset.getDatasetId());
        }
        Optional<DatasetMetadataOTD> existingOTD = dBDatasetMetadataOTDRepository.findByDatasetIdAndCursorId(dataset.getDatasetId(), cursorId);
        if (existingOTD.isPresent()) {
            dBDatasetMetadataOTDRepository.deleteById(existingOTD.get().getId());
            log.trace("Deleted OTD dataset : {}", dataset.getDatasetId());
        }
        // Local rows are removed only when DatasetsUtil.wbMode returns true for the project;
        // otherwise they stay.
        if (DatasetsUtil.wbMode(dataset.getProjectId())) {
            Optional<DatasetMetadata> existingLocal = dBDatasetMetadataLocalRepository.findByDatasetIdAndCursorId(dataset.getDatasetId(), cursorId);
            if (existingLocal.isPresent()) {
                dBDatasetMetadataLocalRepository.deleteById(existingLocal.get().getId());
                log.trace("Deleted local dataset : {}", dataset.getDatasetId());
            }
        }
    }

    /**
     * Search for dataset metadata containing specific columns in the project
     *
     * @param projectId
     * @param columnNames
     * @param assetId     Optional asset Id, for TAM,  OTD origin type datasets have no asset
     * @return
     */
    @Override
    public List<Dataset> searchByColumnNames(String projectId, List<String> columnNames, String assetId, String branch, boolean allCursors) {
        log.debug("Request to search datasets by column names {} in project {}, branch {}", columnNames, projectId, branch);

        List<Dataset> matchingDatasets = new ArrayList<>();

        // TAM: shared versions (user ID is null) and the current user's versions
        String userId = DatasetsUtil.getUserId();
        // Each TAM list comes either from the column filter or from the plain project, asset and
        // branch filter. In both queries a null assetId or branch drops that condition.
        List<DatasetMetadataTAM> resultListTAM = null;
        List<DatasetMetadataTAM> resultListTAMUserId = null;
        if (columnNames != null) {
            // The size is the number of requested names, and the query keeps datasets that contain
            // that many distinct requested names, meaning all of them. Example: [a, b] gives size
            // 2, so a dataset with columns a, b and c matches and one with only a does not.
            // Duplicates raise the size without raising the distinct count, so [a, a] matches
            // nothing.
            resultListTAM = dBDatasetMetadataTAMRepository.getAllByProjectIdAndColumnNamesAndAssetIdAndAssetRevisionAndUserIdIsNull(
                    projectId, columnNames, (long) columnNames.size(), assetId, branch);
            resultListTAMUserId = dBDatasetMetadataTAMRepository.getAllByProjectIdAndColumnNamesAndAssetIdAndAssetRevisionAndUserId(
                    projectId, columnNames, (long) columnNames.size(), assetId, branch, userId);
        } else {
            resultListTAM = dBDatasetMetadataTAMRepository.getAllByProjectIdAndAssetIdAndAssetRevisionAndUserIdIsNull(projectId, assetId, branch);
            resultListTAMUserId = dBDatasetMetadataTAMRepository.getAllByProjectIdAndAssetIdAndAssetRevisionAndUserId(projectId, assetId, branch, userId);
        }
        for (DatasetMetadataTAM ds : resultListTAM) {
            // For each shared row, looks for the current user's copy with the same dataset and
            // cursor; if one exists it is reported instead of the shared row.
            Optional<DatasetMetadataTAM> userVersion = dBDatasetMetadataTAMRepository.findByDatasetIdAndCursorIdAndUserId(
                    ds.getDatasetId(), ds.getCursorId(), userId);
            if (userVersion.isPresent()) {
                ds = userVersion.get();
                // the user's editing version replaces the shared one, so drop it from the user specific results
                resultListTAMUserId.remove(ds);
            }
            // When allCursors is false, only rows with a null cursorId are kept; when true, rows
            // for every cursor are returned.
            if (!allCursors) {
                if (ds.getCursorId() == null) {
                    matchingDatasets.add(ds.toModel());
                }
            } else {
                matchingDatasets.add(ds.toModel());
            }
            log.trace("Found TAM dataset : {}", ds);
        }
        // These are per-user rows whose shared counterpart was not in the first list, filtered by
        // cursor in the same way.
        for (DatasetMetadataTAM ds : resultListTAMUserId) {
            if (!allCursors) {
                if (ds.getCursorId() == null) {
                    matchingDatasets.add(ds.toModel());
                }
            } else {
                matchingDatasets.add(ds.toModel());
            }
            log.trace("Found TAM dataset : {}", ds);
        }

        // OTD rows have no asset, so they are searched only when no assetId is given. Branch, user
        // id and allCursors are not applied to them, so OTD rows for any cursor are included.
        if (assetId == null) {
            // OTD, if no asset ID specified.
            for (DatasetMetadataOTD ds : columnNames != null ? dBDatasetMetadataOTDRepository.getAllByProjectIdAndColumnNames( projectId, columnNames,
                    Long.valueOf(columnNames.size())):dBDatasetMetadataOTDRepository.findByProjectId(projectId)) {
                matchingDatasets.add(ds.toModel());
                log.trace("Found OTD dataset : {}", ds);
            }
        }
        // Order is the shared or replaced TAM rows first, then the remaining per-user TAM rows,
        // then OTD rows.
        return matchingDatasets;
    }
}
