/*
 * Stores database connection definitions for each project through a JPA repository. Callers
 * address a connection by project id plus its connection id or name, while the repository row has
 * its own internal id. Save and delete translate the project and connection id into that internal
 * id before writing. Lookups map entities to DatabaseConnection models and return an empty
 * Optional when nothing matches. Writes run in the class-level transaction; searchByProjectId and
 * findByProjectIdAndName are read-only.
 */
package com.hcl.products.onetest.datasets.service.persistence;

import com.hcl.products.onetest.datasets.model.databases.DatabaseConnection;
import com.hcl.products.onetest.datasets.model.errors.InternalServerError;
import com.hcl.products.onetest.datasets.service.persistence.domain.DatabaseConnectionEntity;
import com.hcl.products.onetest.datasets.service.persistence.repository.DatabaseConnectionRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DatabaseConnectionServiceJPA implements IDatabaseConnectionService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseConnectionServiceJPA.class);
    private DatabaseConnectionRepository dbConnectionRepository;

    public DatabaseConnectionServiceJPA(DatabaseConnectionRepository dbConnectionRepository) {
        this.dbConnectionRepository = dbConnectionRepository;
    }

    @Override
    @Transactional(readOnly = true)
    public List<DatabaseConnection> searchByProjectId(String projectId) {
        List<DatabaseConnection> results = new ArrayList<>();
        // Yields an empty list, not null, when the project has no connections.
        for(DatabaseConnectionEntity i : dbConnectionRepository.findByProjectId(projectId)) {
            results.add(i.toModel());
        }
        return results;
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<DatabaseConnection> findByProjectIdAndName(String projectId, String name) {
        Optional<DatabaseConnectionEntity> opt = dbConnectionRepository.findByProjectIdAndName(projectId, name);
        if(opt.isPresent()) return Optional.of(opt.get().toModel());
        return Optional.empty();
    }

    @Override
    public Optional<DatabaseConnection> findByProjectIdAndConnectionId(String projectId, String connectionId) {
        Optional<DatabaseConnectionEntity> opt = dbConnectionRepository.findByProjectIdAndConnectionId(projectId, connectionId);
        if(opt.isPresent()) return Optional.of(opt.get().toModel());
        return Optional.empty();
    }

    @Override
    public DatabaseConnection save(String projectId, DatabaseConnection dbConn) {
        // The connection id is required up front because it is the key used below to find an
        // existing row; without it the update check could not run.
        if(dbConn.getId() == null) {
            throw new InternalServerError("ConnectionID was null when saving DatabaseConnection");
        }
        DatabaseConnectionEntity dce = new DatabaseConnectionEntity(projectId, dbConn);

        // Check and see if the dbconn already exists. If it does use the existing ID.
        Optional<DatabaseConnectionEntity> oldVersion = dbConnectionRepository.findByProjectIdAndConnectionId(projectId, dbConn.getId());
        if(oldVersion.isPresent()) {
            // Reusing the internal id of the row found for this project and connection id turns
            // the save into an update. Saving the same connection twice therefore keeps one row.
            dce.setId(oldVersion.get().getId());
        }

        DatabaseConnectionEntity result = dbConnectionRepository.save(dce);
        DatabaseConnection retVal = result.toModel();
        // Logs the model rebuilt from the saved entity, which is also what the caller gets back.
        LOGGER.trace("Saved DatabaseConnection : {}", retVal);
        return retVal;
    }

    @Override
    public void delete(String projectId, DatabaseConnection dbConn) {
        // Delete based on internal ID (looked up by connectionId & projectId)
        Optional<DatabaseConnectionEntity> existing = dbConnectionRepository.findByProjectIdAndConnectionId(projectId, dbConn.getId());
        // A connection that is not stored is skipped without error, and nothing is logged.
        if(existing.isPresent()) {
            dbConnectionRepository.deleteById(existing.get().getId());
            LOGGER.trace("Deleted DatabaseConnection : {}", dbConn.getId());
        }
    }
}
