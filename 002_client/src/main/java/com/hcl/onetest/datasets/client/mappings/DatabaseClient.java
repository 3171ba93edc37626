package com.hcl.onetest.datasets.client.mappings;

import com.hcl.products.onetest.datasets.model.databases.DatabaseConnection;
import com.hcl.products.onetest.datasets.model.databases.DatabaseEntity;
import com.hcl.products.onetest.datasets.model.databases.DatabaseQuery;
import com.hcl.products.onetest.datasets.model.databases.DatabaseQueryResult;

import io.swagger.v3.oas.annotations.Parameter;

import javax.validation.Valid;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "database", path = "${server.servlet.context-path:}")
@Validated
public interface DatabaseClient {

   /**
    * GET /projects/{projectId}/db/config List all databases available to the
    * specified project
    *
    * @param projectId Id of project (required)
    * @param name      (Optional) filter by connection name (optional)
    * @return List<DatabaseConnection>
    */
   @GetMapping(path = "/rest/projects/{projectId}/db/config")
   List<DatabaseConnection> getDatabaseList(
         @Parameter(description = "Id of project") @PathVariable("projectId") String projectId,
         @Parameter(description = "(Optional) filter by connection name") @Valid @RequestParam(value = "name", required = false) String name);

   /**
    * GET /projects/{projectId}/db/config/{dbId} Get information for a specific
    * database connection.
    *
    * @param projectId Id of project (required)
    * @param dbId      Id of the database connection (required)
    * @return DatabaseConnection
    */
   @GetMapping(path = "/rest/projects/{projectId}/db/config/{dbId}")
   DatabaseConnection getDatabase(
         @Parameter(description = "Id of project") @PathVariable("projectId") String projectId,
         @Parameter(description = "Id of the database connection") @PathVariable("dbId") String dbId);

   /**
    * GET /projects/{projectId}/db/config/{dbId}/entities List all entities
    * (tables) found in the specified database connection for the given
    * project
    *
    * @param projectId       Id of project (required)
    * @param dbId            Id of the database connection (required)
    * @param includeMetadata Whether to discover and show entity metadata
    *                        (entity type, constraints, row count) (optional,
    *                        default to false)
    * @param includeHeaders  Whether to discover and show column descriptors
    *                        for each entity (optional, default to false)
    * @return List<DatabaseEntity>
    */
   @GetMapping(path = "/rest/projects/{projectId}/db/config/{dbId}/entities")
   List<DatabaseEntity> getEntityList(
         @Parameter(description = "Id of project") @PathVariable("projectId") String projectId,
         @Parameter(description = "Id of the database connection") @PathVariable("dbId") String dbId,
         @Parameter(description = "Whether to discover and show entity metadata (entity type, constraints, row count)") @Valid @RequestParam(value = "includeMetadata", defaultValue = "false") Boolean includeMetadata,
         @Parameter(description = "Whether to discover and show column descriptors for each entity") @Valid @RequestParam(value = "includeHeaders", defaultValue = "false") Boolean includeHeaders);

   /**
    * GET /projects/{projectId}/db/config/{dbId}/entities/{entityId} Get a
    * specific entity (table) found in the specified database connection for
    * the given project
    *
    * @param projectId       Id of project (required)
    * @param dbId            Id of the database connection (required)
    * @param entityId        Name/ID of the database entity (required)
    * @param includeMetadata Whether to discover and show entity metadata
    *                        (entity type, constraints, row count) (optional,
    *                        default to false)
    * @param includeHeaders  Whether to discover and show column descriptors
    *                        (optional, default to true)
    * @return DatabaseEntity
    */
   @GetMapping(path = "/rest/projects/{projectId}/db/config/{dbId}/entities/{entityId}")
   DatabaseEntity getEntity(
         @Parameter(description = "Id of project") @PathVariable("projectId") String projectId,
         @Parameter(description = "Id of the database connection") @PathVariable("dbId") String dbId,
         @Parameter(description = "Name/ID of the database entity") @PathVariable("entityId") String entityId,
         @Parameter(description = "Whether to discover and show entity metadata (entity type, constraints, row count)") @Valid @RequestParam(value = "includeMetadata", defaultValue = "false") Boolean includeMetadata,
         @Parameter(description = "Whether to discover and show column descriptors") @Valid @RequestParam(value = "includeHeaders", defaultValue = "true") Boolean includeHeaders);

   /**
    * POST /projects/{projectId}/db/config/{dbId}/query Run a SQL query of the
    * specified database connection.
    *
    * @param projectId Id of project (required)
    * @param dbId      Id of the database connection (required)
    * @param limit     How many rows to return (optional, default to 10)
    * @param query     The query to execute (required)
    * @return DatabaseQueryResult
    */
   @PostMapping(path = "/rest/projects/{projectId}/db/config/{dbId}/query")
   DatabaseQueryResult queryDatabase(
         @Parameter(description = "Id of project") @PathVariable("projectId") String projectId,
         @Parameter(description = "Id of the database connection") @PathVariable("dbId") String dbId,
         @Parameter(description = "How many rows to return") @Valid @RequestParam(value = "limit", defaultValue = "10") int limit,
         @Parameter(description = "The query to execute") @Valid @RequestBody DatabaseQuery query);
}
