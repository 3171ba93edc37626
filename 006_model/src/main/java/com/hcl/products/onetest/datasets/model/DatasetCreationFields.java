/*
 * Defines the request body for creating a dataset as one interface with three implementations that
 * Jackson chooses between. With DEDUCTION typing, Jackson picks the subtype from the property
 * names present in the JSON rather than from a type field. A body that matches none of them
 * becomes DatasetCreationFieldsTAM. Each getter here fixes the JSON name that every implementation
 * serializes under, so callers can read source, target, repository, row count and header choice
 * without knowing the concrete type.
 */
package com.hcl.products.onetest.datasets.model;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.hcl.products.onetest.datasets.model.annotations.Nullable;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

@Schema(oneOf = {
  DatasetCreationFieldsTAM.class,
  DatasetCreationFieldsDataFabrication.class
})
@JsonTypeInfo(
  use = JsonTypeInfo.Id.DEDUCTION,
  defaultImpl = DatasetCreationFieldsTAM.class
)
@JsonSubTypes({
  @JsonSubTypes.Type(DatasetCreationFieldsTAM.class),
  @JsonSubTypes.Type(DatasetCreationFieldsDataFabrication.class),
  @JsonSubTypes.Type(DatasetCreationFieldsLinkedDataset.class)
})
public interface DatasetCreationFields {

  // Written out as "source"; the alias also accepts "sourceDataset" in incoming JSON.
  @JsonGetter(value = "source")
  @JsonAlias(value = "sourceDataset")
  @Nullable
  @Schema(description = "OTD schema or TAM assetId to create the new dataset from")
  String getSource();

  @JsonGetter(value = "repositoryId")
  @Schema(description = "The repositoryId (only applicable if persisting to a repository)")
  @Nullable
  String getRepositoryId();

  @JsonGetter(value = "targetAssetPath")
  @Schema(description = "The path to the new asset to create (only applicable if persisting to a repository)")
  @Nullable
  String getTargetAssetPath();

  // The 1 to 1000000 range is checked only when bean validation runs on the object, not by any
  // constructor.
  @JsonGetter(value = "rowsToGenerate")
  @Nullable
  @Min(value = 1, message = "Must generate at least 1 row")
  @Max(value = 1_000_000, message = "Cannot generate more than 1000000 rows")
  @Schema(description = "How many rows to create")
  Integer getRowsToGenerate();

  @JsonGetter(value = "useHeadersFromSource")
  @Schema(description = "Whether to take header names from the source dataset or use default header names")
  @Nullable
  Boolean useHeadersFromSource();
}
