/*
 * JPA entity holding one dataset's stored metadata, with one row per dataset, cursor and user
 * combination, as the unique constraint requires. The constructor copies a Dataset model into the
 * entity, and toModel rebuilds a Dataset from it. Column names are kept twice: as an unordered set
 * and as an ordered string joined with the separator, and toModel takes column order from the
 * string. JOINED inheritance lets subclasses such as DatasetMetadataTAM keep their extra columns
 * in their own table keyed to this one. Identity for equals and hashCode is the generated id
 * alone.
 */
package com.hcl.products.onetest.datasets.service.persistence.domain;

import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.model.EditorIdentity;
import com.hcl.products.onetest.datasets.service.persistence.CoreDatasetServiceJPA;
import com.hcl.products.onetest.datasets.service.util.DatasetsUtil;
import com.hcl.products.onetest.datasets.util.ParseUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

@Entity
@Inheritance(strategy = InheritanceType.JOINED)
@Table(name = "dataset_metadata", uniqueConstraints = {@UniqueConstraint (columnNames = {"dataset_id", "cursor_id", "user_id"})}) 
public class DatasetMetadata implements Serializable {

  private static final long serialVersionUID = 1L;

  // The JPA provider assigns this from a sequence on persist, so it is null on a new instance
  // until saved, and equals and hashCode depend on it.
  @Id
  @GeneratedValue(strategy = GenerationType.SEQUENCE)
  private Long id;

  @Column(name = "project_id")
  private String projectId;

  @Column(name = "dataset_id", nullable = false, length = 1024)
  private String datasetId;

  @Column(name = "cursor_id")
  private String cursorId;

  @Column(name = "user_id", nullable = true, length = 255)
  private String userId;

  @Column(name = "origin")
  private String origin;

  // The constructor does not copy this field; toModel recomputes and stores it on every call.
  @Column(name = "editable")
  private Boolean editable;

  // The constructor never sets this field, so it stays null unless set explicitly; toModel passes
  // it through unchanged.
  @Column(name = "conflicted")
  private Boolean conflicted;

  @Column(name = "internal_resource_id")
  private String internalResourceId;

  @Column(name = "classification_id")
  private String classificationId;

  @Column(name = "uniq_id")
  private String uniqId;

  /**
   * The location of the dataset in which the user will find it within the user experience
   */
  @Column(name = "display_path", length = 1024)
  private String displayPath;

  /**
   * The name of the dataset displayed to the user within the user experience
   */
  @Column(name = "display_name")
  private String displayName;

  /**
   * The number of rows in the dataset
   */
  @Column(name = "total_rows")
  private Integer totalRows;

  /**
   * Holds the column names
   */
  @Column(name = "column_names", nullable = false)
  @ElementCollection(fetch = FetchType.EAGER)
  private Set<String> columnNames;

  // Ordered counterpart of columnNames: the names joined with the separator, with a declared
  // column length of 5000. toModel reads column order from here, not from the set.
  @Column(name = "column_names_str", length = 5000)
  private String columnNamesStr;

  // Fetched eagerly with the entity, like columnNames and editingUsers. toModel copies it into a
  // list, so its order there is unspecified.
  @Column(name = "encrypted_columns", nullable = false)
  @ElementCollection(fetch = FetchType.EAGER)
  private Set<String> encryptedColumns;

  // Holds plain name strings. The constructor always starts it empty, and toModel wraps each name
  // in an EditorIdentity.
  @Column(name = "editing_users", nullable = false)
  @ElementCollection(fetch = FetchType.EAGER)
  private Set<String> editingUsers;

  @Column(name = "dataset_type")
  private String datasetType;

  @Column(name = "names_row")
  private Integer namesRow;

  /**
   * Points to an integer representing the line in which content starts
   */
  @Column(name = "content_starts_on")
  private Integer contentStartsOn;

  // treatEmptyAsNull, treatTextAsNull and treatTextAsEmpty are stored exactly as the model
  // supplies them; this class never applies them to data.
  @Column(name = "treat_empty_as_null")
  private Boolean treatEmptyAsNull;

