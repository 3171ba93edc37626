package com.hcl.products.onetest.datasets.service.persistence;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * Derived query methods are generated from their names, so renaming a method or an entity property
 * changes the query. The custom fragment adds the column-name search.
 */
@Repository
public interface DBDatasetMetadataRepository extends JpaRepository<DBDatasetMetadata, Long>, DBDatasetMetadataRepositoryCustom {

	/**
	 * Find all datasets linked to a given projectId and in a given cache.
	 * @param projectId the project Id
	 * @param dbCache a DatasetsConstants.Cache value expressed as a string
	 * @return a list of raw dataset data.
	 */
	List<DBDatasetMetadata> findByProjectIdAndDbCache(String projectId, String dbCache);

	/**
	 * Find all datasets that need recalculation linked to a given projectId and this cache.
	 * @param projectId the project Id
	 * @param recalc true indicates that the distributions need to be recalculated
	 * @param dbCache a DatasetsConstants.Cache value expressed as a string
	 * @return a list of raw dataset data.
	 */
	List<DBDatasetMetadata> findByProjectIdAndRecalcAndDbCache(String projectId, Boolean recalc, String dbCache);

	/**
	 * Find all datasets linked to a given projectId, dataOrigin and in a given cache.
	 * @param projectId the project Id
	 * @param dataOrigin where the data came from originally
	 * @param dbCache a DatasetsConstants.Cache value expressed as a string
	 * @return a list of raw dataset data.
	 */
	List<DBDatasetMetadata> findByProjectIdAndDataOriginAndDbCache(String projectId, String dataOrigin, String dbCache);

	/**
	 * Find a dataset by its datasetId and cache.
	 * @param datasetId the dataset Id
	 * @param dbCache a DatasetsConstants.Cache value expressed as a string
	 * @return the raw dataset data, if found.
	 */
	Optional<DBDatasetMetadata> findByDatasetIdAndDbCache(String datasetId, String dbCache);

	/**
	 * Find a specific dataset by its datasetId, cache and cursor.
	 * @param datasetId the id of the base dataset
	 * @param dbCache a DatasetsConstants.Cache value expressed as a string
	 * @param cursorId the cursor Id
	 * @return the raw dataset data, if found.
	 */
	Optional<DBDatasetMetadata> findByDatasetIdAndDbCacheAndCursorId(String datasetId, String dbCache, String cursorId);

}
