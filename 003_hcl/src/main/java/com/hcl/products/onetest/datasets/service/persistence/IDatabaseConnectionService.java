package com.hcl.products.onetest.datasets.service.persistence;

import com.hcl.products.onetest.datasets.model.databases.DatabaseConnection;

import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public interface IDatabaseConnectionService {

    @Transactional(readOnly = true)
    List<DatabaseConnection> searchByProjectId(String projectId);

    @Transactional(readOnly = true)
    Optional<DatabaseConnection> findByProjectIdAndName(String projectId, String name);

    @Transactional(readOnly = true)
    Optional<DatabaseConnection> findByProjectIdAndConnectionId(String projectId, String connectionId);

    /**
     * The supplied dbConn must have an Id. This will check if the dbConn already exists. If it does exist, update the existing one, otherwise create a new one.
     */
    DatabaseConnection save(String projectId, DatabaseConnection dbConn);

    /**
     * Delete the dbConn
     */
    void delete(String projectId, DatabaseConnection dbConnection);
}
