/*
 * Describes one find or find-and-replace request on a dataset: the search text, an optional
 * replacement, where to start, and four match options. Jackson builds the object through the
 * single constructor, which turns every missing optional value into its default. As a result, only
 * getFind and getReplace can return null.
 */
package com.hcl.products.onetest.datasets.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.hcl.products.onetest.datasets.model.annotations.Nullable;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

public final class FindReplaceFields {
  /**
   * NotNull on find is checked only by bean validation; a body without it still constructs, with
   * find null.
   */
  @JsonProperty("find")
  @NotNull
  private final String find;

  /**
   * Stays null when absent, because no default is applied to it.
   */
  @JsonProperty("replace")
  @Nullable
  private final String replace;

  /**
   * Min(1) means rows count from 1. The constructor replaces null with 1 but stores 0 or negative
   * values unchanged, leaving bean validation to reject them.
   */
  @JsonProperty("startRow")
  @NotNull
  @Min(1)
  private final Integer startRow;

  @JsonProperty("startColumn")
  @NotNull
  @Min(1)
  private final Integer startColumn;

  /**
   * The NotNull rules on the four flags are always met after construction, because each null flag
   * becomes false.
   */
  @JsonProperty("replaceAll")
  @NotNull
  private final Boolean replaceAll;

  @JsonProperty("caseSensitive")
  @NotNull
  private final Boolean caseSensitive;

  @JsonProperty("matchWholeWord")
  @NotNull
  private final Boolean matchWholeWord;

  @JsonProperty("useRegex")
  @NotNull
  private final Boolean useRegex;

  @JsonCreator
  public FindReplaceFields(
    @JsonProperty(value = "find") final String find,
    @JsonProperty(value = "replace") final String replace,
    @JsonProperty(value = "startRow") final Integer startRow,
    @JsonProperty(value = "startColumn") final Integer startColumn,
    @JsonProperty(value = "replaceAll") final Boolean replaceAll,
    @JsonProperty(value = "caseSensitive") final Boolean caseSensitive,
    @JsonProperty(value = "matchWholeWord") final Boolean matchWholeWord,
    @JsonProperty(value = "useRegex") final Boolean useRegex
  ) {
    this.find = find;
    this.replace = replace;
    // For example, a body of just {"find": "x"} yields startRow 1, startColumn 1 and all four
    // flags false.
    this.startRow = startRow != null ? startRow : 1; // Defaults to 1
    this.startColumn = startColumn != null ? startColumn : 1; // Defaults to 1
    this.replaceAll = replaceAll != null ? replaceAll : false; // Defaults to false
    this.caseSensitive = caseSensitive != null ? caseSensitive : false; // Defaults to false
    this.matchWholeWord = matchWholeWord != null ? matchWholeWord : false; // Defaults to false
    this.useRegex = useRegex != null ? useRegex : false; // Defaults to false
  }

  @Schema(description = "Search for results matching this string/regex")
  public String getFind() {return this.find;}

  @Schema(description = "If specified, matching result(s) will be replaced with this string")
  public String getReplace() {return this.replace;}

  @Schema(description = "The row to start the search on (default is 1)")
  public Integer getStartRow() {return this.startRow;}

  @Schema(description = "The column to start the search on (default is 1)")
  public Integer getStartColumn() {return this.startColumn;}

  @Schema(description = "If true, all matching results in the dataset will be replaced (default is false)")
  public Boolean getReplaceAll() {return this.replaceAll;}

  @Schema(description = "If true, search will be case sensitive (default is false)")
  public Boolean getCaseSensitive() {return this.caseSensitive;}

  @Schema(description = "If true, search will only match whole words (default is false)")
  public Boolean getMatchWholeWord() {return this.matchWholeWord;}

  @Schema(description = "If true, search string will be treated as a regex (default is false)")
  public Boolean getUseRegex() {return this.useRegex;}
}
