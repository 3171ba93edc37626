/*
 * Wraps a list of cursors under the JSON key "data" for Jackson deserialization and read access.
 */
package com.hcl.products.onetest.datasets.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import java.util.Collections;
import java.util.List;

public final class CursorList {
  @JsonProperty("data")
  @NotNull
  @Valid
  private final List<Cursor> data;

  @JsonCreator
  public CursorList(@JsonProperty("data") List<Cursor> data) {
    // Unlike the other bodies, there is no empty fallback here, so a null or missing data list
    // makes unmodifiableList throw NullPointerException.
    this.data = Collections.<Cursor>unmodifiableList(data);
  }

  /**
   * Get data
   *
   * @return data
   */
  @Schema(description = "")
  @Valid
  public List<Cursor> getData() {
    return data;
  }
}
