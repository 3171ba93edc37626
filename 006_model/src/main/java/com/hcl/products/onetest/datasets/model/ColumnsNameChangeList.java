/*
 * Carries a column rename request as two lists, the old column names and the new ones, and Jackson
 * builds it through the annotated constructor. Both lists are stored as read-only views, and null
 * inputs become empty lists, so neither getter returns null.
 */
package com.hcl.products.onetest.datasets.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ColumnsNameChangeList {
  @JsonProperty("oldColumnNames")
  @NotEmpty
  private final List<String> oldColumnNames;

  @JsonProperty("newColumnNames")
  @NotEmpty
  private final List<String> newColumnNames;

  @JsonCreator
  public ColumnsNameChangeList(
      @JsonProperty("oldColumnNames") List<String> oldColumnNames,
      @JsonProperty("newColumnNames") List<String> newColumnNames) {
    if (oldColumnNames != null) {
      // Wrapped rather than copied, so later changes to the caller's list show through.
      this.oldColumnNames = Collections.<String>unmodifiableList(oldColumnNames);
    }
    else {
      // Empty fallback; the @NotEmpty annotation, not this constructor, is what covers a missing
      // list.
      this.oldColumnNames = Collections.<String>unmodifiableList(new ArrayList<String>());
    }
    if (newColumnNames != null) {
      // Same handling as the old names: the list is wrapped and a null becomes empty.
      this.newColumnNames = Collections.<String>unmodifiableList(newColumnNames);
    }
    else {
      this.newColumnNames = Collections.<String>unmodifiableList(new ArrayList<String>());
    }
  }

  /**
   * A list of the column names to change
   *
   * @return oldColumnNames
   */
  @Schema(description = "A list of the column names to change")
  @Valid
  public List<String> getOldColumnNames() {
    return oldColumnNames;
  }

  /**
   * A list of new column names
   *
   * @return newColumnNames
   */
  @Schema(description = "A list of new column names")
  @Valid
  public List<String> getNewColumnNames() {
    return newColumnNames;
  }
}
