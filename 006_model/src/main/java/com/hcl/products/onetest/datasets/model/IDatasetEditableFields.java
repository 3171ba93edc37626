/*
 * Declares the editable dataset settings shared by implementations, fixing each setting's JSON
 * name and schema description in one place. Every getter is marked nullable, so an implementation
 * may return null for any setting a request leaves out.
 */
package com.hcl.products.onetest.datasets.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.hcl.products.onetest.datasets.model.annotations.Nullable;

import io.swagger.v3.oas.annotations.media.Schema;

public interface IDatasetEditableFields {

  @Schema(description = "Type/format of dataset, typically corresponds with the file extension")
  @JsonProperty(value = "datasetType")
  @Nullable
  String getDatasetType();

  /**
   * namesRow and contentStartsOn are independent values; nothing here requires content to start
   * after the names row.
   */
  @Schema(description = "The row containing column names")
  @JsonProperty(value = "namesRow")
  @Nullable
  Integer getNamesRow();

  @Schema(description = "The first row of content")
  @JsonProperty(value = "contentStartsOn")
  @Nullable
  Integer getContentStartsOn();

  @Schema(description = "Treat empty string values as null")
  @JsonProperty(value = "treatEmptyAsNull")
  @Nullable
  Boolean getTreatEmptyAsNull();

  @Schema(description = "Treat any values equalling this string as null")
  @JsonProperty(value = "treatTextAsNull")
  @Nullable
  String getTreatTextAsNull();

  @Schema(description = "Treat any values equalling this string as an empty string")
  @JsonProperty(value = "treatTextAsEmpty")
  @Nullable
  String getTreatTextAsEmpty();

  @Schema(description = "The dataset's global (shared) persistent cursor")
  @JsonProperty(value = "currentRow")
  @Nullable
  Integer getCurrentRow();

  @Schema(description = "Classification ID for encryption")
  @JsonProperty(value = "classificationId")
  @Nullable
  String getClassificationId();
}
