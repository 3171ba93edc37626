/*
 * Binds the shared metadata repository methods to DatasetMetadata, adding none of its own.
 */
package com.hcl.products.onetest.datasets.service.persistence.repository;

import com.hcl.products.onetest.datasets.service.persistence.domain.DatasetMetadata;

import org.springframework.transaction.annotation.Transactional;

/**
 * Runs each call through this interface inside a transaction.
 */
@Transactional
public interface DatasetMetadataRepository extends DatasetMetadataBaseRepository<DatasetMetadata> {

}
