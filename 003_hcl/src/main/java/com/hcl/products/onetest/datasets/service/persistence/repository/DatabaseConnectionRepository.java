/*
 * Stores and looks up database connection entities through Spring Data JPA, with every query
 * scoped to one project and derived from the method name.
 */
package com.hcl.products.onetest.datasets.service.persistence.repository;

import com.hcl.products.onetest.datasets.service.persistence.domain.DatabaseConnectionEntity;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface DatabaseConnectionRepository extends JpaRepository<DatabaseConnectionEntity, Long> {
    /**
     * Returns an empty list, not null, when the project has no connections.
     */
    List<DatabaseConnectionEntity> findByProjectId(String projectId);

    /**
     * The Optional is empty when the project has no connection with this name; several matches
     * make Spring Data throw.
     */
    Optional<DatabaseConnectionEntity> findByProjectIdAndName(String projectId, String name);

    Optional<DatabaseConnectionEntity> findByProjectIdAndConnectionId(String projectId, String connectionId);
}
