/*
 * Carries columns identified both by name and by number, plus a list of cell value lists, and
 * Jackson builds it through the annotated constructor. Each list is stored read-only, and null
 * inputs are turned into empty lists, so none of the three getters returns null.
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

public final class ColumnsList {
  @JsonProperty("columnNames")
  @NotEmpty
  private final List<String> columnNames;

  @JsonProperty("columnNumbers")
  @NotEmpty
  private final List<Integer> columnNumbers;

  @JsonProperty("valueLists")
  private final List<List<String>> valueLists;

  @JsonCreator
  public ColumnsList(
      @JsonProperty("columnNames") List<String> columnNames,
      @JsonProperty("columnNumbers") List<Integer> columnNumbers,
      @JsonProperty("valueLists") List<List<String>> valueLists) {
    if (columnNames != null) {
      // This is a read-only view of the caller's list, not a copy.
      this.columnNames = Collections.<String>unmodifiableList(columnNames);
    }
    else {
      // The empty fallback keeps the getter non-null; @NotEmpty validation is what would flag it.
      this.columnNames = Collections.<String>unmodifiableList(new ArrayList<String>());
    }
    if (columnNumbers != null) {
      this.columnNumbers = Collections.<Integer>unmodifiableList(columnNumbers);
    }
    else {
      this.columnNumbers = Collections.<Integer>unmodifiableList(new ArrayList<Integer>());
    }
    if (valueLists != null) {
      // Each inner list is wrapped too, so no value list can be modified through this object. The
      // outer list is a new copy, while a null inner list makes unmodifiableList throw
      // NullPointerException.
      List<List<String>> valueListsImmutable = new ArrayList<>();
      for (List<String> cellValueList : valueLists) {
        valueListsImmutable.add(Collections.unmodifiableList(cellValueList));
      }
      this.valueLists = Collections.unmodifiableList(valueListsImmutable);
    }
    else {
      // valueLists has no @NotEmpty, so an absent value is accepted as an empty list.
      this.valueLists = Collections.unmodifiableList(new ArrayList<List<String>>());
    }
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
   * A list of column numbers
   *
   * @return columnNumbers
   */
  @Schema(description = "A list of column numbers")
  @Valid
  public List<Integer> getColumnNumbers() {
    return columnNumbers;
  }

  /**
   * A list of cell value lists
   *
   * @return valueLists
   */
  @Schema(description = "A list of cell value lists")
  @Valid
  public List<List<String>> getValueLists() {
    return valueLists;
  }
}
