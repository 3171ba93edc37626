package com.hcl.products.onetest.datasets.service.persistence;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring Data JPA repository for locally sourced metadata (extension to base)
 */
@Repository
@Transactional
public interface DatasetMetadataRepository extends DatasetMetadataBaseRepository<DatasetMetadata> {

}
