package com.hcl.products.onetest.datasets.service.persistence;

import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.service.api.util.DatasetsConstants;

import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service Interface for managing Datasets in the database.
 * Takes the raw dataset data and transforms it into objects from the domain-specific model that is the common currency within the application.
 */
@Service
@Transactional
public interface IDBDatasetMetadataService {

	/**
	 * Get all datasets in a given Project and Cache.
	 * @param projectId the project Id
	 * @param dbCache a DatasetsConstants.Cache value
	 * @return a list of strongly typed Dataset model objects in this project
	 */
	@Transactional(readOnly = true)
    List<Dataset> searchByProjectId(String projectId, DatasetsConstants.Cache dbCache);

	/**
	 * Get datasets in a project that need recalculation.
	 * In other words, find the datasets where the recalc flag is true.
	 * @param projectId the project Id
	 * @param recalc true indicates that the column distributions need recalculating
	 * @param dbCache a DatasetsConstants.Cache value
	 * @return a list of strongly typed Dataset model objects in this project
	 */
	@Transactional(readOnly = true)
	List<Dataset> searchByProjectIdAndRecalc(String projectId, Boolean recalc, DatasetsConstants.Cache dbCache);

	/**
	 * Find all datasets linked to a given projectId, dataOrigin and in the supplied cache.
	 * @param projectId the project Id
	 * @param dataOrigin where the data came from originally
	 * @param dbCache a DatasetsConstants.Cache value
	 * @return a list of strongly typed Dataset model objects.
	 */
	@Transactional(readOnly = true)
    List<Dataset> searchByProjectIdAndDataOrigin(String projectId, String dataOrigin, DatasetsConstants.Cache dbCache);

	/**
	 * Find all datasets in a given cache with columns including the list of column names.
	 * @param columnNames the column names
	 * @param projectId the project Id
	 * @param dbCache a DatasetsConstants.Cache value
	* @return a list of strongly typed Dataset model objects in this project.
	 */
	@Transactional(readOnly = true)
    List<Dataset> searchByColumnNames(String projectId, DatasetsConstants.Cache dbCache, List<String> columnNames);

	/**
	 * Find a specific dataset by its datasetId, cache and cursor.
	 * 
	 * @param datasetId the dataset's Id
	 * @param dbCache a DatasetsConstants.Cache value
	 * @param cursorId the cursor Id
	 * @return a strongly typed instance of the domain model dataset
	 */
	@Transactional(readOnly = true)
    Optional<Dataset> findByDatasetId(String datasetId, DatasetsConstants.Cache dbCache, String cursorId);

	/**
	 * Saves a dataset.
	 * @param dataset the Dataset object
	 * @param dbCache a DatasetsConstants.Cache value
	 * @param cursorId if non-null then this will link this dataset as a cursor
	 * @param recalc indicates dataset data has changed and so should be recalculated
	 * @return the saved instance of the strongly typed model representation of a dataset
	 */
	Dataset save(Dataset dataset, DatasetsConstants.Cache dbCache, String cursorId, Boolean recalc);

	/**
	 * Deletes a dataset.
	 * @param dataset the Dataset object
	 * @param dbCache a DatasetsConstants.Cache value
	 * @param cursorId if non-null then this will delete for a cursor
	 */
	void delete(Dataset dataset, DatasetsConstants.Cache dbCache, String cursorId);

}
