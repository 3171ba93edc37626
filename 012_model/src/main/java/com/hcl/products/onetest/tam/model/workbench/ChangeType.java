/*
 * Names the kinds of change made to a file, as lowercase JSON values, and maps each one onto the
 * coarser AssetChange categories.
 */
package com.hcl.products.onetest.tam.model.workbench;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.hcl.products.onetest.tam.model.AssetChange;

import io.swagger.v3.oas.annotations.media.Schema;

public enum ChangeType {

  @JsonProperty("add")
  @Schema(description = "File was added")
  ADD,

  @JsonProperty("modify")
  @Schema(description = "File was modified")
  MODIFY,

  @JsonProperty("delete")
  @Schema(description = "File was deleted")
  DELETE,

  @JsonProperty("rename")
  @Schema(description = "File was renamed")
  RENAME,

  @JsonProperty("copy")
  @Schema(description = "File was copied")
  COPY;

  /**
   * Rename and copy both count as a modification, so only ADD and DELETE map to CREATION and
   * DELETION. Every constant has a case, so NONE is returned only for a constant added without
   * one.
   */
  public AssetChange asAssetChange() {
    AssetChange assetChange;
    switch (this) {
      case ADD:
        assetChange = AssetChange.CREATION;
        break;
      case MODIFY:
      case COPY:
      case RENAME:
        assetChange = AssetChange.MODIFICATION;
        break;
      case DELETE:
        assetChange = AssetChange.DELETION;
        break;
      default:
        assetChange = AssetChange.NONE;
        break;
    }
    return assetChange;
  }
}
