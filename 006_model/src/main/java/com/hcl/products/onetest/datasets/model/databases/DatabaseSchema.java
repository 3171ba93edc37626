/*
 * Immutable description of one database schema: its name and, optionally, the entities it
 * contains, held as an unmodifiable view.
 */
package com.hcl.products.onetest.datasets.model.databases;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.hcl.products.onetest.datasets.model.annotations.Nullable;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.Valid;

import java.util.Collections;
import java.util.List;

public final class DatabaseSchema
{
  private final String name;

  private final List<DatabaseEntity> entities;

  @JsonCreator
  public DatabaseSchema(@JsonProperty("name") String name,
                        @Nullable @JsonProperty("entities") List<DatabaseEntity> entities)
  {
    this.name = name;
    // Null is kept as null rather than replaced by an empty list, so null and an empty list stay
    // distinct and callers must check for null.
    this.entities = entities != null ? Collections.unmodifiableList(entities) : null;
  }

  @JsonProperty("name")
  @Schema(description = "The name of the database schema")
  public String getName()
  {
    return this.name;
  }

  @JsonProperty("entities")
  @Schema(description = "A list of the entities in this database schema")
  @Nullable
  @Valid
  public List<DatabaseEntity> getEntities()
  {
    // Returns another read-only wrapper, not a copy.
    return entities != null ? Collections.unmodifiableList(entities) : null;
  }
}
