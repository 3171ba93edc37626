/*
 * Holds a table name and a list of column names chosen for building a query.
 */
package com.hcl.products.onetest.datasets.model.databases;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotBlank;

import java.util.Collections;
import java.util.List;

public final class QueryConstructParams
{
  private final String tableName;

  private final List<String> columnNames;

  @JsonCreator
  public QueryConstructParams(@JsonProperty("tableName") String tableName,
                              @JsonProperty("columnNames") List<String> columnNames)
  {
    this.tableName = tableName;
    // columnNames must not be null, since unmodifiableList throws NullPointerException on null;
    // the stored view still reflects later changes to the caller's list.
    this.columnNames = Collections.unmodifiableList(columnNames);
  }

  @JsonProperty("tableName")
  @NotBlank
  @Schema(description = "The selected table name")
  public String getTableName()
  {
    return tableName;
  }

  @JsonProperty("columnNames")
  @Schema(description = "The selected column names")
  public List<String> getColumnNames()
  {
    // Returns a new read-only wrapper on each call.
    return Collections.unmodifiableList(columnNames);
  }
}
