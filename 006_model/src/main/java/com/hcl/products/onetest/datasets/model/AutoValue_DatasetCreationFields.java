/*
 * Holds the settings for creating a dataset as an immutable value, with JSON and schema
 * annotations on each getter. Instances come only from the nested Builder, whose build() runs the
 * private constructor after checking that sourceDataset and rowsToGenerate were set. The other
 * nine fields may stay null. equals and hashCode cover all eleven fields, so two values with the
 * same settings are interchangeable. toBuilder seeds a new Builder from an existing value, so a
 * caller can change some fields and build a fresh instance while the original stays unchanged.
 */
package com.hcl.products.onetest.datasets.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

final class AutoValue_DatasetCreationFields extends DatasetCreationFields {

  private final String datasetType;

  private final Integer namesRow;

  private final Integer contentStartsOn;

  private final Boolean treatEmptyAsNull;

  private final String treatTextAsNull;

  private final String treatTextAsEmpty;

  private final Integer currentRow;

  private final String classificationId;

  private final String sourceDataset;

  /**
   * Bean Validation limits this to 1 through 1,000,000 inclusive, but neither the constructor nor
   * the builder checks the range. A value of 0 or 2,000,000 is only rejected if a validator is run
   * against the object.
   */
  @NotNull
  @Min(1L)
  @Max(1000000L)
  private final Long rowsToGenerate;

  private final Long seed;

  /**
   * Performs no null checks of its own and relies on build() having rejected a missing
   * sourceDataset or rowsToGenerate. equals and hashCode dereference those two fields without null
   * guards.
   */
  private AutoValue_DatasetCreationFields(
      @Nullable String datasetType,
      @Nullable Integer namesRow,
      @Nullable Integer contentStartsOn,
      @Nullable Boolean treatEmptyAsNull,
      @Nullable String treatTextAsNull,
      @Nullable String treatTextAsEmpty,
      @Nullable Integer currentRow,
      @Nullable String classificationId,
      String sourceDataset,
      @NotNull @Min(1L) @Max(1000000L) Long rowsToGenerate,
      @Nullable Long seed) {
    this.datasetType = datasetType;
    this.namesRow = namesRow;
    this.contentStartsOn = contentStartsOn;
    this.treatEmptyAsNull = treatEmptyAsNull;
    this.treatTextAsNull = treatTextAsNull;
    this.treatTextAsEmpty = treatTextAsEmpty;
    this.currentRow = currentRow;
    this.classificationId = classificationId;
    this.sourceDataset = sourceDataset;
    this.rowsToGenerate = rowsToGenerate;
    this.seed = seed;
  }

  @Schema(description = "Type/format of dataset, typically corresponds with the file extension")
  @JsonGetter("datasetType")
  @Override public @Nullable String getDatasetType() {
    return datasetType;
  }

  @Schema(description = "The row containing column names")
  @JsonGetter("namesRow")
  @Override public @Nullable Integer getNamesRow() {
    return namesRow;
  }

  @Schema(description = "The first row of content")
  @JsonGetter("contentStartsOn")
  @Override public @Nullable Integer getContentStartsOn() {
    return contentStartsOn;
  }

  @Schema(description = "Treat empty string values as null")
  @JsonGetter("treatEmptyAsNull")
  @Override public @Nullable Boolean getTreatEmptyAsNull() {
    return treatEmptyAsNull;
  }

  @Schema(description = "Treat any values equalling this string as null")
  @JsonGetter("treatTextAsNull")
  @Override public @Nullable String getTreatTextAsNull() {
    return treatTextAsNull;
  }

  @Schema(description = "Treat any values equalling this string as an empty string")
  @JsonGetter("treatTextAsEmpty")
  @Override public @Nullable String getTreatTextAsEmpty() {
    return treatTextAsEmpty;
  }

  @Schema(description = "The dataset's global (shared) persistent cursor")
  @JsonGetter("currentRow")
  @Override public @Nullable Integer getCurrentRow() {
    return currentRow;
  }

  @Schema(description = "Classification ID for encryption")
  @JsonGetter("classificationId")
  @Override public @Nullable String getClassificationId() {
    return classificationId;
  }

  @JsonProperty("sourceDataset")
  @Schema(description = "Data fabrication - Dataset to use as schema/group")
  @Override public String getSourceDataset() {
    return sourceDataset;
  }

  @JsonProperty("rowsToGenerate")
  @Schema(description = "Data fabrication - how many rows to generate")
  @NotNull @Min(1) @Max(1_000_000) @Override public Long getRowsToGenerate() {
    return rowsToGenerate;
  }

