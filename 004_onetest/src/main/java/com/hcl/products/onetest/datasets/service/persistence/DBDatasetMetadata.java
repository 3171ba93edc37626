/*
 * Maps one dataset's metadata to a row of the dataset_db table through JPA, with the column-name
 * list and the encrypted-column set stored as eagerly loaded element collections. The constructor
 * that takes a Dataset copies a model into a new row tagged with a cache name, and toModel turns a
 * row back into a Dataset. Between those two points values change shape: the row count is narrowed
 * to int, and encrypted columns become a set. Identity for equals and hashCode rests only on the
 * generated id, so rows that have not been saved compare by reference alone.
 */
package com.hcl.products.onetest.datasets.service.persistence;

import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.service.api.util.DatasetsConstants;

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
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * A DatasetMetadata row in the database.
*/
@Entity
@Table(name = "dataset_db")
public class DBDatasetMetadata implements Serializable {

    private static final long serialVersionUID=1L;

	/**
	 * The id comes from a sequence and is assigned when the entity is persisted, so it is null on
	 * rows built by the constructors until they are saved.
	 */
	@Id
    @GeneratedValue(strategy=GenerationType.SEQUENCE, generator="sequenceGenerator")
    @SequenceGenerator(name="sequenceGenerator")
	private Long id;

	/**
	 * Holds the string form of a DatasetsConstants.Cache value. The repository lookups filter on
	 * this string, so it must match cache.toString() exactly.
	 */
	@Column(name = "db_cache")
	private String dbCache;

	@Column(name = "project_id")
	private String projectId;

	/**
	 * Not unique at the column level. The repository's findByDatasetIdAndDbCache expects at most
	 * one row per dataset id and cache pair.
	 */
	@Column(name = "dataset_id", nullable = false, length=1024)
	private String datasetId;
	
	@Column(name = "internal_resource_id")
	private String internalResourceId;

	@Column(name = "classification_id")
	private String classificationId;
	
	@Column(name = "uniq_id")
	private String uniqId;

	@Column(name = "data_path", nullable = false, length=1024)
	private String dataPath;

	@Column(name = "display_path", length=1024)
	private String displayPath;

	@Column(name = "display_name")
	private String displayName;

	@Column(name = "total_rows")
	private Integer totalRows;

    /**
     * Stored in its own collection table, which is why DBDatasetMetadataRepositoryCustomImpl can
     * test membership with isMember. Eager fetching means the names load with every row, and a
     * detached row can still read them.
     */
    @Column(name = "column_names", nullable = false)
    @ElementCollection(fetch = FetchType.EAGER)
    private List<String> columnNames;
    
    /**
     * A Set, so duplicate column names collapse when a model is copied in.
     */
    @Column(name = "encrypted_columns", nullable = false)
    @ElementCollection(fetch=FetchType.EAGER)
	private Set<String> encryptedColumns;

	@Column(name = "names_row")
	private Integer namesRow;

	@Column(name = "content_starts_on")
	private Integer contentStartsOn;

	@Column(name = "treat_empty_as_null")
	private Boolean treatEmptyAsNull;

	@Column(name = "treat_text_as_null")
	private String treatTextAsNull;

	@Column(name = "treat_text_as_empty")
	private String treatTextAsEmpty;

	@Column(name = "current_row")
	private Integer currentRow;

	/**
	 * JPA needs a no-argument constructor to build entities when it loads rows. Package-private
	 * access keeps other code on the Dataset-based constructor.
	 */
	DBDatasetMetadata() {
		// Do nothing
	}
	
