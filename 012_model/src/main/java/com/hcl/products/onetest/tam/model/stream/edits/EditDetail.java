/*
 * Holds three counts of edits to an asset: creations, modifications and deletions. It is the value
 * type of the per-asset-type summary map in EditsUpdateData.
 */
package com.hcl.products.onetest.tam.model.stream.edits;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(description = "Represents total count of edits for creation/modification/deletion changes.")
public class EditDetail {

  /**
   * The JSON key is "created", while the field and its accessors use "creation". All three counts
   * are plain ints, so any count never set stays at zero.
   */
  @JsonProperty("created")
  @Schema(description = "Count of edits for creation of an asset")
  private int creation;

  @JsonProperty("modification")
  @Schema(description = "Count of edits for modification of an asset")
  private int modification;

  @JsonProperty("deletion")
  @Schema(description = "Count of edits for deletion of an asset")
  private int deletion;

  public int getCreation() {
    return creation;
  }

  public void setCreation(int creation) {
    this.creation = creation;
  }

  public int getModification() {
    return modification;
  }

  public void setModification(int modification) {
    this.modification = modification;
  }

  public int getDeletion() {
    return deletion;
  }

  public void setDeletion(int deletion) {
    this.deletion = deletion;
  }
}
