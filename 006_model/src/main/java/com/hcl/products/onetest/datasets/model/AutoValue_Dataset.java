/*
 * Holds one dataset's metadata as an immutable value object whose 35 fields are set once in a
 * private constructor and read back through getters. The nested Builder collects values through
 * chained setters. Its build() insists on projectId and datasetId and then calls the constructor,
 * and toBuilder() copies every field of an existing instance back into a fresh Builder so callers
 * can change a few fields and rebuild. The Jackson annotations on the getters decide the JSON
 * shape: they rename some properties and drop others. The Swagger @Schema texts describe the
 * properties for the API documentation.
 */
package com.hcl.products.onetest.datasets.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import javax.validation.Valid;

import org.springframework.lang.Nullable;

/**
 * Every field is final and has no setter, so the only way to get a changed copy is toBuilder(),
 * then a setter, then build(). Nothing in this class rejects a field that is null, except
 * projectId and datasetId, which only build() checks.
 */
final class AutoValue_Dataset extends Dataset {

  private final String datasetType;
  private final Integer namesRow;
  private final Integer contentStartsOn;
  private final Boolean treatEmptyAsNull;
  private final String treatTextAsNull;
  private final String treatTextAsEmpty;
  private final Integer currentRow;
  private final String classificationId;
  /**
   * Apart from datasetId, this is the only field that is never null on a built instance, because
   * build() refuses to construct without both. equals() and hashCode() rely on that.
   */
  private final String projectId;
  private final String datasetId;
  private final String internalResourceId;
  private final Boolean editable;
  private final String classificationName;
  private final String schemaName;
  private final String dictionaryName;
  private final String groupName;
  private final Long seed;
  private final String displayPath;
  private final String displayName;
  private final Long totalRows;
  @Valid
  private final List<String> columnNames;
  @Valid
  private final List<String> encryptedColumns;
  /**
   * Stored under this name in Java but serialized as tamAssetId by its getter. The same pattern
   * holds for originRepoId and originChangeType.
   */
  private final String originId;
  private final String originRepoId;
  private final String originChangeType;
  @Valid
  private final List<EditorIdentity> editingUsers;
  private final String originPart;
  private final String originType;
  private final String originBranch;
  private final String originUserId;
  private final Boolean recalc;
  private final String uniqId;

  private final String separator;

  private final String schemaDatasetId;

  private final String canonicalPath;

  /**
   * Private, so within this class only Builder.build() creates instances. That is what guarantees
   * projectId and datasetId are non-null here, even though the constructor itself does not check
   * them.
   */
  private AutoValue_Dataset(
      @Nullable String datasetType,
      @Nullable Integer namesRow,
      @Nullable Integer contentStartsOn,
      @Nullable Boolean treatEmptyAsNull,
      @Nullable String treatTextAsNull,
      @Nullable String treatTextAsEmpty,
      @Nullable Integer currentRow,
      @Nullable String classificationId,
      String projectId,
      String datasetId,
      @Nullable String internalResourceId,
      @Nullable Boolean editable,
      @Nullable String classificationName,
      @Nullable String schemaName,
      @Nullable String dictionaryName,
      @Nullable String groupName,
      @Nullable Long seed,
      @Nullable String displayPath,
      @Nullable String displayName,
      @Nullable Long totalRows,
      @Nullable @Valid List<String> columnNames,
      @Nullable @Valid List<String> encryptedColumns,
      @Nullable String originId,
      @Nullable String originRepoId,
      @Nullable String originChangeType,
      @Nullable @Valid List<EditorIdentity> editingUsers,
      @Nullable String originPart,
      @Nullable String originType,
      @Nullable String originBranch,
      @Nullable String originUserId,
      @Nullable Boolean recalc,
      @Nullable String uniqId,
      @Nullable String separator,
      @Nullable String schemaDatasetId,
      @Nullable String canonicalPath) {
    // Plain field-by-field assignment with no defaults. A parameter passed as null stays null, and
    // the getter returns null for it.
    this.datasetType = datasetType;
    this.namesRow = namesRow;
    this.contentStartsOn = contentStartsOn;
    this.treatEmptyAsNull = treatEmptyAsNull;
    this.treatTextAsNull = treatTextAsNull;
    this.treatTextAsEmpty = treatTextAsEmpty;
    this.currentRow = currentRow;
    this.classificationId = classificationId;
    this.projectId = projectId;
    this.datasetId = datasetId;
    this.internalResourceId = internalResourceId;
    this.editable = editable;
    this.classificationName = classificationName;
    this.schemaName = schemaName;
    this.dictionaryName = dictionaryName;
    this.groupName = groupName;
    this.seed = seed;
    this.displayPath = displayPath;
    this.displayName = displayName;
    this.totalRows = totalRows;
    // The list references are stored as given, not copied. A caller that keeps the list it passed
    // to the builder and later changes it changes what this instance's getter, equals and hashCode
    // see.
    this.columnNames = columnNames;
    this.encryptedColumns = encryptedColumns;
    this.originId = originId;
    this.originRepoId = originRepoId;
    this.originChangeType = originChangeType;
    this.editingUsers = editingUsers;
    this.originPart = originPart;
    this.originType = originType;
    this.originBranch = originBranch;
    this.originUserId = originUserId;
    this.recalc = recalc;
    this.uniqId = uniqId;
    this.separator = separator;
    this.schemaDatasetId = schemaDatasetId;
    this.canonicalPath = canonicalPath;
  }

