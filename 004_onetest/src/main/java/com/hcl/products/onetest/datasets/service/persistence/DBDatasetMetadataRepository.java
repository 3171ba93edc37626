/*
 * Spring Data repository for DBDatasetMetadata rows keyed by Long id, with derived lookups by
 * project and cache, by dataset and cache, plus the custom column-name query.
 */
package com.hcl.products.onetest.datasets.service.persistence;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface DBDatasetMetadataRepository extends JpaRepository<DBDatasetMetadata, Long>, DBDatasetMetadataRepositoryCustom {
	List<DBDatasetMetadata> findByProjectIdAndDbCache(String projectId, String dbCache);
	
	/**
	 * Spring Data throws if more than one row matches, rather than picking one.
	 */
	Optional<DBDatasetMetadata> findByDatasetIdAndDbCache(String datasetId, String dbCache);
}
