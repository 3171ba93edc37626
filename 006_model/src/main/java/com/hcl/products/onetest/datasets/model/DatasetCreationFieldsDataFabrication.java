/*
 * Carries the fields for creating a dataset by data fabrication: a source, a row count, an
 * optional seed, the header choice and an optional repository target. Jackson uses the
 * seven-argument constructor, and the five-argument one serves callers with no repository target.
 * The header choice arrives under either of two JSON names and is merged into one stored value,
 * which both header getters return.
 */
package com.hcl.products.onetest.datasets.model;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.hcl.products.onetest.datasets.model.annotations.Nullable;
import com.hcl.products.onetest.datasets.model.errors.FieldNotProvided;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

public final class DatasetCreationFieldsDataFabrication implements DatasetCreationFields {

  /**
   * The range and non-null rules hold only after bean validation; the constructor stores whatever
   * it receives, including null.
   */
  @NotNull
  @Min(value = 1, message = "Must generate at least 1 row")
  @Max(value = 1_000_000, message = "Cannot generate more than 1000000 rows")
  private final Integer rowsToGenerate;

  /**
   * Left null when absent; nothing in this class supplies a default seed.
   */
  private final Long seed;

  private final String source;
  private final String targetAssetPath;
  private final String repositoryId;

  private final Boolean useHeadersFromSource;

  public DatasetCreationFieldsDataFabrication(
    @JsonProperty(value = "source") @JsonAlias(value = "sourceDataset") final String source,
    @JsonProperty(value = "rowsToGenerate") final Integer rowsToGenerate,
    @JsonProperty(value = "seed") final Long seed,
    @JsonProperty(value = "fabricateHeaders") final Boolean fabricateHeaders,
    @JsonProperty(value = "useHeadersFromSource") final Boolean useHeadersFromSource
  ) {
    // Passes null for targetAssetPath and repositoryId, so the getters for both return null.
    this(source, null, null, rowsToGenerate, seed, fabricateHeaders, useHeadersFromSource);
  }

  @JsonCreator
  public DatasetCreationFieldsDataFabrication(
    @JsonProperty(value = "source") @JsonAlias(value = "sourceDataset") final String source,
    @JsonProperty(value = "targetAssetPath") final String targetAssetPath,
    @JsonProperty(value = "repositoryId") final String repositoryId,
    @JsonProperty(value = "rowsToGenerate") final Integer rowsToGenerate,
    @JsonProperty(value = "seed") final Long seed,
    @JsonProperty(value = "fabricateHeaders") final Boolean fabricateHeaders,
    @JsonProperty(value = "useHeadersFromSource") final Boolean useHeadersFromSource
  ) {
    this.source = source;
    this.targetAssetPath = targetAssetPath;
    this.repositoryId = repositoryId;
    this.rowsToGenerate = rowsToGenerate;
    this.seed = seed;

    // At least one header flag is required. A body with neither fails at construction with
    // FieldNotProvided naming useHeadersFromSource.
    if (useHeadersFromSource == null && fabricateHeaders == null) {
      throw new FieldNotProvided("useHeadersFromSource");
    }

    // useHeadersFromSource wins when both flags are set: {"useHeadersFromSource": true,
    // "fabricateHeaders": false} stores true, while {"fabricateHeaders": false} alone stores
    // false.
    this.useHeadersFromSource = useHeadersFromSource != null ? useHeadersFromSource : fabricateHeaders;
  }

  @JsonGetter(value = "seed")
  @Nullable
  @Schema(description = "Data fabrication - seed value for data generation")
  public Long getSeed() {
    return this.seed;
  }

  @JsonGetter(value = "fabricateHeaders")
  @Nullable
  @Schema(description = "Data fabrication - whether to use the schema's headers as column names")
  public Boolean getFabricateHeaders() {
    // Returns the merged header flag, so serialized output carries the same value under both
    // fabricateHeaders and useHeadersFromSource.
    return this.useHeadersFromSource;
  }

  @Override
  public String getSource() {
    return this.source;
  }

  @Override
  public String getRepositoryId() {
    return this.repositoryId;
  }


  @Override
  public String getTargetAssetPath() {
    return targetAssetPath;
  }

  @Override
  @NotNull
  @Min(value = 1, message = "Must generate at least 1 row")
  @Max(value = 1_000_000, message = "Cannot generate more than 1000000 rows")
  @Schema(description = "Data fabrication - how many rows to generate")
  public Integer getRowsToGenerate() {
    return this.rowsToGenerate;
  }

  @Override
  @Nullable
  public Boolean useHeadersFromSource() {
    return useHeadersFromSource;
  }

}
