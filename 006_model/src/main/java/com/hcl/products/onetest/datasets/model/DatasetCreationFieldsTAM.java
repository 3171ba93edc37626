/*
 * Carries the fields for creating a dataset from a TAM source or from scratch, with row and column
 * counts and a header choice. Both constructors end in the six-argument one, which Jackson uses
 * and which fills in defaults for missing values. The interface's DEDUCTION typing falls back to
 * this class, so a body whose properties match no other subtype is built here.
 */
package com.hcl.products.onetest.datasets.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.hcl.products.onetest.datasets.model.annotations.Nullable;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

public final class DatasetCreationFieldsTAM implements DatasetCreationFields {

  private final Integer rowsToGenerate;
  private final Integer columnsToGenerate;

  private final String source;
  private final String targetAssetPath;
  private final String repositoryId;

  /**
   * This field is primitive, so useHeadersFromSource() always returns a non-null boxed value even
   * though the getter is marked nullable.
   */
  private final boolean useHeadersFromSource;

  public DatasetCreationFieldsTAM(
    @JsonProperty(value = "source") final String source,
    @JsonProperty(value="targetAssetPath") String targetAssetPath,
    @JsonProperty(value="repositoryId") String repositoryId,
    @JsonProperty(value = "useHeadersFromSource") final Boolean useHeadersFromSource
  ) {
    // Passes null for both counts, so the defaults of 1 row and 2 columns apply.
    this(null, null, source, targetAssetPath, repositoryId, useHeadersFromSource);
  }

  @JsonCreator
  public DatasetCreationFieldsTAM(
    @JsonProperty(value = "rowsToGenerate") final Integer rowsToGenerate,
    @JsonProperty(value = "columnsToGenerate") final Integer columnsToGenerate,
    @JsonProperty(value = "source") final String source,
    @JsonProperty(value="targetAssetPath") String targetAssetPath,
    @JsonProperty(value="repositoryId") String repositoryId,
    @JsonProperty(value = "useHeadersFromSource") final Boolean useHeadersFromSource
  ) {
    // A body that gives only {"source": "x"} gets 1 row, 2 columns and headers taken from the
    // source.
    this.rowsToGenerate = rowsToGenerate != null ? rowsToGenerate : 1;
    this.columnsToGenerate = columnsToGenerate != null ? columnsToGenerate : 2;
    this.source = source;
    this.targetAssetPath = targetAssetPath;
    this.repositoryId = repositoryId;
    this.useHeadersFromSource = useHeadersFromSource != null ? useHeadersFromSource : Boolean.TRUE;
  }

  /**
   * The 1 to 10000 range is checked only when bean validation runs. The constructor default of 2
   * falls inside it.
   */
  @JsonGetter(value = "columnsToGenerate")
  @Nullable
  @Min(value = 1, message = "Must start with at least 1 row")
  @Max(value = 10_000, message = "Cannot create more than 10000 rows")
  @Schema(description = "How many columns to start with")
  public Integer getColumnsToGenerate() {
    return this.columnsToGenerate;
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
  public Integer getRowsToGenerate() {
    return this.rowsToGenerate;
  }

  @Override
  @Nullable
  public Boolean useHeadersFromSource() {
    return this.useHeadersFromSource;
  }
}
