/*
 * Lists the outcomes of a workbench edit, serialized as the lowercase names created, modified,
 * published and discarded.
 */
package com.hcl.products.onetest.tam.model.stream.workbench;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(description = "Represents end results of workbench edit operations")
public enum EditType {
  @JsonProperty("created")
  CREATED,
  @JsonProperty("modified")
  MODIFIED,
  @JsonProperty("published")
  PUBLISHED,
  @JsonProperty("discarded")
  DISCARDED;
}
