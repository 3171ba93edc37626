/*
 * Immutable pair of a database driver's display name and its ID, read and written by Jackson under
 * the property names name and id.
 */
package com.hcl.products.onetest.datasets.model.databases;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

public final class DatabaseDriver
{
  private final String name;

  private final String id;

  /**
   * The constructor takes name before id; both values are stored unchecked.
   */
  @JsonCreator
  public DatabaseDriver(@JsonProperty("name") String name, @JsonProperty("id") String id)
  {
    this.name = name;
    this.id = id;
  }

  @JsonProperty("name")
  @Schema(description = "The name of the database driver")
  public String getName()
  {
    return this.name;
  }

  @JsonProperty("id")
  @Schema(description = "The UUID of the database driver")
  public String getId()
  {
    return this.id;
  }
}
