/*
 * Carries a list of column names and a key for a column encryption request; Jackson builds it
 * through the annotated constructor, and the getters only read the stored values.
 */
package com.hcl.products.onetest.datasets.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ColumnEncryptionBody {
  @JsonProperty("columnNames")
  @NotEmpty
  private final List<String> columnNames;

  @JsonProperty("key")
  @NotNull
  private final String key;

  @JsonCreator
  public ColumnEncryptionBody(
      @JsonProperty("columnNames") List<String> columnNames, @JsonProperty("key") String key) {
    if (columnNames != null) {
      // Wraps rather than copies, so later changes to the caller's list stay visible through
      // getColumnNames().
      this.columnNames = Collections.<String>unmodifiableList(columnNames);
    }
    else {
      // A missing list becomes empty, which the @NotEmpty validation would then flag.
      this.columnNames = Collections.<String>unmodifiableList(new ArrayList<String>());
    }
    this.key = key;
  }

  /**
   * A list of column names
   *
   * @return columnNames
   */
  @Schema(description = "A list of column names")
  @Valid
  public List<String> getColumnNames() {
    return columnNames;
  }

  /**
   * Get key
   *
   * @return key
   */
  @Schema(description = "")
  public String getKey() {
    return key;
  }
}
