/*
 * Describes one changed file as a path and a ChangeType. It is read from JSON with the snake_case
 * key "change_type" through its Builder, and WBRepositoryChanges holds a list of them.
 */
package com.hcl.products.onetest.tam.model.workbench;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

@JsonDeserialize(builder = ChangedFile.Builder.class)
public class ChangedFile {

  @Schema(description = "Path of this file")
  private final String path;

  @Schema(description = "Type of change made on this file")
  private final ChangeType changeType;

  public ChangedFile(Builder builder) {
    this.path = builder.path;
    this.changeType = builder.changeType;
  }

  @JsonProperty("path")
  public String getPath() {
    return path;
  }

  @JsonProperty("change_type")
  public ChangeType getChangeType() {
    return changeType;
  }

  /**
   * There is no static builder() here, so callers write new ChangedFile.Builder(). Both fields
   * default to null, and build() checks neither.
   */
  public static class Builder {

    private String path;
    private ChangeType changeType;

    @JsonProperty("path")
    public Builder path(String path) {
      this.path = path;
      return this;
    }

    @JsonProperty("change_type")
    public Builder changeType(ChangeType changeType) {
      this.changeType = changeType;
      return this;
    }

    public ChangedFile build() {
      return new ChangedFile(this);
    }
  }
}