  @Schema(description = "Type/format of dataset, typically corresponds with the file extension")
  @JsonGetter("datasetType")
  @Nullable
  @Override public String getDatasetType() {
    return datasetType;
  }

  @Schema(description = "The row containing column names")
  @JsonGetter("namesRow")
  @Nullable
  @Override public Integer getNamesRow() {
    return namesRow;
  }

  @Schema(description = "The first row of content")
  @JsonGetter("contentStartsOn")
  @Nullable
  @Override public Integer getContentStartsOn() {
    return contentStartsOn;
  }

  @Schema(description = "Treat empty string values as null")
  @JsonGetter("treatEmptyAsNull")
  @Nullable
  @Override public Boolean getTreatEmptyAsNull() {
    return treatEmptyAsNull;
  }

  @Schema(description = "Treat any values equalling this string as null")
  @JsonGetter("treatTextAsNull")
  @Nullable
  @Override public String getTreatTextAsNull() {
    return treatTextAsNull;
  }

  @Schema(description = "Treat any values equalling this string as an empty string")
  @JsonGetter("treatTextAsEmpty")
  @Nullable
  @Override public String getTreatTextAsEmpty() {
    return treatTextAsEmpty;
  }

  @Schema(description = "The dataset's global (shared) persistent cursor")
  @JsonGetter("currentRow")
  @Nullable
  @Override public Integer getCurrentRow() {
    return currentRow;
  }

  @Schema(description = "Classification ID for encryption")
  @JsonGetter("classificationId")
  @Nullable
  @Override public String getClassificationId() {
    return classificationId;
  }

  @JsonProperty("projectId")
  @Schema(description = "The id of the server project in which this dataset exists")
  @Override public String getProjectId() {
    return projectId;
  }

  @JsonProperty("datasetId")
  @Schema(description = "A unique id for the dataset")
  @Override public String getDatasetId() {
    return datasetId;
  }

  /**
   * Returns null when the builder never set it; build() does not require it.
   */
  @JsonProperty("internalResourceId")
  @Schema(description = "An internal UUID for the dataset (used by execution)")
  @Nullable
  @Override public String getInternalResourceId() {
    return internalResourceId;
  }

  @JsonProperty("editable")
  @Schema(description = "Whether a dataset is editable or not")
  @Nullable
  @Override public Boolean getEditable() {
    return editable;
  }

  @JsonProperty("classificationName")
  @Schema(description = "Classification Name for encryption")
  @Nullable
  @Override public String getClassificationName() {
    return classificationName;
  }

  @JsonProperty("schemaName")
  @Schema(description = "OTD Schema Name")
  @Nullable
  @Override public String getSchemaName() {
    return schemaName;
  }

  @JsonProperty("dictionaryName")
  @Schema(description = "OTD Dictionary Name")
  @Nullable
  @Override public String getDictionaryName() {
    return dictionaryName;
  }

  @JsonProperty("groupName")
  @Schema(description = "OTD Group Name")
  @Nullable
  @Override public String getGroupName() {
    return groupName;
  }

  @JsonIgnore
  @Schema(description = "OTD Seed")
  @Nullable
  @Override public Long getSeed() {
    return seed;
  }

  @JsonProperty("displayPath")
  @Schema(description = "The filepath of the dataset relative to the server project (not encoded)")
  @Nullable
  @Override public String getDisplayPath() {
    return displayPath;
  }

  @JsonProperty("displayName")
  @Schema(description = "The filename, not including extension")
  @Nullable
  @Override public String getDisplayName() {
    return displayName;
  }

