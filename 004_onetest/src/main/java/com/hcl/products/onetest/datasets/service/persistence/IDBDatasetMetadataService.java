package com.hcl.products.onetest.datasets.service.persistence;

import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.service.api.util.DatasetsConstants.Cache;

import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Defines methods for storing and searching Dataset metadata.
 * {@link Cache} values are not hard-coded within this service interface
 * definition itself, but rather, they are passed in as runtime arguments.
 */
@Service
@Transactional
public interface IDBDatasetMetadataService {
	/**
	 * Searches for Datasets in a given project in a given cache
	 * 
	 * <p>
	 * For example,
	 * 
	 * <pre>
	 *  Cache dbCache = DatasetsConstants.Cache.DEPLOYED;
	 *  String projectId = "12345"
	 *  List<Dataset> datasets = iDatasetService.searchByProjectId(projectId, dbCache);
	 * </pre>
	 * 
	 * @param projectId (not null) the project id to search for.
	 * @param dbCache the cache to search in
	 * @return a list of (possibly empty) Datasets representing the search results.
	 */
	@Transactional(readOnly = true)
	List<Dataset> searchByProjectId(String projectId, Cache dbCache);
	
	/**
	 * Searches for Datasets in a given project in a given cache.
	 * Only datasets matching the given column names are returned.
	 * 
	 * <p>
	 * For example,
	 * 
	 * <pre>
	 *  Cache dbCache = DatasetsConstants.Cache.DEPLOYED;
	 *  String projectId = "12345"
	 *  List<String> columnNames = List.of("cell1", "cell3", "cell5");
	 *  List<Dataset> datasets = iDatasetService.searchByColumnNames(projectId, dbCache, columnNames);
	 * </pre>
	 * 
	 * @param projectId (not null) the project id
	 * @param dbCache the cache to search in
	 * @param columnNames the column names to match
	 * @return a list of (possibly empty) Datasets representing the search results.
	 */
	@Transactional(readOnly = true)
	List<Dataset> searchByColumnNames(String projectId, Cache dbCache, List<String> columnNames);
	
	/**
	 * Find a particular dataset in a specific db cache by id.
	 * 
	 * <p>
	 * For example,
	 * 
	 * <pre>
	 * Dataset dataset = new Dataset();
	 * ... configure the dataset ...
	 * iDatasetService.findByDatasetId(dataset.getDatasetId(), dbCache);
	 * </pre>
	 * 
	 * @param datasetId (not null) the dataset's unique datasetId
	 * @param dbCache the cache to search in
	 * @return an optional of the dataset found
	 */
	@Transactional(readOnly = true)
	public Optional<Dataset> findByDatasetId(String datasetId, Cache dbCache);
	
	/**
	 * Saves or updates a dataset in a specified cache
	 * 
	 * <p>
	 * For example,
	 * 
	 * <pre>
	 * Dataset dataset = new Dataset();
	 * ... configure the dataset ...
	 * Cache dbCache = DatasetsConstants.Cache.REPOSITORY;
	 * iDatasetService.save(dataset, dbCache);
	 * </pre>
	 * 
	 * @param dataset (not null) the dataset to save
	 * @param dbCache the cache to save the dataset in
	 * @return the dataset that was saved
	 */
	public Dataset save(Dataset dataset, Cache dbCache);

	/**
	 * Deletes a dataset from a Dataset cache
	 * 
	 * <p>
	 * For example,
	 * 
	 * <pre>
	 * Dataset dataset = new Dataset();
	 * ... configure the dataset ...
	 * Cache dbCache = DatasetsConstants.Cache.REPOSITORY;
	 * iDatasetService.delete(dataset, dbCache);
	 * </pre>
	 * 
	 * @param dataset (not null) the dataset to delete
	 * @param dbCache the cache containing the dataset to delete
	 */
	public void delete(Dataset dataset, Cache dbCache);
}
