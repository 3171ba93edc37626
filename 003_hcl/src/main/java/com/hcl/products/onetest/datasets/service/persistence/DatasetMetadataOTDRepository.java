package com.hcl.products.onetest.datasets.service.persistence;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring Data JPA repository for metadata from OTD originated datasets (extension to base)
 */
@Repository
@Transactional
public interface DatasetMetadataOTDRepository extends DatasetMetadataBaseRepository<DatasetMetadataOTD> {

}