	/**
	 * Copies every field of the model except the id, which stays null until persist. The
	 * column-name list is stored by reference rather than copied, so later changes to the model's
	 * list show up in this row.
	 */
	DBDatasetMetadata(Dataset model, DatasetsConstants.Cache cache) {
		this.setProjectId(model.getProjectId());
		this.setDbCache(cache.toString());
		this.setClassificationId(model.getClassificationId());
		this.setContentStartsOn(model.getContentStartsOn());
		this.setCurrentRow(model.getCurrentRow());
		this.setDataPath(model.getDataPath());
		this.setDatasetId(model.getDatasetId());
		this.setDisplayName(model.getDisplayName());
		this.setDisplayPath(model.getDisplayPath());
		this.setColumnNames(model.getColumnNames());
		// For example, encrypted columns ["a","b","a"] become the set {a,b}, and list order is
		// lost. toModel later hands back a 2-element list in set iteration order.
		this.setEncryptedColumns(new HashSet<>(model.getEncryptedColumns()));
		this.setInternalResourceId(model.getInternalResourceId());
		this.setNamesRow(model.getNamesRow());
		// model.getTotalRows() must be non-null, since intValue() is called on it. The value is
		// narrowed to int here and widened back with longValue() in toModel.
		this.setTotalRows(model.getTotalRows().intValue()); // int
		this.setTreatEmptyAsNull(model.getTreatEmptyAsNull());
		this.setTreatTextAsEmpty(model.getTreatTextAsEmpty());
		this.setTreatTextAsNull(model.getTreatTextAsNull());
		this.setUniqId(model.getUniqId());
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
	public String getDbCache() {
		return dbCache;
	}

	/**
	 * Each field has a fluent variant like this one, which sets the value and returns this so
	 * calls can be chained. The plain setters do the same without returning anything.
	 */
	public DBDatasetMetadata dbCache(String dbCache) {
		this.dbCache = dbCache;
		return this;
	}

	public void setDbCache(String dbCache) {
		this.dbCache = dbCache;
	}

	public String getProjectId() {
		return projectId;
	}

	public DBDatasetMetadata projectId(String projectId) {
		this.projectId = projectId;
		return this;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getDatasetId() {
		return datasetId;
	}

	public DBDatasetMetadata datasetId(String datasetId) {
		this.datasetId = datasetId;
		return this;
	}

	public void setDatasetId(String datasetId) {
		this.datasetId = datasetId;
	}

	public String getInternalResourceId() {
		return internalResourceId;
	}
	
	public void setUniqId(String uniqId) {
		this.uniqId = uniqId;
	}
	
	public String getUniqId() {
		return uniqId;
	}

	public DBDatasetMetadata internalResourceId(String internalResourceId) {
		this.internalResourceId = internalResourceId;
		return this;
	}

	public void setInternalResourceId(String internalResourceId) {
		this.internalResourceId = internalResourceId;
	}

	public String getClassificationId() {
		return classificationId;
	}

	public DBDatasetMetadata classificationId(String classificationId) {
		this.classificationId = classificationId;
		return this;
	}
	
	public void setClassificationId(String classificationId) {
		this.classificationId = classificationId;
	}

	public String getDataPath() {
		return dataPath;
	}

	public DBDatasetMetadata dataPath(String dataPath) {
		this.dataPath = dataPath;
		return this;
	}

	public void setDataPath(String dataPath) {
		this.dataPath = dataPath;
	}

	public String getDisplayPath() {
		return displayPath;
	}

	public DBDatasetMetadata displayPath(String displayPath) {
		this.displayPath = displayPath;
		return this;
	}

	public void setDisplayPath(String displayPath) {
		this.displayPath = displayPath;
	}

	public String getDisplayName() {
		return displayName;
	}

	public DBDatasetMetadata displayName(String displayName) {
		this.displayName = displayName;
		return this;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public Integer getTotalRows() {
		return totalRows;
	}

	public DBDatasetMetadata totalRows(Integer totalRows) {
		this.totalRows = totalRows;
		return this;
	}

	public void setTotalRows(Integer totalRows) {
		this.totalRows = totalRows;
	}

	public List<String> getColumnNames() {
		return columnNames;
	}

	public DBDatasetMetadata columnNames(List<String> columnNames) {
		this.columnNames = columnNames;
		return this;
	}

	public void setColumnNames(List<String> columnNames) {
		this.columnNames = columnNames;
	}
	
	public Set<String> getEncryptedColumns() {
		return encryptedColumns;
	}

	public DBDatasetMetadata encryptedColumns(Set<String> encryptedColumns) {
		this.encryptedColumns = encryptedColumns;
		return this;
	}

	public void setEncryptedColumns(Set<String> encryptedColumns) {
		this.encryptedColumns = encryptedColumns;
	}

	public Integer getNamesRow() {
		return namesRow;
	}

	public DBDatasetMetadata namesRow(Integer namesRow) {
		this.namesRow = namesRow;
		return this;
	}

	public void setNamesRow(Integer namesRow) {
		this.namesRow = namesRow;
	}

	public Integer getContentStartsOn() {
		return contentStartsOn;
	}

	public DBDatasetMetadata contentStartsOn(Integer contentStartsOn) {
		this.contentStartsOn = contentStartsOn;
		return this;
	}

	public void setContentStartsOn(Integer contentStartsOn) {
		this.contentStartsOn = contentStartsOn;
	}

	public Boolean isTreatEmptyAsNull() {
		return treatEmptyAsNull;
	}

	public DBDatasetMetadata treatEmptyAsNull(Boolean treatEmptyAsNull) {
		this.treatEmptyAsNull = treatEmptyAsNull;
		return this;
	}

	public void setTreatEmptyAsNull(Boolean treatEmptyAsNull) {
		this.treatEmptyAsNull = treatEmptyAsNull;
	}

	public String getTreatTextAsNull() {
		return treatTextAsNull;
	}

	public DBDatasetMetadata treatTextAsNull(String treatTextAsNull) {
		this.treatTextAsNull = treatTextAsNull;
		return this;
	}

	public void setTreatTextAsNull(String treatTextAsNull) {
		this.treatTextAsNull = treatTextAsNull;
	}

	public String getTreatTextAsEmpty() {
		return treatTextAsEmpty;
	}

	public DBDatasetMetadata treatTextAsEmpty(String treatTextAsEmpty) {
		this.treatTextAsEmpty = treatTextAsEmpty;
		return this;
	}

	public void setTreatTextAsEmpty(String treatTextAsEmpty) {
		this.treatTextAsEmpty = treatTextAsEmpty;
	}

	public Integer getCurrentRow() {
		return currentRow;
	}

	public DBDatasetMetadata currentRow(Integer currentRow) {
		this.currentRow = currentRow;
		return this;
	}

	public void setCurrentRow(Integer currentRow) {
		this.currentRow = currentRow;
	}

	
	/**
	 * Rows are equal only when they are the same class and share a non-null id.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		DBDatasetMetadata dBDatasetMetadata = (DBDatasetMetadata) o;
		// Two unsaved rows are never equal, even if every other field matches. This keeps
		// transient entities distinct in sets.
		if (dBDatasetMetadata.getId() == null || getId() == null)
			return false;
		return Objects.equals(getId(), dBDatasetMetadata.getId());
	}

	@Override
	public int hashCode() {
		// Objects.hashCode gives 0 for a null id, so every unsaved row lands in the same hash
		// bucket. The hash changes once an id is assigned, so a row should not sit in a hash set
		// across its first save.
		return Objects.hashCode(getId());
	}

	@Override
	public String toString() {
		// Prints every field except uniqId. The "DatasetDB" prefix is the label used in log
		// output.
		return "DatasetDB{" + "id=" + getId() + ", dbCache='" + getDbCache() + "'" + ", projectId='" + getProjectId() + "'"
				+ ", datasetId='" + getDatasetId() + "'" + ", internalResourceId='" + getInternalResourceId() + "'"
				+ ", classificationId='" + getClassificationId() + "'"
				+ ", dataPath='" + getDataPath() + "'" + ", displayPath='" + getDisplayPath() + "'" + ", displayName='"
				+ getDisplayName() + "'" + ", totalRows=" + getTotalRows() + ", namesRow=" + getNamesRow()
				+ ", contentStartsOn=" + getContentStartsOn() + ", treatEmptyAsNull='" + isTreatEmptyAsNull() + "'"
				+ ", treatTextAsNull='" + getTreatTextAsNull() + "'" + ", treatTextAsEmpty='" + getTreatTextAsEmpty()
				+ "'" + ", currentRow=" + getCurrentRow() + ", columnNames=" + getColumnNames() + ", encryptedColumns="
				+ getEncryptedColumns() + "}";
	}

	/**
	 * Rebuilds a Dataset from this row, passing null in the model's fifth argument and converting
	 * the encrypted set back into a list. totalRows and encryptedColumns must be non-null, because
	 * longValue() and the ArrayList copy dereference them.
	 */
	public Dataset toModel() {
		return new Dataset(getProjectId(), getDatasetId(), getInternalResourceId(), getClassificationId(), null, getDataPath(), getDisplayPath(), getDisplayName(), getTotalRows().longValue(), getColumnNames(), new ArrayList<>(getEncryptedColumns()), getNamesRow(), getContentStartsOn(), isTreatEmptyAsNull(), getTreatTextAsNull(), getTreatTextAsEmpty(), getCurrentRow(), getUniqId());
	}

}