  @JsonProperty("totalRows")
  @Schema(description = "Total number of content rows in this dataset (rows containing data values)")
  @Nullable
  @Override public Long getTotalRows() {
    return totalRows;
  }

  /**
   * Returns the same list instance the builder was given, so callers can see, and possibly alter,
   * state this object shares.
   */
  @JsonProperty("columnNames")
  @Schema(description = "List of all column names")
  @Nullable
  @Valid
  @Override public List<String> getColumnNames() {
    return columnNames;
  }

  @JsonProperty("encryptedColumns")
  @Schema(description = "A list of any columns that are encrypted")
  @Nullable
  @Valid
  @Override public List<String> getEncryptedColumns() {
    return encryptedColumns;
  }

  /**
   * Serialized as tamAssetId rather than originId, so JSON clients and Java code use different
   * names for the same value.
   */
  @JsonProperty("tamAssetId")
  @Schema(description = "The TAM assetId. Needed for certain CRUD operations")
  @Nullable
  @Override public String getOriginId() {
    return originId;
  }

  @JsonProperty("tamRepoId")
  @Schema(description = "The TAM repoId. Used by the frontend for distinguishing between datasets with identicial paths.")
  @Nullable
  @Override public String getOriginRepoId() {
    return originRepoId;
  }

  /**
   * Per its schema text, null means the dataset has not been edited. Nothing in this class sets or
   * derives that value.
   */
  @JsonProperty("tamChangeType")
  @Schema(description = "The change type of an edited/unpublished dataset. Null if not edited.")
  @Nullable
  @Override public String getOriginChangeType() {
    return originChangeType;
  }

  @JsonProperty("editingUsers")
  @Schema(description = "A list of users currently editing the dataset (display names, not userIds)")
  @Nullable
  @Valid
  @Override public List<EditorIdentity> getEditingUsers() {
    return editingUsers;
  }

  @JsonIgnore
  @Nullable
  @Override public String getOriginPart() {
    return originPart;
  }

  @JsonIgnore
  @Nullable
  @Override public String getOriginType() {
    return originType;
  }

  @JsonIgnore
  @Nullable
  @Override public String getOriginBranch() {
    return originBranch;
  }

  @JsonIgnore
  @Nullable
  @Override public String getOriginUserId() {
    return originUserId;
  }

  @JsonIgnore
  @Nullable
  @Override public Boolean getRecalc() {
    return recalc;
  }

  @JsonIgnore
  @Nullable
  @Override public String getUniqId() {
    return uniqId;
  }

  /**
   * Returned exactly as set. No default separator is supplied when it is null.
   */
  @JsonProperty("separator")
  @Schema(description = "The separator between the values of a row")
  @Nullable
  @Override public String getSeparator() {
    return separator;
  }

  @JsonProperty("schemaDatasetId")
  @Schema(description = "The id of the schema dataset this dataset was generated from")
  @Nullable
  @Override public String getSchemaDatasetId() {
    return schemaDatasetId;
  }

  @JsonProperty("canonicalPath")
  @Schema(description = "The canonical path of the dataset's file")
  @Nullable
  @Override public String getCanonicalPath() {
    return canonicalPath;
  }

  /**
   * Lists all 35 fields, including those hidden from JSON such as seed and originUserId. Null
   * values print as the text "null" through string concatenation.
   */
  @Override
  public String toString() {
    // Lists print through their own toString, for example "columnNames=[a, b]" for a two-element
    // list.
    return "Dataset{"
        + "datasetType=" + datasetType + ", "
        + "namesRow=" + namesRow + ", "
        + "contentStartsOn=" + contentStartsOn + ", "
        + "treatEmptyAsNull=" + treatEmptyAsNull + ", "
        + "treatTextAsNull=" + treatTextAsNull + ", "
        + "treatTextAsEmpty=" + treatTextAsEmpty + ", "
        + "currentRow=" + currentRow + ", "
        + "classificationId=" + classificationId + ", "
        + "projectId=" + projectId + ", "
        + "datasetId=" + datasetId + ", "
        + "internalResourceId=" + internalResourceId + ", "
        + "editable=" + editable + ", "
        + "classificationName=" + classificationName + ", "
        + "schemaName=" + schemaName + ", "
        + "dictionaryName=" + dictionaryName + ", "
        + "groupName=" + groupName + ", "
        + "seed=" + seed + ", "
        + "displayPath=" + displayPath + ", "
        + "displayName=" + displayName + ", "
        + "totalRows=" + totalRows + ", "
        + "columnNames=" + columnNames + ", "
        + "encryptedColumns=" + encryptedColumns + ", "
        + "originId=" + originId + ", "
        + "originRepoId=" + originRepoId + ", "
        + "originChangeType=" + originChangeType + ", "
        + "editingUsers=" + editingUsers + ", "
        + "originPart=" + originPart + ", "
        + "originType=" + originType + ", "
        + "originBranch=" + originBranch + ", "
        + "originUserId=" + originUserId + ", "
        + "recalc=" + recalc + ", "
        + "uniqId=" + uniqId + ", "
        + "separator=" + separator + ", "
        + "schemaDatasetId=" + schemaDatasetId + ", "
        + "canonicalPath=" + canonicalPath
        + "}";
  }

