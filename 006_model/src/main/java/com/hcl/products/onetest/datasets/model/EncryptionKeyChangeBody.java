/*
 * Request body holding the current and the replacement encryption key for a key change.
 */
package com.hcl.products.onetest.datasets.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotBlank;

public final class EncryptionKeyChangeBody {
  /**
   * NotBlank on both keys is enforced only by bean validation. The constructor accepts null or
   * blank strings unchanged, and nothing here compares the two keys.
   */
  @JsonProperty("oldKey")
  @NotBlank
  private final String oldKey;
  @JsonProperty("newKey")
  @NotBlank
  private final String newKey;

  @JsonCreator
  public EncryptionKeyChangeBody(
    @JsonProperty(value = "oldKey") final String oldKey,
    @JsonProperty(value = "newKey") final String newKey
  ) {
    this.oldKey = oldKey;
    this.newKey = newKey;
  }

  @Schema(description = "The current encryption key")
  public String getOldKey() {
    return oldKey;
  }

  @Schema(description = "The new encryption key")
  public String getNewKey() {
    return newKey;
  }
}
