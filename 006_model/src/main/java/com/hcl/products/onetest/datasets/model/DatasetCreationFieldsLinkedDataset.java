/*
 * Carries a linked-dataset definition and an optional repository target for creating a dataset
 * from it. Jackson builds the object through the three-argument constructor. getLinkedDataset
 * exposes the definition under the bean name "linkedDataset".
 */
package com.hcl.products.onetest.datasets.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.hcl.products.onetest.datasets.model.databases.yaml.LinkedDataset;

public class DatasetCreationFieldsLinkedDataset implements DatasetCreationFields {

  private final LinkedDataset lds;
  private final String targetAssetPath;
  private final String repositoryId;

  @JsonCreator
  public DatasetCreationFieldsLinkedDataset(
    @JsonProperty(value="linkedDataset") final LinkedDataset lds,
    @JsonProperty(value="targetAssetPath") String targetAssetPath,
    @JsonProperty(value="repositoryId") String repositoryId
  ) {
    this.lds = lds;
    this.targetAssetPath = targetAssetPath;
    this.repositoryId = repositoryId;
  }

  @Override
  public String getRepositoryId() {
    return repositoryId;
  }

  @Override
  public String getTargetAssetPath() {
    return targetAssetPath;
  }

  public LinkedDataset getLinkedDataset() {
    return lds;
  }


  /**
   * Source, row count and header choice do not apply to this subtype and always come back null, so
   * code working through the interface must handle null here.
   */
  @Override
  public String getSource() {
    return null;
  }

  @Override
  public Integer getRowsToGenerate() {
    return null;
  }

  @Override
  public Boolean useHeadersFromSource() {
    return null;
  }
}