  /**
   * Value equality over all 35 fields, matching the field set hashCode() uses, so equal objects
   * always hash alike.
   */
  @Override
  public boolean equals(Object o) {
    // Identity short-cut: the same instance is equal to itself without comparing any field.
    if (o == this) {
      return true;
    }
    // Accepts any Dataset, not only this class, and reads the other side through its getters. So
    // another Dataset implementation with the same values compares equal from this side.
    if (o instanceof Dataset) {
      Dataset that = (Dataset) o;
      // Each nullable field is equal when both are null or when equals() on the non-null side says
      // so. projectId and datasetId skip the null test because a built instance never holds null
      // there. Lists compare element by element in order.
      return ((this.datasetType == null) ? (that.getDatasetType() == null) : this.datasetType.equals(that.getDatasetType()))
           && ((this.namesRow == null) ? (that.getNamesRow() == null) : this.namesRow.equals(that.getNamesRow()))
           && ((this.contentStartsOn == null) ? (that.getContentStartsOn() == null) : this.contentStartsOn.equals(that.getContentStartsOn()))
           && ((this.treatEmptyAsNull == null) ? (that.getTreatEmptyAsNull() == null) : this.treatEmptyAsNull.equals(that.getTreatEmptyAsNull()))
           && ((this.treatTextAsNull == null) ? (that.getTreatTextAsNull() == null) : this.treatTextAsNull.equals(that.getTreatTextAsNull()))
           && ((this.treatTextAsEmpty == null) ? (that.getTreatTextAsEmpty() == null) : this.treatTextAsEmpty.equals(that.getTreatTextAsEmpty()))
           && ((this.currentRow == null) ? (that.getCurrentRow() == null) : this.currentRow.equals(that.getCurrentRow()))
           && ((this.classificationId == null) ? (that.getClassificationId() == null) : this.classificationId.equals(that.getClassificationId()))
           && (this.projectId.equals(that.getProjectId()))
           && (this.datasetId.equals(that.getDatasetId()))
           && ((this.internalResourceId == null) ? (that.getInternalResourceId() == null) : this.internalResourceId.equals(that.getInternalResourceId()))
           && ((this.editable == null) ? (that.getEditable() == null) : this.editable.equals(that.getEditable()))
           && ((this.classificationName == null) ? (that.getClassificationName() == null) : this.classificationName.equals(that.getClassificationName()))
           && ((this.schemaName == null) ? (that.getSchemaName() == null) : this.schemaName.equals(that.getSchemaName()))
           && ((this.dictionaryName == null) ? (that.getDictionaryName() == null) : this.dictionaryName.equals(that.getDictionaryName()))
           && ((this.groupName == null) ? (that.getGroupName() == null) : this.groupName.equals(that.getGroupName()))
           && ((this.seed == null) ? (that.getSeed() == null) : this.seed.equals(that.getSeed()))
           && ((this.displayPath == null) ? (that.getDisplayPath() == null) : this.displayPath.equals(that.getDisplayPath()))
           && ((this.displayName == null) ? (that.getDisplayName() == null) : this.displayName.equals(that.getDisplayName()))
           && ((this.totalRows == null) ? (that.getTotalRows() == null) : this.totalRows.equals(that.getTotalRows()))
           && ((this.columnNames == null) ? (that.getColumnNames() == null) : this.columnNames.equals(that.getColumnNames()))
           && ((this.encryptedColumns == null) ? (that.getEncryptedColumns() == null) : this.encryptedColumns.equals(that.getEncryptedColumns()))
           && ((this.originId == null) ? (that.getOriginId() == null) : this.originId.equals(that.getOriginId()))
           && ((this.originRepoId == null) ? (that.getOriginRepoId() == null) : this.originRepoId.equals(that.getOriginRepoId()))
           && ((this.originChangeType == null) ? (that.getOriginChangeType() == null) : this.originChangeType.equals(that.getOriginChangeType()))
           && ((this.editingUsers == null) ? (that.getEditingUsers() == null) : this.editingUsers.equals(that.getEditingUsers()))
           && ((this.originPart == null) ? (that.getOriginPart() == null) : this.originPart.equals(that.getOriginPart()))
           && ((this.originType == null) ? (that.getOriginType() == null) : this.originType.equals(that.getOriginType()))
           && ((this.originBranch == null) ? (that.getOriginBranch() == null) : this.originBranch.equals(that.getOriginBranch()))
           && ((this.originUserId == null) ? (that.getOriginUserId() == null) : this.originUserId.equals(that.getOriginUserId()))
           && ((this.recalc == null) ? (that.getRecalc() == null) : this.recalc.equals(that.getRecalc()))
           && ((this.uniqId == null) ? (that.getUniqId() == null) : this.uniqId.equals(that.getUniqId()))
           && ((this.separator == null) ? (that.getSeparator() == null) : this.separator.equals(that.getSeparator()))
           && ((this.schemaDatasetId == null) ? (that.getSchemaDatasetId() == null) : this.schemaDatasetId.equals(that.getSchemaDatasetId()))
           && ((this.canonicalPath == null) ? (that.getCanonicalPath() == null) : this.canonicalPath.equals(that.getCanonicalPath()));
    }
    // Reached for null and for any object that is not a Dataset, so equals(null) is false rather
    // than an exception.
    return false;
  }

