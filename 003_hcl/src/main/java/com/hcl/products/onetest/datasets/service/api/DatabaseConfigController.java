/*
 * Serves a project's database connections over REST under /rest/projects/{projectId}/db/config.
 * Listing reads saved connections from the connection service. Every other endpoint first resolves
 * the connection through the config service, passing on the caller's Authorization header, which
 * may be absent. Both entity endpoints share entities, which opens a connection pool per request,
 * walks table and view names, and builds one entity for each, adding columns and metadata only
 * when asked. SQL failures become DatabaseSQLError, data set failures become InternalServerError,
 * and an unmatched entity name becomes EntityNotFound.
 */
package com.hcl.products.onetest.datasets.service.api;

import com.hcl.products.onetest.datasets.DataSetException;
import com.hcl.products.onetest.datasets.db.DataSelector;
import com.hcl.products.onetest.datasets.db.DataSetDatabaseUtil;
import com.hcl.products.onetest.datasets.db.DatabaseSource;
import com.hcl.products.onetest.datasets.db.EntityType;
import com.hcl.products.onetest.datasets.model.databases.DatabaseConnection;
import com.hcl.products.onetest.datasets.model.databases.DatabaseEntity;
import com.hcl.products.onetest.datasets.model.databases.DatabaseQuery;
import com.hcl.products.onetest.datasets.model.databases.DatabaseQueryResult;
import com.hcl.products.onetest.datasets.model.databases.vendor.DatabaseVendor;
import com.hcl.products.onetest.datasets.model.errors.InternalServerError;
import com.hcl.products.onetest.datasets.model.errors.databases.DatabaseSQLError;
import com.hcl.products.onetest.datasets.model.errors.databases.EntityNotFound;
import com.hcl.products.onetest.datasets.service.persistence.IDatabaseConnectionService;
import com.zaxxer.hikari.HikariDataSource;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * A project's database connections: listed, read, their entities (tables and views) described, and
 * queries run on them.
 */
@Validated
@RestController
public class DatabaseConfigController {

    /**
     * Passed to DatabaseSQLError along with each SQL failure.
     */
    private static final Logger log = LoggerFactory.getLogger(DatabaseConfigController.class);

    /**
     * Stored connections, used only for listing.
     */
    @Autowired
    private IDatabaseConnectionService databaseConnectionService;

    /**
     * Resolves connections by id, picks the vendor and runs custom queries.
     */
    @Autowired
    private IDatabaseConfigService databaseConfigService;

    @Operation(operationId = "getDatabaseList", summary = "List all databases available to the project", tags = {"Databases"})
    @GetMapping(value = "/rest/projects/{projectId}/db/config", produces = { "application/json" })
    public ResponseEntity<List<DatabaseConnection>> getDatabaseList(@Parameter(description = "Id of project") @PathVariable("projectId") String projectId,
                                                                    @Parameter(description = "(Optional) filter by connection name") @Valid @RequestParam(value = "name", required = false) String name) {
        // Without a name filter, every connection of the project is listed.
        if (name == null) {
            return ResponseEntity.ok(databaseConnectionService.searchByProjectId(projectId));
        }
        // A name matches at most one connection; the Optional becomes a one-element or empty list,
        // so an unknown name answers 200 with an empty array.
        return ResponseEntity.ok(databaseConnectionService.findByProjectIdAndName(projectId, name).map(List::of).orElse(List.of()));
    }

    @Operation(operationId = "getDatabase", summary = "Get information for a specific database connection", tags = {"Databases"})
    @GetMapping(value = "/rest/projects/{projectId}/db/config/{dbId}", produces = { "application/json" })
    public ResponseEntity<DatabaseConnection> getDatabase(@Parameter(description = "Id of project") @PathVariable("projectId") String projectId,
                                                          @Parameter(description = "Id of the database connection") @PathVariable("dbId") String dbId,
                                                          @RequestHeader(value = HttpHeaders.AUTHORIZATION, required = false) String userToken) {
        // The caller's token is passed on as is, and is null when the header is missing.
        return ResponseEntity.ok(databaseConfigService.lookupDatabaseConfig(projectId, userToken, dbId, false));
    }

    @Operation(operationId = "getEntityList", summary = "List all entities (tables, views) of the database connection", tags = {"Databases"})
    @GetMapping(value = "/rest/projects/{projectId}/db/config/{dbId}/entities", produces = { "application/json" })
    public ResponseEntity<List<DatabaseEntity>> getEntityList(@Parameter(description = "Id of project") @PathVariable("projectId") String projectId,
                                                              @Parameter(description = "Id of the database connection") @PathVariable("dbId") String dbId,
                                                              @Parameter(description = "Whether to discover and show entity metadata (entity type, constraints, row count)") @Valid @RequestParam(value = "includeMetadata", defaultValue = "false") Boolean includeMetadata,
                                                              @Parameter(description = "Whether to discover and show column descriptors for each entity") @Valid @RequestParam(value = "includeHeaders", defaultValue = "false") Boolean includeHeaders,
                                                              @RequestHeader(value = HttpHeaders.AUTHORIZATION, required = false) String userToken) {
        // A null name keeps every table and view; columns are left out unless includeHeaders is
        // true, unlike getEntity, where they default to true.
        return ResponseEntity.ok(entities(projectId, dbId, null, includeMetadata, includeHeaders, userToken));
    }