  @JsonProperty("seed")
  @Schema(description = "Data fabrication - seed value for data generation")
  @Override public @Nullable Long getSeed() {
    return seed;
  }

  /**
   * Lists every field in declaration order. String concatenation prints unset optional fields as
   * "null", so no null handling is needed here.
   */
  @Override
  public String toString() {
    return "DatasetCreationFields{"
        + "datasetType=" + datasetType + ", "
        + "namesRow=" + namesRow + ", "
        + "contentStartsOn=" + contentStartsOn + ", "
        + "treatEmptyAsNull=" + treatEmptyAsNull + ", "
        + "treatTextAsNull=" + treatTextAsNull + ", "
        + "treatTextAsEmpty=" + treatTextAsEmpty + ", "
        + "currentRow=" + currentRow + ", "
        + "classificationId=" + classificationId + ", "
        + "sourceDataset=" + sourceDataset + ", "
        + "rowsToGenerate=" + rowsToGenerate + ", "
        + "seed=" + seed
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any DatasetCreationFields and reads the other side through its getters, so another
    // implementation with the same values compares equal.
    if (o instanceof DatasetCreationFields) {
      DatasetCreationFields that = (DatasetCreationFields) o;
      // Optional fields use the null-safe form, where two nulls are equal. The two required fields
      // are compared directly because build() guarantees they are non-null.
      return (this.datasetType == null ? that.getDatasetType() == null : this.datasetType.equals(that.getDatasetType()))
           && (this.namesRow == null ? that.getNamesRow() == null : this.namesRow.equals(that.getNamesRow()))
           && (this.contentStartsOn == null ? that.getContentStartsOn() == null : this.contentStartsOn.equals(that.getContentStartsOn()))
           && (this.treatEmptyAsNull == null ? that.getTreatEmptyAsNull() == null : this.treatEmptyAsNull.equals(that.getTreatEmptyAsNull()))
           && (this.treatTextAsNull == null ? that.getTreatTextAsNull() == null : this.treatTextAsNull.equals(that.getTreatTextAsNull()))
           && (this.treatTextAsEmpty == null ? that.getTreatTextAsEmpty() == null : this.treatTextAsEmpty.equals(that.getTreatTextAsEmpty()))
           && (this.currentRow == null ? that.getCurrentRow() == null : this.currentRow.equals(that.getCurrentRow()))
           && (this.classificationId == null ? that.getClassificationId() == null : this.classificationId.equals(that.getClassificationId()))
           && this.sourceDataset.equals(that.getSourceDataset())
           && this.rowsToGenerate.equals(that.getRowsToGenerate())
           && (this.seed == null ? that.getSeed() == null : this.seed.equals(that.getSeed()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, and for each field multiplies by 1000003 and then XORs in that field's hash,
    // with null contributing 0. Field order therefore affects the result. For example, with
    // datasetType null the first step gives 1 * 1000003 ^ 0 = 1000003. The result must stay
    // consistent with equals, so a field added to one needs adding to the other.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (datasetType == null) ? 0 : datasetType.hashCode();
    h$ *= 1000003;
    h$ ^= (namesRow == null) ? 0 : namesRow.hashCode();
    h$ *= 1000003;
    h$ ^= (contentStartsOn == null) ? 0 : contentStartsOn.hashCode();
    h$ *= 1000003;
    h$ ^= (treatEmptyAsNull == null) ? 0 : treatEmptyAsNull.hashCode();
    h$ *= 1000003;
    h$ ^= (treatTextAsNull == null) ? 0 : treatTextAsNull.hashCode();
    h$ *= 1000003;
    h$ ^= (treatTextAsEmpty == null) ? 0 : treatTextAsEmpty.hashCode();
    h$ *= 1000003;
    h$ ^= (currentRow == null) ? 0 : currentRow.hashCode();
    h$ *= 1000003;
    h$ ^= (classificationId == null) ? 0 : classificationId.hashCode();
    h$ *= 1000003;
    h$ ^= sourceDataset.hashCode();
    h$ *= 1000003;
    h$ ^= rowsToGenerate.hashCode();
    h$ *= 1000003;
    h$ ^= (seed == null) ? 0 : seed.hashCode();
    return h$;
  }

  /**
   * Copies the current values into a new Builder. Changes made through it produce a separate
   * instance and never alter this one.
   */
  @Override
  public DatasetCreationFields.Builder toBuilder() {
    return new AutoValue_DatasetCreationFields.Builder(this);
  }

  /**
   * Mutable accumulator whose fields stay null until a setter runs. Each setter returns the same
   * Builder, so calls can be chained before build().
   */
  static final class Builder implements DatasetCreationFields.Builder {
    private String datasetType;
    private Integer namesRow;
    private Integer contentStartsOn;
    private Boolean treatEmptyAsNull;
    private String treatTextAsNull;
    private String treatTextAsEmpty;
    private Integer currentRow;
    private String classificationId;
    private String sourceDataset;
    @NotNull
    @Min(1L)
    @Max(1000000L)
    private Long rowsToGenerate;
    private Long seed;
    /**
     * Starts with every field null, so build() fails until both sourceDataset and rowsToGenerate
     * have been set.
     */
    Builder() {
    }
    /**
     * Reads through the interface getters rather than the fields, so any DatasetCreationFields
     * implementation can seed a builder.
     */
    private Builder(DatasetCreationFields source) {
      this.datasetType = source.getDatasetType();
      this.namesRow = source.getNamesRow();
      this.contentStartsOn = source.getContentStartsOn();
      this.treatEmptyAsNull = source.getTreatEmptyAsNull();
      this.treatTextAsNull = source.getTreatTextAsNull();
      this.treatTextAsEmpty = source.getTreatTextAsEmpty();
      this.currentRow = source.getCurrentRow();
      this.classificationId = source.getClassificationId();
      this.sourceDataset = source.getSourceDataset();
      this.rowsToGenerate = source.getRowsToGenerate();
      this.seed = source.getSeed();
    }
    @Override
    public DatasetCreationFields.Builder datasetType(String datasetType) {
      this.datasetType = datasetType;
      return this;
    }
    @Override
    public DatasetCreationFields.Builder namesRow(Integer namesRow) {
      this.namesRow = namesRow;
      return this;
    }
    @Override
    public DatasetCreationFields.Builder contentStartsOn(Integer contentStartsOn) {
      this.contentStartsOn = contentStartsOn;
      return this;
    }
    @Override
    public DatasetCreationFields.Builder treatEmptyAsNull(Boolean treatEmptyAsNull) {
      this.treatEmptyAsNull = treatEmptyAsNull;
      return this;
    }
    @Override
    public DatasetCreationFields.Builder treatTextAsNull(String treatTextAsNull) {
      this.treatTextAsNull = treatTextAsNull;
      return this;
    }
    @Override
    public DatasetCreationFields.Builder treatTextAsEmpty(String treatTextAsEmpty) {
      this.treatTextAsEmpty = treatTextAsEmpty;
      return this;
    }
    @Override
    public DatasetCreationFields.Builder currentRow(Integer currentRow) {
      this.currentRow = currentRow;
      return this;
    }
    @Override
    public DatasetCreationFields.Builder classificationId(String classificationId) {
      this.classificationId = classificationId;
      return this;
    }
    @Override
    public DatasetCreationFields.Builder sourceDataset(String sourceDataset) {
      // Rejecting null here reports the mistake at the call that caused it, rather than later in
      // build().
      if (sourceDataset == null) {
        throw new NullPointerException("Null sourceDataset");
      }
      this.sourceDataset = sourceDataset;
      return this;
    }
    @Override
    public DatasetCreationFields.Builder rowsToGenerate(Long rowsToGenerate) {
      // Only null is rejected here; the 1 to 1,000,000 range is not checked by the builder.
      if (rowsToGenerate == null) {
        throw new NullPointerException("Null rowsToGenerate");
      }
      this.rowsToGenerate = rowsToGenerate;
      return this;
    }
    /**
     * seed is optional, and passing null clears a previously set value.
     */
    @Override
    public DatasetCreationFields.Builder seed(Long seed) {
      this.seed = seed;
      return this;
    }
    @Override
    public DatasetCreationFields build() {
      // Collects the names of all missing required fields before throwing, so one exception
      // reports both. With neither field set, the message is "Missing required properties:
      // sourceDataset rowsToGenerate".
      String missing = "";
      if (this.sourceDataset == null) {
        missing += " sourceDataset";
      }
      if (this.rowsToGenerate == null) {
        missing += " rowsToGenerate";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Each call creates a new instance from the current builder state. The builder stays usable
      // afterwards, so it can be modified and built again without affecting earlier results.
      return new AutoValue_DatasetCreationFields(
          this.datasetType,
          this.namesRow,
          this.contentStartsOn,
          this.treatEmptyAsNull,
          this.treatTextAsNull,
          this.treatTextAsEmpty,
          this.currentRow,
          this.classificationId,
          this.sourceDataset,
          this.rowsToGenerate,
          this.seed);
    }
  }

}
