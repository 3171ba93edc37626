/*
 * Subclass of DatasetMetadata for datasets that carry origin details. Under joined inheritance its
 * extra columns live in dataset_md_tam, and each row there shares its id with a row in
 * dataset_metadata. The constructor maps the model's origin fields to asset, repository, part and
 * revision columns, and toModel maps them back, optionally replacing the classification with the
 * one from a matching CoreDataset. Equality still rests on the generated id alone.
 */
package com.hcl.products.onetest.datasets.service.persistence.domain;

import com.hcl.products.onetest.datasets.model.CoreDataset;
import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.service.persistence.CoreDatasetServiceJPA;

import java.util.Objects;
import java.util.Optional;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "dataset_md_tam") 
public class DatasetMetadataTAM extends DatasetMetadata {

  private static final long serialVersionUID = 1L;

  @Column(name = "asset_id", nullable = true, length = 1024)
  private String assetId;

  @Column(name = "repo_id", nullable = true, length = 1024)
  private String repoId;

  @Column(name = "part_id", nullable = true, length = 1024)
  private String partId;
  
  @Column(name = "asset_revision", nullable = true, length = 1024)
  private String assetRevision;

  /**
   * Never filled from the model; it stays null until set through setChangeType.
   */
  @Column(name = "change_type", nullable = true, length = 255)
  private String changeType;
  
  /**
   * Together with projectId, this is the key toModel uses to find the matching CoreDataset.
   */
  @Column(name = "canonical_path", length = 2048)
  private String canonicalPath;
  
  public DatasetMetadataTAM() {
  }

  /**
   * Runs the base copy first, then maps originId to assetId, originRepoId to repoId, originPart to
   * partId and originBranch to assetRevision. changeType always starts null.
   */
  public DatasetMetadataTAM(Dataset model, String cursorId) {
    super(model, cursorId);
    this.setAssetId(model.getOriginId());
    this.setRepoId(model.getOriginRepoId());
    this.setPartId(model.getOriginPart());
    this.setAssetRevision(model.getOriginBranch());
    this.setChangeType(null);
    this.setCanonicalPath(model.getCanonicalPath());
  }

  public String getAssetId() {
    return this.assetId;
  }

  public void setAssetId(String assetId) {
    this.assetId = assetId;
  }

  public String getRepoId() {
    return this.repoId;
  }

  public void setRepoId(String repoId) {
    this.repoId = repoId;
  }

  public String getPartId() {
    return this.partId;
  }

  public void setPartId(String partId) {
    this.partId = partId;
  }

  public String getAssetRevision() {
    return this.assetRevision;
  }
  
  public void setAssetRevision(String assetRevision) {
    this.assetRevision = assetRevision;
  }

  public String getChangeType() {
    return this.changeType;
  }

  public void setChangeType(String changeType) {
    this.changeType = changeType;
  }
  
  public String getCanonicalPath() {
    return canonicalPath;
  }

  public void setCanonicalPath(String canonicalPath) {
    this.canonicalPath = canonicalPath;
  }
  
  
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DatasetMetadataTAM dBDatasetMetadata = (DatasetMetadataTAM) o;
    if (dBDatasetMetadata.getId() == null || getId() == null) {
      return false;
    }
    return Objects.equals(getId(), dBDatasetMetadata.getId());
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(getId());
  }

  /**
   * Unlike the base toString, this omits origin, editable, conflicted, columnNamesStr and seed,
   * but adds the origin fields and canonicalPath.
   */
  @Override
  public String toString() {
    return "DatasetDB{" + "id=" + getId() + ", projectId='" + getProjectId() + "'" + ", datasetId='" + getDatasetId()
        + "'" + ", cursorId='" + getCursorId() + "', internalResourceId='" + getInternalResourceId() + "'"
        + ", classificationId='" + getClassificationId() + "'" + ", displayPath='" + getDisplayPath() + "'" + ", displayName='"
        + getDisplayName() + "'" + ", totalRows=" + getTotalRows() + ", datasetType=" + getDatasetType()
        + ", namesRow=" + getNamesRow() + ", contentStartsOn=" + getContentStartsOn() + ", treatEmptyAsNull='"
        + isTreatEmptyAsNull() + "'" + ", treatTextAsNull='" + getTreatTextAsNull() + "', treatTextAsEmpty='"
        + getTreatTextAsEmpty() + "'" + ", currentRow=" + getCurrentRow() + ", originCurrentRow=" + getOriginCurrentRow() 
        + ", columnNames=" + getColumnNames() + ", encryptedColumns=" + getEncryptedColumns()
        + ", editingUsers=" + getEditingUsers() 
        + ", separator=" + getSeparator() + ", uniqId="+ getUniqId() + ", assetId=" + getAssetId() 
        + ", repoId=" + getRepoId() + ", partId=" + getPartId() + ", userId=" + getUserId() 
        + ", changeType=" + getChangeType() + ", assetRevision=" + getAssetRevision() 
        + ", canonicalPath='" + getCanonicalPath() + "'}";
  }

  /**
   * Starts from the base model, which also refreshes editable on this entity, and adds the origin
   * fields through toBuilder.
   */
  @Override
  public Dataset toModel(CoreDatasetServiceJPA coreService, boolean useCoreValues) {
    Dataset.DatasetBuilder builder = super.toModel(coreService, useCoreValues).toBuilder()
        .originId(this.getAssetId())
        .originRepoId(this.getRepoId())
        .originPart(this.getPartId())
        .originBranch(this.getAssetRevision())
        .canonicalPath(this.getCanonicalPath());
    // When useCoreValues is true, a CoreDataset found by projectId and canonicalPath overrides
    // classificationId. If none is found, or useCoreValues is false, the stored classificationId
    // from the base model stays.
    if(useCoreValues) {
      Optional<CoreDataset> cdOpt = coreService.findByProjectIdAndCanonicalPath(
        this.getProjectId(), this.getCanonicalPath());
      if(cdOpt.isPresent()) {
        builder.classificationId(cdOpt.get().getClassificationId());
      }
    }
    return builder.build();
  }
}
