/*
 * Immutable description of one column, holding its name, its type and its JDBC type as plain
 * strings. Jackson builds it through the annotated constructor and writes it back through the
 * getters under the same three property names.
 */
package com.hcl.products.onetest.datasets.model.databases;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

public final class ColumnDescriptor
{
  private final String name;

  private final String type;

  private final String jdbcType;

  /**
   * Stores each value as given with no checks, so any of the three may be null.
   */
  @JsonCreator
  public ColumnDescriptor(@JsonProperty("name") String name,
                          @JsonProperty("type") String type,
                          @JsonProperty("jdbcType") String jdbcType
  )
  {
    this.name = name;
    this.type = type;
    this.jdbcType = jdbcType;
  }

  @JsonProperty("name")
  @Schema(description = "The name of the column")
  public String getName()
  {
    return this.name;
  }

  @JsonProperty("type")
  @Schema(description = "The data type of the column")
  public String getType()
  {
    return this.type;
  }

  @JsonProperty("jdbcType")
  @Schema(description = "The JDBC data type of the column")
  public String getJdbcType()
  {
    return this.jdbcType;
  }
}
