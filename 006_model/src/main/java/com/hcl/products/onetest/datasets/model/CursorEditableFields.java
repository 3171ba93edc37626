package com.hcl.products.onetest.datasets.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * CursorEditableFields
 */
public final class CursorEditableFields {
  @JsonProperty("ping")
  private final Boolean ping;

  @JsonProperty("writeChanges")
  private final Boolean writeChanges;

  @JsonCreator
  public CursorEditableFields(
      @JsonProperty("ping") Boolean ping, @JsonProperty("writeChanges") Boolean writeChanges) {
    // The Boolean values are stored as given, so absent flags stay null rather than defaulting to
    // false.
    this.ping = ping;
    this.writeChanges = writeChanges;
  }

  /**
   * Extends the life of the cursor by refreshing the &#39;lastActive&#39; timestamp
   *
   * @return ping
   */
  @Schema(description = "Extends the life of the cursor by refreshing the 'lastActive' timestamp")
  public Boolean getPing() {
    return ping;
  }

  /**
   * Whether the changes made by this Cursor should be written to the global dataset
   *
   * @return writeChanges
   */
  @Schema(
      description =
          "Whether the changes made by this Cursor should be written to the global dataset")
  public Boolean getWriteChanges() {
    return writeChanges;
  }
}