  /**
   * Folds every field into one int in declaration order, using the same fields equals() compares.
   */
  @Override
  public int hashCode() {
    // Seed value 1; before each field the running value is multiplied by 1000003 and then XORed
    // with that field's hash.
    int h$ = 1;
    // Multiplication wraps in 32-bit int arithmetic. For example, with datasetType and namesRow
    // both null: 1 becomes 1000003, XOR 0 leaves it, and the next multiply gives 1000006000009,
    // which wraps to -721379959.
    h$ *= 1000003;
    // A null field contributes 0 to the XOR, so null and a value whose hash is 0 are
    // indistinguishable at this step; equals() still tells them apart.
    h$ ^= (datasetType == null) ? 0 : this.datasetType.hashCode();
    h$ *= 1000003;
    h$ ^= (namesRow == null) ? 0 : this.namesRow.hashCode();
    h$ *= 1000003;
    h$ ^= (contentStartsOn == null) ? 0 : this.contentStartsOn.hashCode();
    h$ *= 1000003;
    h$ ^= (treatEmptyAsNull == null) ? 0 : this.treatEmptyAsNull.hashCode();
    h$ *= 1000003;
    h$ ^= (treatTextAsNull == null) ? 0 : this.treatTextAsNull.hashCode();
    h$ *= 1000003;
    h$ ^= (treatTextAsEmpty == null) ? 0 : this.treatTextAsEmpty.hashCode();
    h$ *= 1000003;
    h$ ^= (currentRow == null) ? 0 : this.currentRow.hashCode();
    h$ *= 1000003;
    h$ ^= (classificationId == null) ? 0 : this.classificationId.hashCode();
    h$ *= 1000003;
    // Called without a null check, for the same reason equals() skips one: build() never lets
    // projectId or datasetId be null.
    h$ ^= this.projectId.hashCode();
    h$ *= 1000003;
    h$ ^= this.datasetId.hashCode();
    h$ *= 1000003;
    h$ ^= (internalResourceId == null) ? 0 : this.internalResourceId.hashCode();
    h$ *= 1000003;
    h$ ^= (editable == null) ? 0 : this.editable.hashCode();
    h$ *= 1000003;
    h$ ^= (classificationName == null) ? 0 : this.classificationName.hashCode();
    h$ *= 1000003;
    h$ ^= (schemaName == null) ? 0 : this.schemaName.hashCode();
    h$ *= 1000003;
    h$ ^= (dictionaryName == null) ? 0 : this.dictionaryName.hashCode();
    h$ *= 1000003;
    h$ ^= (groupName == null) ? 0 : this.groupName.hashCode();
    h$ *= 1000003;
    h$ ^= (seed == null) ? 0 : this.seed.hashCode();
    h$ *= 1000003;
    h$ ^= (displayPath == null) ? 0 : this.displayPath.hashCode();
    h$ *= 1000003;
    h$ ^= (displayName == null) ? 0 : this.displayName.hashCode();
    h$ *= 1000003;
    h$ ^= (totalRows == null) ? 0 : this.totalRows.hashCode();
    h$ *= 1000003;
    // List hashes depend on element order and contents. Changing a shared list after construction
    // changes this hash too.
    h$ ^= (columnNames == null) ? 0 : this.columnNames.hashCode();
    h$ *= 1000003;
    h$ ^= (encryptedColumns == null) ? 0 : this.encryptedColumns.hashCode();
    h$ *= 1000003;
    h$ ^= (originId == null) ? 0 : this.originId.hashCode();
    h$ *= 1000003;
    h$ ^= (originRepoId == null) ? 0 : this.originRepoId.hashCode();
    h$ *= 1000003;
    h$ ^= (originChangeType == null) ? 0 : this.originChangeType.hashCode();
    h$ *= 1000003;
    h$ ^= (editingUsers == null) ? 0 : this.editingUsers.hashCode();
    h$ *= 1000003;
    h$ ^= (originPart == null) ? 0 : this.originPart.hashCode();
    h$ *= 1000003;
    h$ ^= (originType == null) ? 0 : this.originType.hashCode();
    h$ *= 1000003;
    h$ ^= (originBranch == null) ? 0 : this.originBranch.hashCode();
    h$ *= 1000003;
    h$ ^= (originUserId == null) ? 0 : this.originUserId.hashCode();
    h$ *= 1000003;
    h$ ^= (recalc == null) ? 0 : this.recalc.hashCode();
    h$ *= 1000003;
    h$ ^= (uniqId == null) ? 0 : this.uniqId.hashCode();
    h$ *= 1000003;
    h$ ^= (separator == null) ? 0 : this.separator.hashCode();
    h$ *= 1000003;
    h$ ^= (schemaDatasetId == null) ? 0 : this.schemaDatasetId.hashCode();
    h$ *= 1000003;
    h$ ^= (canonicalPath == null) ? 0 : this.canonicalPath.hashCode();
    // No caching; the full hash is recomputed on every call.
    return h$;
  }

