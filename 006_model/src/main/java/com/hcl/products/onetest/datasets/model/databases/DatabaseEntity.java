/*
 * Immutable description of one table, view or other entity in a schema, with optional column,
 * constraint and row-count details. The column and constraint lists are held as unmodifiable views
 * and exposed the same way. getConstraintsOfType filters the constraints by their detail type for
 * callers that need only one kind.
 */
package com.hcl.products.onetest.datasets.model.databases;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.hcl.products.onetest.datasets.model.annotations.Nullable;
import com.hcl.products.onetest.datasets.model.databases.constraints.ConstraintDescriptor;
import com.hcl.products.onetest.datasets.model.databases.constraints.ConstraintTypes;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.Valid;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public final class DatabaseEntity
{
  private final String name;

  private final DatabaseEntityType type;

  private final List<ColumnDescriptor> columns;

  private final List<ConstraintDescriptor> constraints;

  private final Long rowCount;

  @JsonCreator
  public DatabaseEntity(@JsonProperty("name") String name, @JsonProperty("type") DatabaseEntityType type,
                        @Nullable @JsonProperty("columns") List<ColumnDescriptor> columns,
                        @Nullable @JsonProperty("constraints") List<ConstraintDescriptor> constraints,
                        @Nullable @JsonProperty("rowCount") Long rowCount)
  {
    this.name = name;
    this.type = type;
    // A null list stays null rather than becoming empty, so callers of the getters must still
    // handle null; the view also reflects later changes to the caller's original list.
    this.columns = columns != null ? Collections.unmodifiableList(columns) : null;
    this.constraints = constraints != null ? Collections.unmodifiableList(constraints) : null;
    this.rowCount = rowCount;
  }

  @JsonProperty("name")
  @Schema(description = "The name of the database entity")
  public String getName()
  {
    return this.name;
  }

  @JsonProperty("type")
  @Schema(description = "The type of the database entity (eg. table or view)")
  @Valid
  public DatabaseEntityType getType()
  {
    return this.type;
  }

  @JsonProperty("columns")
  @Schema(description = "A list of the entity's column names and their types")
  @Nullable
  @Valid
  public List<ColumnDescriptor> getColumns()
  {
    // Wraps the stored view again; the result cannot be modified, but it is not a copy.
    return columns != null ? Collections.unmodifiableList(columns) : null;
  }

  @JsonProperty("constraints")
  @Schema(description = "A list of the entity's constraints and their types")
  @Nullable
  @Valid
  public List<ConstraintDescriptor> getConstraints()
  {
    return constraints != null ? Collections.unmodifiableList(constraints) : null;
  }

  /**
   * Returns a new list of the constraints whose details report the given type, compared by
   * reference. With no constraint list at all, it returns an empty list instead of null.
   */
  public List<ConstraintDescriptor> getConstraintsOfType(ConstraintTypes.ConstraintTypeEnum type)
  {
    if (constraints == null)
    {
      return Collections.emptyList();
    }

    return constraints.stream()
      .filter(constraint -> type == constraint.getDetails().getType())
      .collect(Collectors.toList());
  }

  @JsonProperty("rowCount")
  @Schema(description = "How many rows the entity contains")
  @Nullable
  public Long getRowCount()
  {
    return rowCount;
  }
}