    @Operation(operationId = "getEntity", summary = "Get a specific entity (table, view) of the database connection", tags = {"Databases"})
    @GetMapping(value = "/rest/projects/{projectId}/db/config/{dbId}/entities/{entityId}", produces = { "application/json" })
    public ResponseEntity<DatabaseEntity> getEntity(@Parameter(description = "Id of project") @PathVariable("projectId") String projectId,
                                                    @Parameter(description = "Id of the database connection") @PathVariable("dbId") String dbId,
                                                    @Parameter(description = "Name/ID of the database entity") @PathVariable("entityId") String entityId,
                                                    @Parameter(description = "Whether to discover and show entity metadata (entity type, constraints, row count)") @Valid @RequestParam(value = "includeMetadata", defaultValue = "false") Boolean includeMetadata,
                                                    @Parameter(description = "Whether to discover and show column descriptors") @Valid @RequestParam(value = "includeHeaders", defaultValue = "true") Boolean includeHeaders,
                                                    @RequestHeader(value = HttpHeaders.AUTHORIZATION, required = false) String userToken) {
        List<DatabaseEntity> found = entities(projectId, dbId, entityId, includeMetadata, includeHeaders, userToken);
        // Nothing matched the name in any case, so this answers through EntityNotFound instead of
        // an empty body.
        if (found.isEmpty()) {
            throw new EntityNotFound(dbId, entityId);
        }
        // Names match ignoring case, so when two entities differ only in case, the first one
        // listed is returned.
        return ResponseEntity.ok(found.get(0));
    }

    @Operation(operationId = "queryDatabase", summary = "Run a SQL query on the database connection", tags = {"Databases"})
    @PostMapping(value = "/rest/projects/{projectId}/db/config/{dbId}/query", produces = { "application/json" }, consumes = { "application/json" })
    public ResponseEntity<DatabaseQueryResult> queryDatabase(@Parameter(description = "Id of project") @PathVariable("projectId") String projectId,
                                                             @Parameter(description = "Id of the database connection") @PathVariable("dbId") String dbId,
                                                             @Parameter(description = "How many rows to return") @Valid @RequestParam(value = "limit", defaultValue = "10") int limit,
                                                             @Parameter(description = "The query to execute") @Valid @RequestBody DatabaseQuery query,
                                                             @RequestHeader(value = HttpHeaders.AUTHORIZATION, required = false) String userToken) {
        // Resolved first, through the same lookup as the other endpoints, before any SQL runs;
        // limit, default 10, goes to the query unchanged.
        DatabaseConnection dbConn = databaseConfigService.lookupDatabaseConfig(projectId, userToken, dbId, false);
        return ResponseEntity.ok(databaseConfigService.executeCustomQuery(dbConn, query, limit));
    }

    /**
     * The tables and views of the connection (only the one named, when a name is given, whatever its
     * case), with their columns and metadata when asked.
     */
    private List<DatabaseEntity> entities(String projectId, String dbId, String only, boolean includeMetadata,
                                          boolean includeHeaders, String userToken) {
        // Same lookup as getDatabase; the vendor is then chosen from the connection's driver
        // value.
        DatabaseConnection dbConn = databaseConfigService.lookupDatabaseConfig(projectId, userToken, dbId, false);
        DatabaseVendor vendor = databaseConfigService.selectDatabaseVendor(dbConn.getDriver());
        List<DatabaseEntity> entities = new ArrayList<>();
        // A pool is built for this request only, and it is closed with its connection on leaving
        // the block, the connection first, so nothing stays open between requests.
        try (HikariDataSource dataSource = DataSetDatabaseUtil.buildDataSource(dbConn, vendor);
             Connection conn = dataSource.getConnection()) {
            // Tables and views are both walked, in the order the utility returns them.
            for (String name : DataSetDatabaseUtil.getEntityNames(conn, vendor, EntityType.TABLE, EntityType.VIEW)) {
                // The filter ignores case, so entityId people matches a table named PEOPLE; a null
                // filter skips nothing.
                if (only != null && !only.equalsIgnoreCase(name)) {
                    continue;
                }
                // The selector names only the entity; every other selector argument is null.
                DatabaseSource source = new DatabaseSource(vendor, dbConn, new DataSelector(null, name, null, null));
                // includeMetadata drives the type, constraints and row count together, and
                // includeHeaders drives the columns; anything not asked for stays null and costs
                // no query.
                entities.add(new DatabaseEntity(name,
                        includeMetadata ? DataSetDatabaseUtil.getEntityType(conn, source) : null,
                        includeHeaders ? DataSetDatabaseUtil.getHeaders(conn, source) : null,
                        includeMetadata ? DataSetDatabaseUtil.getConstraints(conn, source) : null,
                        includeMetadata ? DataSetDatabaseUtil.getTotalRows(conn, source) : null));
            }
        } catch (SQLException e) {
            // Any SQLException, from building the pool, connecting, listing or a metadata call, is
            // turned into DatabaseSQLError naming the connection id, with the logger passed along.
            throw new DatabaseSQLError(dbId, e, log);
        } catch (DataSetException e) {
            // Data set failures keep only their data set message.
            throw new InternalServerError(e.getDataSetMessage());
        }
        // Empty when the connection has no tables or views, or when none match the name.
        return entities;
    }
}
