/*
 * Wraps a single query string sent for execution, with value equality on that string.
 */
package com.hcl.products.onetest.datasets.model.databases;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotBlank;

import java.util.Objects;

public final class DatabaseQuery
{
  private final String query;

  /**
   * Accepts null or blank text; the NotBlank mark on the getter applies only under bean
   * validation.
   */
  @JsonCreator
  public DatabaseQuery(@JsonProperty("query") String query)
  {
    this.query = query;
  }

  @JsonProperty("query")
  @NotBlank
  @Schema(description = "The query to execute")
  public String getQuery()
  {
    return query;
  }

  /**
   * Two queries are equal only when their strings match exactly, case and spacing included; two
   * null queries are also equal.
   */
  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }
    DatabaseQuery that = (DatabaseQuery) o;
    return Objects.equals(query, that.query);
  }

  @Override
  public int hashCode()
  {
    return Objects.hashCode(query);
  }
}
