/*
 * Pairs row numbers with the cell values of those rows for JSON transfer, plus an optional flag
 * about the client's version. The constructor makes both lists read-only and replaces a null list
 * with an empty one. The two-argument form leaves the flag null.
 */
package com.hcl.products.onetest.datasets.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.hcl.products.onetest.datasets.model.annotations.Nullable;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Schema(description = "A list of row numbers with a matching list of row content.")
public final class RowList {

  /**
   * NotEmpty is enforced only by bean validation; the constructor itself accepts empty or null
   * lists.
   */
  @JsonProperty(value = "rowNumbers")
  @NotEmpty
  private final List<Integer> rowNumbers;

  @JsonProperty(value = "rowContent")
  @NotEmpty
  private final List<List<String>> rowContent;

  @JsonProperty(value = "clientVersionIsCurrent")
  private final Boolean clientVersionIsCurrent;

  @JsonCreator
  public RowList(@JsonProperty(value = "rowNumbers") final List<Integer> rowNumbers, @JsonProperty(value = "rowContent") final List<List<String>> rowContent, @JsonProperty(value = "clientVersionIsCurrent") final Boolean clientVersionIsCurrent) {
    // rowNumbers is wrapped as a read-only view, not copied, so changes to the caller's list still
    // show through.
    if (rowNumbers != null) {
      this.rowNumbers = Collections.unmodifiableList(rowNumbers);
    } else {
      this.rowNumbers = Collections.unmodifiableList(new ArrayList<>());
    }
    
    if (rowContent != null) {
      // The outer list is copied and each inner row is wrapped, so neither level can be changed
      // through getRowContent. A null inner row makes unmodifiableList throw NullPointerException.
      List<List<String>> rowContentImmutable = new ArrayList<>();
      for (List<String> cellValueList : rowContent) {
        rowContentImmutable.add(Collections.unmodifiableList(cellValueList));
      }
      
      // The constructor does not compare the two lengths: rowNumbers [3, 4] with rowContent [["a",
      // "b"]] is accepted as is.
      this.rowContent = Collections.unmodifiableList(rowContentImmutable);
    } else {
      this.rowContent = Collections.unmodifiableList(new ArrayList<>());
    }
    
    this.clientVersionIsCurrent = clientVersionIsCurrent;
  }

  public RowList(final List<Integer> rowNumbers, final List<List<String>> rowContent) {
    this(rowNumbers, rowContent, null);
  }

  @Schema(description = "A list of row numbers")
  @Valid
  public List<Integer> getRowNumbers() {
    return rowNumbers;
  }

  @Schema(description = "A list of rows, where each row is represented by a nested list of cell values")
  @Valid
  public List<List<String>> getRowContent() {
    return rowContent;
  }

  @Schema(description = "")
  @Nullable
  public Boolean getClientVersionIsCurrent() {
    return clientVersionIsCurrent;
  }
}