  /**
   * Starts a Builder pre-filled from this instance, so only the fields the caller then sets differ
   * in the result of build().
   */
  @Override
  public Dataset.Builder toBuilder() {
    return new AutoValue_Dataset.Builder(this);
  }

  /**
   * Mutable, not thread-safe holder for the pending values. Each setter overwrites one field and
   * returns the same builder, so calls can be chained and the last value set wins.
   */
  static final class Builder implements Dataset.Builder {
    private String datasetType;
    private Integer namesRow;
    private Integer contentStartsOn;
    private Boolean treatEmptyAsNull;
    private String treatTextAsNull;
    private String treatTextAsEmpty;
    private Integer currentRow;
    private String classificationId;
    /**
     * Stays null until projectId() is called; build() reports it as missing in that case.
     */
    private String projectId;
    private String datasetId;
    private String internalResourceId;
    private Boolean editable;
    private String classificationName;
    private String schemaName;
    private String dictionaryName;
    private String groupName;
    private Long seed;
    private String displayPath;
    private String displayName;
    private Long totalRows;
    @Valid
    private List<String> columnNames;
    @Valid
    private List<String> encryptedColumns;
    private String originId;
    private String originRepoId;
    private String originChangeType;
    @Valid
    private List<EditorIdentity> editingUsers;
    private String originPart;
    private String originType;
    private String originBranch;
    private String originUserId;
    private Boolean recalc;
    private String uniqId;
    private String separator;
    private String schemaDatasetId;
    private String canonicalPath;
    /**
     * Used for a fresh, empty builder; every field starts null, so projectId and datasetId must be
     * set before build() succeeds.
     */
    Builder() {
    }
    /**
     * Copies all 35 values through the source's getters, so it works for any Dataset, not only
     * this class. Lists are copied by reference, and the new builder shares them with the source.
     */
    private Builder(Dataset source) {
      this.datasetType = source.getDatasetType();
      this.namesRow = source.getNamesRow();
      this.contentStartsOn = source.getContentStartsOn();
      this.treatEmptyAsNull = source.getTreatEmptyAsNull();
      this.treatTextAsNull = source.getTreatTextAsNull();
      this.treatTextAsEmpty = source.getTreatTextAsEmpty();
      this.currentRow = source.getCurrentRow();
      this.classificationId = source.getClassificationId();
      this.projectId = source.getProjectId();
      this.datasetId = source.getDatasetId();
      this.internalResourceId = source.getInternalResourceId();
      this.editable = source.getEditable();
      this.classificationName = source.getClassificationName();
      this.schemaName = source.getSchemaName();
      this.dictionaryName = source.getDictionaryName();
      this.groupName = source.getGroupName();
      this.seed = source.getSeed();
      this.displayPath = source.getDisplayPath();
      this.displayName = source.getDisplayName();
      this.totalRows = source.getTotalRows();
      // Same list instance as the source's, not a copy; editing it through either object affects
      // both.
      this.columnNames = source.getColumnNames();
      this.encryptedColumns = source.getEncryptedColumns();
      this.originId = source.getOriginId();
      this.originRepoId = source.getOriginRepoId();
      this.originChangeType = source.getOriginChangeType();
      this.editingUsers = source.getEditingUsers();
      this.originPart = source.getOriginPart();
      this.originType = source.getOriginType();
      this.originBranch = source.getOriginBranch();
      this.originUserId = source.getOriginUserId();
      this.recalc = source.getRecalc();
      this.uniqId = source.getUniqId();
      this.separator = source.getSeparator();
      this.schemaDatasetId = source.getSchemaDatasetId();
      this.canonicalPath = source.getCanonicalPath();
    }
    /**
     * Accepts null, which clears any earlier value. The same holds for every setter except
     * projectId and datasetId.
     */
    @Override
    public Dataset.Builder datasetType(@Nullable String datasetType) {
      this.datasetType = datasetType;
      return this;
    }
    @Override
    public Dataset.Builder namesRow(@Nullable Integer namesRow) {
      this.namesRow = namesRow;
      return this;
    }
    @Override
    public Dataset.Builder contentStartsOn(@Nullable Integer contentStartsOn) {
      this.contentStartsOn = contentStartsOn;
      return this;
    }
    @Override
    public Dataset.Builder treatEmptyAsNull(@Nullable Boolean treatEmptyAsNull) {
      this.treatEmptyAsNull = treatEmptyAsNull;
      return this;
    }
    @Override
    public Dataset.Builder treatTextAsNull(@Nullable String treatTextAsNull) {
      this.treatTextAsNull = treatTextAsNull;
      return this;
    }
    @Override
    public Dataset.Builder treatTextAsEmpty(@Nullable String treatTextAsEmpty) {
      this.treatTextAsEmpty = treatTextAsEmpty;
      return this;
    }
    @Override
    public Dataset.Builder currentRow(@Nullable Integer currentRow) {
      this.currentRow = currentRow;
      return this;
    }
    @Override
    public Dataset.Builder classificationId(@Nullable String classificationId) {
      this.classificationId = classificationId;
      return this;
    }
    /**
     * Rejects null at once with a NullPointerException, so a later build() can only fail on
     * projectId if this setter was never called.
     */
    @Override
    public Dataset.Builder projectId(String projectId) {
      if (projectId == null) {
        throw new NullPointerException("Null projectId");
      }
      this.projectId = projectId;
      return this;
    }
    /**
     * Same immediate null rejection as projectId(). The two are the only setters that refuse null.
     */
    @Override
    public Dataset.Builder datasetId(String datasetId) {
      if (datasetId == null) {
        throw new NullPointerException("Null datasetId");
      }
      this.datasetId = datasetId;
      return this;
    }
    @Override
    public Dataset.Builder internalResourceId(@Nullable String internalResourceId) {
      this.internalResourceId = internalResourceId;
      return this;
    }
    @Override
    public Dataset.Builder editable(@Nullable Boolean editable) {
      this.editable = editable;
      return this;
    }
    @Override
    public Dataset.Builder classificationName(@Nullable String classificationName) {
      this.classificationName = classificationName;
      return this;
    }
    @Override
    public Dataset.Builder schemaName(@Nullable String schemaName) {
      this.schemaName = schemaName;
      return this;
    }
    @Override
    public Dataset.Builder dictionaryName(@Nullable String dictionaryName) {
      this.dictionaryName = dictionaryName;
      return this;
    }
    @Override
    public Dataset.Builder groupName(@Nullable String groupName) {
      this.groupName = groupName;
      return this;
    }
    @Override
    public Dataset.Builder seed(@Nullable Long seed) {
      this.seed = seed;
      return this;
    }
    @Override
    public Dataset.Builder displayPath(@Nullable String displayPath) {
      this.displayPath = displayPath;
      return this;
    }
    @Override
    public Dataset.Builder displayName(@Nullable String displayName) {
      this.displayName = displayName;
      return this;
    }
    @Override
    public Dataset.Builder totalRows(@Nullable Long totalRows) {
      this.totalRows = totalRows;
      return this;
    }
    /**
     * Stores the caller's list reference; later changes the caller makes to that list reach the
     * built object.
     */
    @Override
    public Dataset.Builder columnNames(@Nullable @Valid List<String> columnNames) {
      this.columnNames = columnNames;
      return this;
    }
    @Override
    public Dataset.Builder encryptedColumns(@Nullable @Valid List<String> encryptedColumns) {
      this.encryptedColumns = encryptedColumns;
      return this;
    }
    @Override
    public Dataset.Builder originId(@Nullable String originId) {
      this.originId = originId;
      return this;
    }
    @Override
    public Dataset.Builder originRepoId(@Nullable String originRepoId) {
      this.originRepoId = originRepoId;
      return this;
    }
    @Override
    public Dataset.Builder originChangeType(@Nullable String originChangeType) {
      this.originChangeType = originChangeType;
      return this;
    }
    @Override
    public Dataset.Builder editingUsers(@Nullable @Valid List<EditorIdentity> editingUsers) {
      this.editingUsers = editingUsers;
      return this;
    }
    @Override
    public Dataset.Builder originPart(@Nullable String originPart) {
      this.originPart = originPart;
      return this;
    }
    @Override
    public Dataset.Builder originType(@Nullable String originType) {
      this.originType = originType;
      return this;
    }
    @Override
    public Dataset.Builder originBranch(@Nullable String originBranch) {
      this.originBranch = originBranch;
      return this;
    }
    @Override
    public Dataset.Builder originUserId(@Nullable String originUserId) {
      this.originUserId = originUserId;
      return this;
    }
    @Override
    public Dataset.Builder recalc(@Nullable Boolean recalc) {
      this.recalc = recalc;
      return this;
    }
    @Override
    public Dataset.Builder uniqId(@Nullable String uniqId) {
      this.uniqId = uniqId;
      return this;
    }
    @Override
    public Dataset.Builder separator(@Nullable String separator) {
      this.separator = separator;
      return this;
    }
    @Override
    public Dataset.Builder schemaDatasetId(@Nullable String schemaDatasetId) {
      this.schemaDatasetId = schemaDatasetId;
      return this;
    }
    @Override
    public Dataset.Builder canonicalPath(@Nullable String canonicalPath) {
      this.canonicalPath = canonicalPath;
      return this;
    }
    /**
     * Checks the two required properties, then passes all 35 builder fields to the constructor in
     * the same order it declares them. The builder remains usable afterwards, and calling build()
     * again yields another equal instance.
     */
    @Override
    public Dataset build() {
      // Collects the names of every missing required property, so one exception reports both at
      // once instead of failing on the first.
      String missing = "";
      // Each missing name is added with a leading space. If neither setter was called, missing
      // becomes " projectId datasetId".
      if (this.projectId == null) {
        missing += " projectId";
      }
      if (this.datasetId == null) {
        missing += " datasetId";
      }
      // With both missing, the message reads "Missing required properties: projectId datasetId";
      // with only datasetId missing, it reads "Missing required properties: datasetId".
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Positional arguments: the order must match the constructor's parameter list exactly, or
      // values land in the wrong fields, and same-typed neighbours such as the many String
      // properties would not cause a compile error.
      return new AutoValue_Dataset(
          this.datasetType,
          this.namesRow,
          this.contentStartsOn,
          this.treatEmptyAsNull,
          this.treatTextAsNull,
          this.treatTextAsEmpty,
          this.currentRow,
          this.classificationId,
          this.projectId,
          this.datasetId,
          this.internalResourceId,
          this.editable,
          this.classificationName,
          this.schemaName,
          this.dictionaryName,
          this.groupName,
          this.seed,
          this.displayPath,
          this.displayName,
          this.totalRows,
          this.columnNames,
          this.encryptedColumns,
          this.originId,
          this.originRepoId,
          this.originChangeType,
          this.editingUsers,
          this.originPart,
          this.originType,
          this.originBranch,
          this.originUserId,
          this.recalc,
          this.uniqId,
          this.separator,
          this.schemaDatasetId,
          this.canonicalPath);
    }
  }

}