  @Column(name = "treat_text_as_null")
  private String treatTextAsNull;

  @Column(name = "treat_text_as_empty")
  private String treatTextAsEmpty;

  // currentRow and originCurrentRow are copied to and from the model unchanged; nothing here
  // advances them.
  @Column(name = "current_row")
  private Integer currentRow;

  @Column(name = "origin_current_row")
  private Integer originCurrentRow;

  /**
   * The delimiter used to separate the column values of the dataset
   */
  @Column(name = "separator", nullable = false)
  private String separator;

  @Column(name = "seed")
  private Long seed;

  // JPA needs this no-argument constructor to instantiate loaded rows.
  public DatasetMetadata() {

  }

  // Copies a Dataset model into a new, unsaved entity for the given cursor. The model's
  // columnNames and encryptedColumns must be non-null because they are copied into HashSets.
  // userId, editable, conflicted and id are left unset.
  public DatasetMetadata(Dataset model, String cursorId) {
    this.setProjectId(model.getProjectId());
    this.setOrigin(model.getOriginType());
    this.setClassificationId(model.getClassificationId());

    this.setContentStartsOn(model.getContentStartsOn());

    this.setCurrentRow(model.getCurrentRow());
    this.setOriginCurrentRow(model.getOriginCurrentRow());

    this.setDatasetId(model.getDatasetId());
    this.setCursorId(cursorId);
    this.setDisplayName(model.getDisplayName());
    this.setDisplayPath(model.getDisplayPath());
    // The set loses column order and collapses duplicate names, which is why the ordered string is
    // also stored on the next line.
    this.setColumnNames(new HashSet<>(model.getColumnNames()));
    this.setColumnNamesStr(ParseUtils.createString(model.getColumnNames(), model.getSeparator()));
    this.setEncryptedColumns(new HashSet<>(model.getEncryptedColumns()));
    this.setEditingUsers(new HashSet<>());
    this.setInternalResourceId(model.getInternalResourceId());
    this.setDatasetType(model.getDatasetType());
    this.setNamesRow(model.getNamesRow());
    // A null row count is stored as 0. Larger counts are narrowed with intValue, so 3000000000
    // would wrap to -1294967296.
    Long modelTotalRows = model.getTotalRows();
    this.setTotalRows(modelTotalRows == null ? 0 : modelTotalRows.intValue());
    this.setTreatEmptyAsNull(model.getTreatEmptyAsNull());
    this.setTreatTextAsEmpty(model.getTreatTextAsEmpty());
    this.setTreatTextAsNull(model.getTreatTextAsNull());
    this.setUniqId(model.getUniqId());
    this.setSeparator(model.getSeparator());
    this.setSeed(model.getSeed());
  }

