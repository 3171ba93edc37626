/*
 * Holds the settings a client may change on an existing dataset, as received from JSON through the
 * single constructor. No field is defaulted or checked, so any property missing from the body
 * reads back as null. The JSON names and schema text for the shared fields come from
 * IDatasetEditableFields. separator, version, classificationPassword and linkedDataset exist only
 * on this class.
 */
package com.hcl.products.onetest.datasets.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.hcl.products.onetest.datasets.model.databases.yaml.LinkedDataset;

import io.swagger.v3.oas.annotations.media.Schema;

public final class DatasetEditableFields implements IDatasetEditableFields {

  private final String datasetType;
  private final Integer namesRow;
  private final Integer contentStartsOn;
  private final Boolean treatEmptyAsNull;
  private final String treatTextAsNull;
  private final String treatTextAsEmpty;
  private final Integer currentRow;
  private final String classificationId;
  private final String classificationPassword;
  private final String separator;
  private final String version;
  private LinkedDataset linkedDataset;
  
  /**
   * Parameters are stored exactly as given. A new field needs both a parameter with its JSON name
   * and a getter, or it will not be read in or written out.
   */
  @JsonCreator
  public DatasetEditableFields(
    @JsonProperty(value = "datasetType") final String datasetType,
    @JsonProperty(value = "namesRow") final Integer namesRow,
    @JsonProperty(value = "contentStartsOn") final Integer contentStartsOn,
    @JsonProperty(value = "treatEmptyAsNull") final Boolean treatEmptyAsNull,
    @JsonProperty(value = "treatTextAsNull") final String treatTextAsNull,
    @JsonProperty(value = "treatTextAsEmpty") final String treatTextAsEmpty,
    @JsonProperty(value = "currentRow") final Integer currentRow,
    @JsonProperty(value = "classificationId") final String classificationId,
    @JsonProperty(value = "classificationPassword") final String classificationPassword,
    @JsonProperty(value = "separator") final String separator,
    @JsonProperty(value = "version") final String version,
    @JsonProperty(value = "linkedDataset") final LinkedDataset linkedDataset
    ) {
    this.datasetType = datasetType;
    this.namesRow = namesRow;
    this.contentStartsOn = contentStartsOn;
    this.treatEmptyAsNull = treatEmptyAsNull;
    this.treatTextAsNull = treatTextAsNull;
    this.treatTextAsEmpty = treatTextAsEmpty;
    this.currentRow = currentRow;
    this.classificationId = classificationId;
    this.classificationPassword = classificationPassword;
    this.separator = separator;
    this.version = version;
    this.linkedDataset = linkedDataset;
  }

  @Override
  public String getDatasetType() {
    return this.datasetType;
  }

  @Override
  public Integer getNamesRow() {
    return this.namesRow;
  }

  @Override
  public Integer getContentStartsOn() {
    return this.contentStartsOn;
  }

  @Override
  public Boolean getTreatEmptyAsNull() {
    return this.treatEmptyAsNull;
  }

  @Override
  public String getTreatTextAsNull() {
    return this.treatTextAsNull;
  }

  @Override
  public String getTreatTextAsEmpty() {
    return this.treatTextAsEmpty;
  }

  @Override
  public Integer getCurrentRow() {
    return this.currentRow;
  }

  @Override
  public String getClassificationId() {
    return this.classificationId;
  }

  /**
   * This getter has no annotation, so Jackson serializes it under the bean name "separator" and
   * the schema gets no description for it.
   */
  public String getSeparator() {
    return separator;
  }

  /**
   * Serialized as "version" by bean naming. It is not part of IDatasetEditableFields, so code
   * holding only the interface cannot read it.
   */
  public String getVersion() {
    return version;
  }
  
  /**
   * The explicit JsonProperty keeps this value under "classificationPassword" when the object is
   * written out, as well as when it is read in.
   */
  @Schema(description = "Password to change encryption ID")
  @JsonProperty(value = "classificationPassword")
  public String getClassificationPassword() {
    return this.classificationPassword;
  }
  
  /**
   * Exposed as "linkedDataset" by bean naming, which matches the constructor's JSON name.
   */
  public LinkedDataset getLinkedDataset() {
    return this.linkedDataset;
  }
}
