/*
 * Holds a LinkedDataset together with a database connection ID and a source table name, as a
 * Jackson-mapped value whose fields are fixed at construction.
 */
package com.hcl.products.onetest.datasets.model.databases;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.hcl.products.onetest.datasets.model.annotations.Nullable;
import com.hcl.products.onetest.datasets.model.databases.yaml.LinkedDataset;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Not declared final, unlike the other model classes here, so it can be subclassed.
 */
public class LinkedDatasetMetadata
{
  private final LinkedDataset linkedDataset;

  private final String dbConnectionId;

  private final String sourceTable;

  /**
   * The parameter order (connection ID, linked dataset, source table) differs from the field
   * order. Only the connection ID carries a Nullable mark, and nothing here checks any argument.
   */
  @JsonCreator
  public LinkedDatasetMetadata(@Nullable @JsonProperty("dbConnectionId") String dbConnectionId,
                               @JsonProperty("linkedDataset") LinkedDataset linkedDataset,
                               @JsonProperty("sourceTable") String sourceTable)
  {
    this.dbConnectionId = dbConnectionId;
    this.linkedDataset = linkedDataset;
    this.sourceTable = sourceTable;
  }

  @JsonProperty("dbConnectionId")
  @Nullable
  @Schema(description = "The database connection UUID")
  public String getDbConnectionId()
  {
    return this.dbConnectionId;
  }

  @JsonProperty("linkedDataset")
  public LinkedDataset getLinkedDataset()
  {
    return this.linkedDataset;
  }

  @JsonProperty("sourceTable")
  @Schema(description = "The source table if it can be parsed from the statement, otherwise null")
  @Nullable
  public String getSourceTable()
  {
    return this.sourceTable;
  }
}
