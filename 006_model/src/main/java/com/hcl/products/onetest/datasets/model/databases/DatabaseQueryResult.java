/*
 * Immutable result of running a query: the column descriptors, the returned rows with each row
 * held as one string, and the source table when one was recognised.
 */
package com.hcl.products.onetest.datasets.model.databases;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.hcl.products.onetest.datasets.model.annotations.Nullable;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import java.util.Collections;
import java.util.List;

public final class DatabaseQueryResult
{
  private final List<ColumnDescriptor> columns;

  private final List<String> rows;

  private final String sourceTable;

  /**
   * Columns and rows must both be non-null, because Collections.unmodifiableList throws
   * NullPointerException on null; sourceTable may be null.
   */
  @JsonCreator
  public DatabaseQueryResult(@JsonProperty("columns") List<ColumnDescriptor> columns,
                             @JsonProperty("rows") List<String> rows,
                             @JsonProperty("sourceTable") String sourceTable
  )
  {
    this.columns = Collections.unmodifiableList(columns);
    this.rows = Collections.unmodifiableList(rows);
    this.sourceTable = sourceTable;
  }

  @JsonProperty("columns")
  @Schema(description = "A list of the column names and their types")
  @NotNull
  @Valid
  public List<ColumnDescriptor> getColumns()
  {
    // Each call returns a fresh unmodifiable wrapper around the stored view, so callers can read
    // the list but not change it.
    return Collections.unmodifiableList(columns);
  }

  @JsonProperty("rows")
  @Schema(description = "The rows of data returned by the query")
  @NotNull
  @Valid
  public List<String> getRows()
  {
    // Wrapped the same way as getColumns.
    return Collections.unmodifiableList(rows);
  }

  @JsonProperty("sourceTable")
  @Schema(description = "The source table, if the query follows the 'SELECT x FROM y' format. Otherwise null.")
  @Nullable
  public String getSourceTable()
  {
    return sourceTable;
  }
}
