/*
 * Spring Data JPA derives the lookups from the method names and runs them against core dataset
 * entities keyed by a Long id.
 */
package com.hcl.products.onetest.datasets.service.persistence.repository;

import com.hcl.products.onetest.datasets.service.persistence.domain.CoreDatasetEntity;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CoreDatasetRepository extends JpaRepository<CoreDatasetEntity, Long> {
    List<CoreDatasetEntity> findByProjectId(String projectId);

    /**
     * The Optional is empty when no row has this project and canonical path; Spring Data throws if
     * several rows match.
     */
    Optional<CoreDatasetEntity> findByProjectIdAndCanonicalPath(String projectId, String canonicalPath);
}
