/*
 * Holds an immutable set of dataset-creation options for data fabrication. It has eight optional
 * parsing and metadata fields, a required sourceDataset string, a required rowsToGenerate count
 * and an optional seed. Values flow in through the nested Builder, whose setters reject null for
 * the two required fields and whose build names any of them still unset before calling the private
 * constructor; toBuilder copies an instance back into a Builder for edits. The 1 to 1000000 bounds
 * on rowsToGenerate are Bean Validation annotations only, so neither build nor the constructor
 * checks the range. equals and hashCode cover all eleven fields and read the two required ones
 * without null checks.
 */
package com.hcl.products.onetest.datasets.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import org.springframework.lang.Nullable;

final class AutoValue_DatasetCreationFieldsDataFabrication extends DatasetCreationFieldsDataFabrication {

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
   * These bounds take effect only when a validator inspects the object. For example, a builder
   * given rowsToGenerate(0L) still builds successfully.
   */
  @NotNull
  @Min(1L)
  @Max(1000000L)
  private final Long rowsToGenerate;

  private final Long seed;

  /**
   * Stores arguments without checking them. sourceDataset and rowsToGenerate are non-null here
   * only because build rejects a builder where either is unset before it gets this far.
   */
  private AutoValue_DatasetCreationFieldsDataFabrication(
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
  @JsonProperty("datasetType")
  @Nullable
  @Override
  public String getDatasetType() {
    return datasetType;
  }

  @Schema(description = "The row containing column names")
  @JsonProperty("namesRow")
  @Nullable
  @Override
  public Integer getNamesRow() {
    return namesRow;
  }

  @Schema(description = "The first row of content")
  @JsonProperty("contentStartsOn")
  @Nullable
  @Override
  public Integer getContentStartsOn() {
    return contentStartsOn;
  }

  @Schema(description = "Treat empty string values as null")
  @JsonProperty("treatEmptyAsNull")
  @Nullable
  @Override
  public Boolean getTreatEmptyAsNull() {
    return treatEmptyAsNull;
  }

  @Schema(description = "Treat any values equalling this string as null")
  @JsonProperty("treatTextAsNull")
  @Nullable
  @Override
  public String getTreatTextAsNull() {
    return treatTextAsNull;
  }

  @Schema(description = "Treat any values equalling this string as an empty string")
  @JsonProperty("treatTextAsEmpty")
  @Nullable
  @Override
  public String getTreatTextAsEmpty() {
    return treatTextAsEmpty;
  }

  @Schema(description = "The dataset's global (shared) persistent cursor")
  @JsonProperty("currentRow")
  @Nullable
  @Override
  public Integer getCurrentRow() {
    return currentRow;
  }

  @Schema(description = "Classification ID for encryption")
  @JsonProperty("classificationId")
  @Nullable
  @Override
  public String getClassificationId() {
    return classificationId;
  }

  @Schema(description = "Data fabrication - Dataset to use as schema/group")
  @JsonProperty("sourceDataset")
  @Override
  public String getSourceDataset() {
    return sourceDataset;
  }

  @Schema(description = "Data fabrication - how many rows to generate")
  @JsonProperty("rowsToGenerate")
  @NotNull
  @Min(1L)
  @Max(1000000L)
  @Override
  public Long getRowsToGenerate() {
    return rowsToGenerate;
  }

  @Schema(description = "Data fabrication - seed value for data generation")
  @JsonProperty("seed")
  @Nullable
  @Override
  public Long getSeed() {
    return seed;
  }

  @Override
  public String toString() {
    return "DatasetCreationFieldsDataFabrication{"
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
    // Accepts any DatasetCreationFieldsDataFabrication and reads the other side through its
    // getters, so another implementation with equal values compares equal.
    if (o instanceof DatasetCreationFieldsDataFabrication) {
      DatasetCreationFieldsDataFabrication that = (DatasetCreationFieldsDataFabrication) o;
      // The eight optional fields and seed compare null-safely. sourceDataset and rowsToGenerate
      // call equals directly on this instance's values, which build guarantees are set; a null on
      // the other side simply yields false. rowsToGenerate uses Long.equals, so two separate Long
      // objects holding 500 are equal.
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
    // Uses the same scheme as the other model classes here: multiply by 1000003, then XOR each
    // field's hash in declaration order, with 0 for null optional fields.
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
    // No null guard here or on rowsToGenerate below, because build refuses to create an instance
    // without both.
    h$ ^= sourceDataset.hashCode();
    h$ *= 1000003;
    h$ ^= rowsToGenerate.hashCode();
    h$ *= 1000003;
    h$ ^= (seed == null) ? 0 : seed.hashCode();
    return h$;
  }

  @Override
  public DatasetCreationFieldsDataFabrication.Builder toBuilder() {
    return new Builder(this);
  }

  static final class Builder implements DatasetCreationFieldsDataFabrication.Builder {
    private String datasetType;
    private Integer namesRow;
    private Integer contentStartsOn;
    private Boolean treatEmptyAsNull;
    private String treatTextAsNull;
    private String treatTextAsEmpty;
    private Integer currentRow;
    private String classificationId;
    private String sourceDataset;
    /**
     * The builder field repeats the bounds, but rowsToGenerate(Long) checks only for null, so
     * out-of-range values are stored and built as given.
     */
    @NotNull
    @Min(1L)
    @Max(1000000L)
    private Long rowsToGenerate;
    private Long seed;
    Builder() {
    }
    /**
     * Copies the required fields as well, so a builder obtained from toBuilder can build right
     * away without any setter calls.
     */
    private Builder(DatasetCreationFieldsDataFabrication source) {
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
    public DatasetCreationFieldsDataFabrication.Builder datasetType(String datasetType) {
      this.datasetType = datasetType;
      return this;
    }

    @Override
    public DatasetCreationFieldsDataFabrication.Builder namesRow(Integer namesRow) {
      this.namesRow = namesRow;
      return this;
    }

    @Override
    public DatasetCreationFieldsDataFabrication.Builder contentStartsOn(Integer contentStartsOn) {
      this.contentStartsOn = contentStartsOn;
      return this;
    }

    @Override
    public DatasetCreationFieldsDataFabrication.Builder treatEmptyAsNull(Boolean treatEmptyAsNull) {
      this.treatEmptyAsNull = treatEmptyAsNull;
      return this;
    }

    @Override
    public DatasetCreationFieldsDataFabrication.Builder treatTextAsNull(String treatTextAsNull) {
      this.treatTextAsNull = treatTextAsNull;
      return this;
    }

    @Override
    public DatasetCreationFieldsDataFabrication.Builder treatTextAsEmpty(String treatTextAsEmpty) {
      this.treatTextAsEmpty = treatTextAsEmpty;
      return this;
    }

    @Override
    public DatasetCreationFieldsDataFabrication.Builder currentRow(Integer currentRow) {
      this.currentRow = currentRow;
      return this;
    }

    @Override
    public DatasetCreationFieldsDataFabrication.Builder classificationId(String classificationId) {
      this.classificationId = classificationId;
      return this;
    }

    @Override
    public DatasetCreationFieldsDataFabrication.Builder sourceDataset(String sourceDataset) {
      // Fails at once on an explicit null, so the missing-property check in build catches only a
      // builder where this setter was never called.
      if (sourceDataset == null) {
        throw new NullPointerException("Null sourceDataset");
      }
      this.sourceDataset = sourceDataset;
      return this;
    }

    @Override
    public DatasetCreationFieldsDataFabrication.Builder rowsToGenerate(Long rowsToGenerate) {
      // Same immediate null rejection as sourceDataset; range is not checked.
      if (rowsToGenerate == null) {
        throw new NullPointerException("Null rowsToGenerate");
      }
      this.rowsToGenerate = rowsToGenerate;
      return this;
    }

    @Override
    public DatasetCreationFieldsDataFabrication.Builder seed(Long seed) {
      this.seed = seed;
      return this;
    }

    @Override
    public DatasetCreationFieldsDataFabrication build() {
      // Collects the name of every unset required property, each preceded by a space, so one
      // exception reports all of them. With neither set, the message is "Missing required
      // properties: sourceDataset rowsToGenerate".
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
      // Optional fields pass through as they are, including null; only the two required ones have
      // been checked by this point.
      return new AutoValue_DatasetCreationFieldsDataFabrication(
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
