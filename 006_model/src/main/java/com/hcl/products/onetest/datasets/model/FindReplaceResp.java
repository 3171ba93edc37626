/*
 * Reports the row and column where a find matched.
 */
package com.hcl.products.onetest.datasets.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotNull;

public final class FindReplaceResp {
  /**
   * Both fields are primitive ints, so NotNull on the getters always holds. Under Jackson's
   * default settings, a JSON body missing row or column yields 0 for that value.
   */
  @JsonProperty("row")
  private final int row;

  @JsonProperty("column")
  private final int column;

  @JsonCreator
  public FindReplaceResp(
    @JsonProperty(value = "row") final int row,
    @JsonProperty(value = "column") final int column
  ) {
    this.row = row;
    this.column = column;
  }

  @JsonProperty("row")
  @NotNull
  @Schema(description = "Row number of result")
  public int getRow() {return this.row;}

  @JsonProperty("column")
  @NotNull
  @Schema(description = "Column number of result")
  public int getColumn() {return this.column;}
}