  public Long getId() {
    return this.id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getProjectId() {
    return this.projectId;
  }

  public void setProjectId(String projectId) {
    this.projectId = projectId;
  }

  public String getDatasetId() {
    return this.datasetId;
  }

  public void setDatasetId(String datasetId) {
    this.datasetId = datasetId;
  }

  public String getCursorId() {
    return this.cursorId;
  }

  public void setCursorId(String cursorId) {
    this.cursorId = cursorId;
  }

  public String getUserId() {
    return this.userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getOrigin() {
    return this.origin;
  }

  public void setOrigin(String origin) {
    this.origin = origin;
  }

  public String getInternalResourceId() {
    return this.internalResourceId;
  }

  public void setUniqId(String uniqId) {
    this.uniqId = uniqId;
  }

  public String getUniqId() {
    return this.uniqId;
  }

  public void setInternalResourceId(String internalResourceId) {
    this.internalResourceId = internalResourceId;
  }

  public String getClassificationId() {
    return this.classificationId;
  }

  public void setClassificationId(String classificationId) {
    this.classificationId = classificationId;
  }

  public String getDisplayPath() {
    return this.displayPath;
  }

  public void setDisplayPath(String displayPath) {
    this.displayPath = displayPath;
  }

  public String getDisplayName() {
    return this.displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }


  public Integer getTotalRows() {
    return this.totalRows;
  }

  public void setTotalRows(Integer totalRows) {
    this.totalRows = totalRows;
  }

  // The collection getters return the live set, so changes made through them alter the entity's
  // state.
  public Set<String> getColumnNames() {
    return columnNames;
  }

  // The collection setters copy the argument into a fresh HashSet, so later changes to the
  // caller's set are not seen. A null argument throws NullPointerException.
  public void setColumnNames(Set<String> columnNames) {
    this.columnNames = new HashSet<>(columnNames);
  }

  public String getColumnNamesStr() {
    return columnNamesStr;
  }

  public void setColumnNamesStr(String columnNamesStr) {
    this.columnNamesStr = columnNamesStr;
  }


  public Set<String> getEncryptedColumns() {
    return this.encryptedColumns;
  }

  public void setEncryptedColumns(Set<String> encryptedColumns) {
    this.encryptedColumns = new HashSet<>(encryptedColumns);
  }

  public Set<String> getEditingUsers() {
    return this.editingUsers;
  }

  public void setEditingUsers(Set<String> editingUsers) {
    this.editingUsers = new HashSet<>(editingUsers);
  }

  public String getDatasetType() {
    return this.datasetType;
  }

  public void setDatasetType(String datasetType) {
    this.datasetType = datasetType;
  }

  public Integer getNamesRow() {
    return this.namesRow;
  }

  public void setNamesRow(Integer namesRow) {
    this.namesRow = namesRow;
  }

  public Integer getContentStartsOn() {
    return this.contentStartsOn;
  }

  public void setContentStartsOn(Integer contentStartsOn) {
    this.contentStartsOn = contentStartsOn;
  }

  public void setEditable(Boolean editable) {
    this.editable = editable;
  }

  // These Boolean wrappers may return null, for example editable before toModel has run.
  public Boolean isEditable() {
    return this.editable;
  }

  public void setConflicted(Boolean conflicted) {
    this.conflicted = conflicted;
  }

  public Boolean isConflicted() {
    return this.conflicted;
  }

  public Boolean isTreatEmptyAsNull() {
    return this.treatEmptyAsNull;
  }

  public void setTreatEmptyAsNull(Boolean treatEmptyAsNull) {
    this.treatEmptyAsNull = treatEmptyAsNull;
  }

  public String getTreatTextAsNull() {
    return this.treatTextAsNull;
  }

  public void setTreatTextAsNull(String treatTextAsNull) {
    this.treatTextAsNull = treatTextAsNull;
  }

  public String getTreatTextAsEmpty() {
    return this.treatTextAsEmpty;
  }

  public void setTreatTextAsEmpty(String treatTextAsEmpty) {
    this.treatTextAsEmpty = treatTextAsEmpty;
  }

  public Integer getCurrentRow() {
    return this.currentRow;
  }

  public Integer getOriginCurrentRow() {
    return this.originCurrentRow;
  }

  public void setCurrentRow(Integer currentRow) {
    this.currentRow = currentRow;
  }

  public void setOriginCurrentRow(Integer originCurrentRow) {
    this.originCurrentRow = originCurrentRow;
  }

  public String getSeparator() {
    return this.separator;
  }

  public void setSeparator(String separator) {
    this.separator = separator;
  }

  public Long getSeed() {
    return this.seed;
  }

  public void setSeed(Long seed) {
    this.seed = seed;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DatasetMetadata dBDatasetMetadata = (DatasetMetadata) o;
    if (dBDatasetMetadata.getId() == null || getId() == null) {
      return false;
    }
    return Objects.equals(getId(), dBDatasetMetadata.getId());
  }

  @Override
  public int hashCode() {
    // Hashes the id alone, so an unsaved instance hashes to 0 and its hash changes once the id is
    // assigned.
    return Objects.hashCode(getId());
  }

  @Override
  public String toString() {
    return "DatasetDB{" + "id=" + getId() + ", projectId='" + getProjectId() + "'" + ", datasetId='" + getDatasetId()
        + "'" + ", cursorId='" + getCursorId() + "'" + ", userId=" + getUserId() + ", origin=" + this.getOrigin() + ", internalResourceId='" + getInternalResourceId() + "'"
        + ", classificationId='" + getClassificationId() + "'" + ", displayPath='" + getDisplayPath() + "'" + ", displayName='"
        + getDisplayName() + "'" + ", editable='"  + isEditable() + "'" + ", conflicted='"  + isConflicted() + "'" + ", totalRows=" + getTotalRows() + ", datasetType=" + getDatasetType()
        + ", namesRow=" + getNamesRow() + ", contentStartsOn=" + getContentStartsOn() + ", treatEmptyAsNull='"
        + isTreatEmptyAsNull() + "'" + ", treatTextAsNull='" + getTreatTextAsNull() + "', treatTextAsEmpty='"
        + getTreatTextAsEmpty() + "'" + ", currentRow=" + getCurrentRow() + ", originCurrentRow=" + getOriginCurrentRow() + ", columnNames=" + getColumnNames() + ", columnNamesStr=" + 
         getColumnNamesStr() + ", encryptedColumns=" + getEncryptedColumns() +
         ", editingUsers=" + getEditingUsers() + ", separator=" + getSeparator() +
         ", seed='" + getSeed() + "'" + ", uniqId="+ getUniqId() + "}";
  }

  // Builds a Dataset from the stored fields after refreshing editable. totalRows must be non-null
  // here because it is unboxed with longValue.
  public Dataset toModel(CoreDatasetServiceJPA coreService, boolean useCoreValues) {
    // Writes the computed flag back into this entity before it is read below, so on a managed
    // entity the new value becomes part of its state.
    setEditable(DatasetsUtil.isEditable(this.datasetType, this.displayPath));
    List<String> hdrs = new ArrayList<String>();
    // Fills hdrs in stored order by parsing columnNamesStr with ParseUtils.parseString, falling
    // back to a comma when no separator is stored.
    ParseUtils.parseString(this.getColumnNamesStr(), hdrs, this.getSeparator() == null ? "," : this.getSeparator());
    Set<EditorIdentity> editingUsersList = new HashSet<EditorIdentity>();
    // Each stored name becomes an EditorIdentity with only its second constructor argument set.
    // Collecting the identities into a HashSet drops duplicates, and the later list conversion
    // gives no fixed order.
    for (String name : this.getEditingUsers()) {
      editingUsersList.add(new EditorIdentity(null, name, null));
    }
    // totalRows is widened back to long. hdrs supplies column order, while encryptedColumns and
    // editingUsers come out in set iteration order.
    return Dataset.builder()
        .originType(this.getOrigin())
        .projectId(this.getProjectId())
        .datasetId(this.getDatasetId())
        .internalResourceId(this.getInternalResourceId())
        .classificationId(this.getClassificationId())
        .editable(this.isEditable())
        .conflicted(this.isConflicted())
        .displayPath(this.getDisplayPath())
        .displayName(this.getDisplayName())
        .totalRows(this.getTotalRows().longValue())
        .columnNames(hdrs)
        .encryptedColumns(new ArrayList<>(getEncryptedColumns()))
        .editingUsers(new ArrayList<>(editingUsersList))
        .separator(this.getSeparator())
        .datasetType(this.getDatasetType())
        .namesRow(this.getNamesRow())
        .contentStartsOn(this.getContentStartsOn())
        .treatEmptyAsNull(this.isTreatEmptyAsNull())
        .treatTextAsNull(this.getTreatTextAsNull())
        .treatTextAsEmpty(this.getTreatTextAsEmpty())
        .currentRow(this.getCurrentRow())
        .originCurrentRow(this.getOriginCurrentRow())
        .seed(this.getSeed())
        .uniqId(this.getUniqId())
        .build();
  }
}
