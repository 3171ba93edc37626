/*
 * Persists one dataset's metadata as a JPA entity in the dataset_db table and converts it to and
 * from the Dataset model. The package-private constructor copies a model, plus the cache, cursor
 * id and recalc flag, into the entity. toModel builds a new model from the stored fields; id,
 * dbCache, cursorId and recalc stay on the entity only. The column and encrypted-column lists are
 * stored as sets, so duplicates collapse and list order is not kept across the round trip.
 * Equality and hashing rest only on the generated id.
 */
package com.hcl.products.onetest.datasets.service.persistence;

import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.service.api.util.DatasetsConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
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

import lombok.Getter;
import lombok.Setter;

/**
 * A single row of dataset data as stored in the database.
 * This class should contain only database specific annotations and logic not required for datasets in general.
 * The main difference with the dataset model object is that sets are used instead of lists where needed.
 * The mapping here to the model object therefore embodies the logic needed to map these correctly.
 */

@Entity
@Table(name = "dataset_db")
public class DBDatasetMetadata implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Database key drawn from a sequence. It is null until the row is first saved, and the service
	 * copies an existing row's id here so that a save updates that row rather than inserting
	 * another.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "sequenceGenerator")
	@SequenceGenerator(name = "sequenceGenerator")
	@Getter @Setter
	private Long id;

	/**
	 * Holds the toString form of the Cache enum, which the constructor writes and the repository
	 * queries compare against, so a value set by other means must use the same spelling.
	 */
	@Column(name = "db_cache")
	@Getter @Setter
	private String dbCache;

	@Column(name = "project_id")
	@Getter @Setter
	private String projectId;

	/**
	 * Together with dbCache and cursorId, this identifies the row that the service's save and
	 * delete look up; it must not be null and allows up to 1024 characters.
	 */
	@Column(name = "dataset_id", nullable = false, length = 1024)
	@Getter @Setter
	private String datasetId;

	/**
	 * Null marks a base dataset, and a non-null value ties the row to a cursor; the column-name
	 * search returns only rows where this is null.
	 */
	@Column(name = "cursor_id")
	@Getter @Setter
	private String cursorId;

	@Column(name = "internal_resource_id")
	@Getter @Setter
	private String internalResourceId;

	@Column(name = "classification_id")
	@Getter @Setter
	private String classificationId;

	@Column(name = "schema_name")
	@Getter @Setter
	private String schemaName;

	@Column(name = "dictionary_name")
	@Getter @Setter
	private String dictionaryName;

	@Column(name = "group_name")
	@Getter @Setter
	private String groupName;

	@Column(name = "seed")
	@Getter @Setter
	private Long seed;

	@Column(name = "uniq_id")
	@Getter
	private String uniqId;
	public void setUniqId(String uniqId) {
		this.uniqId = uniqId;
	}

	/**
	 * Receives the model's originPart in the constructor and goes back to originPart in toModel;
	 * the column is required.
	 */
	@Column(name = "data_path", nullable = false, length = 1024)
	@Getter @Setter
	private String dataPath;

	/**
	 * Where the data came from originally.
	 */
	@Column(name = "data_origin", nullable = false, length = 1024)
	@Getter @Setter
	private String dataOrigin;

	@Column(name = "display_path", length = 1024)
	@Getter @Setter
	private String displayPath;

	@Column(name = "display_name")
	@Getter @Setter
	private String displayName;

	/**
	 * Stored as an int although the model carries a long. The constructor narrows with intValue,
	 * so a count above Integer.MAX_VALUE keeps only its low 32 bits. toModel widens with
	 * longValue, which needs this field to be non-null.
	 */
	@Column(name = "total_rows")
	@Getter @Setter
	private Integer totalRows;

	/**
	 * An eagerly fetched element collection, so the names load with the row and are available to
	 * toModel. Because it is a set, a model list such as [a, b, a] is stored as {a, b} and its
	 * order is lost.
	 */
	@Column(name = "column_names", nullable = false)
	@ElementCollection(fetch = FetchType.EAGER)
	@Getter @Setter
	private Set<String> columnNames;

	@Column(name = "encrypted_columns", nullable = false)
	@ElementCollection(fetch = FetchType.EAGER)
	@Getter @Setter
	private Set<String> encryptedColumns;

	@Column(name = "dataset_type")
	@Getter @Setter
	private String datasetType;

	@Column(name = "names_row")
	@Getter @Setter
	private Integer namesRow;

	@Column(name = "content_starts_on")
	@Getter @Setter
	private Integer contentStartsOn;

	@Column(name = "treat_empty_as_null")
	@Setter
	private Boolean treatEmptyAsNull;
	/**
	 * Written by hand with an is prefix, which Lombok does not generate for a Boolean wrapper;
	 * toString and toModel call it, and it may return null.
	 */
	public Boolean isTreatEmptyAsNull() {
		return treatEmptyAsNull;
	}

	@Column(name = "treat_text_as_null")
	@Getter @Setter
	private String treatTextAsNull;

	@Column(name = "treat_text_as_empty")
	@Getter @Setter
	private String treatTextAsEmpty;

	@Column(name = "current_row")
	@Getter @Setter
	private Integer currentRow;

	@Column(name = "recalc")
	@Setter
	private Boolean recalc ;
	/**
	 * The flag matched by the repository's recalc query. The constructor stores whatever the
	 * caller passes, including null, and toModel does not carry it into the model.
	 */
	public Boolean isRecalc() {
		return recalc;
	}

	/**
	 * No-argument constructor kept so that JPA can instantiate rows read from the database.
	 */
	DBDatasetMetadata() {
		super();
	}

	/**
	 * Leaves id null, so saving the result inserts a new row unless the caller first sets an
	 * existing id.
	 */
	DBDatasetMetadata(Dataset model, DatasetsConstants.Cache cache, String cursorId, Boolean recalc) {
		super();
		this.setProjectId(model.getProjectId());
		// cache must be non-null because toString is called on it, and this string is what later
		// queries match on.
		this.setDbCache(cache.toString());
		this.setRecalc(recalc);

		//Set directly in model
		setClassificationId(model.getClassificationId());
		setContentStartsOn(model.getContentStartsOn());
		setCurrentRow(model.getCurrentRow());
		setDataPath(model.getOriginPart());
		setDatasetId(model.getDatasetId());
		setCursorId(cursorId);
		setDisplayName(model.getDisplayName());
		setDisplayPath(model.getDisplayPath());

		//Need to convert from list to set for the database representation for these ...
		//will be converted back to a list on read from the database when creating the model object in the DBDatasetMetadata#toModel method.
		setColumnNames(new HashSet<>(model.getColumnNames()));
		setEncryptedColumns(new HashSet<>(model.getEncryptedColumns()));

		setInternalResourceId(model.getInternalResourceId());
		setDatasetType(model.getDatasetType());
		setNamesRow(model.getNamesRow());

		// A missing model row count is stored as 0, so toModel can widen it back for rows built
		// here.
		if (model.getTotalRows() == null) {
			setTotalRows(0);
		} else {
			setTotalRows(model.getTotalRows().intValue());
		}

		setTreatEmptyAsNull(model.getTreatEmptyAsNull());
		setTreatTextAsEmpty(model.getTreatTextAsEmpty());
		setTreatTextAsNull(model.getTreatTextAsNull());
		setUniqId(model.getUniqId());

		setDataOrigin(model.getOriginType());
		setSchemaName(model.getSchemaName());
		setDictionaryName(model.getDictionaryName());
		setGroupName(model.getGroupName());
		setSeed(model.getSeed());
	}

	/* ************* Fluid methods **************** */
	public DBDatasetMetadata dbCache(String dbCache) {
		// Each fluent method assigns its field as given and returns this for chaining. No
		// conversion happens, so a cache passed here must already be in its string form.
		this.dbCache = dbCache;
		return this;
	}
	public DBDatasetMetadata projectId(String projectId) {
		this.projectId = projectId;
		return this;
	}
	public DBDatasetMetadata internalResourceId(String internalResourceId) {
		this.internalResourceId = internalResourceId;
		return this;
	} 
	public DBDatasetMetadata datasetId(String datasetId) {
		this.datasetId = datasetId;
		return this;
	}
	public DBDatasetMetadata cursorId(String cursorId) {
		this.cursorId = cursorId;
		return this;
	}
	public DBDatasetMetadata classificationId(String classificationId) {
		this.classificationId = classificationId;
		return this;
	}
	public DBDatasetMetadata schemaName(String schemaName) {
		this.schemaName = schemaName;
		return this;
	}
	public DBDatasetMetadata dictionaryName(String dictionaryName) {
		this.dictionaryName = dictionaryName;
		return this;
	}
	public DBDatasetMetadata groupName(String groupName) {
		this.groupName = groupName;
		return this;
	}
	public DBDatasetMetadata seed(Long seed) {
		this.seed = seed;
		return this;
	}
	public DBDatasetMetadata recalc(Boolean recalc) {
		this.recalc = recalc;
		return this;
	}
	public DBDatasetMetadata dataPath(String dataPath) {
		this.dataPath = dataPath;
		return this;
	}
	public DBDatasetMetadata dataOrigin(String dataOrigin) {
		this.dataOrigin = dataOrigin;
		return this;
	}
	public DBDatasetMetadata displayPath(String displayPath) {
		this.displayPath = displayPath;
		return this;
	}
	public DBDatasetMetadata displayName(String displayName) {
		this.displayName = displayName;
		return this;
	}
	public DBDatasetMetadata totalRows(Integer totalRows) {
		this.totalRows = totalRows;
		return this;
	}
	public DBDatasetMetadata columnNames(Set<String> columnNames) {
		// The caller's set is stored directly, unlike in the constructor, which copies the list
		// into a new HashSet.
		this.columnNames = columnNames;
		return this;
	}
	public DBDatasetMetadata encryptedColumns(Set<String> encryptedColumns) {
		this.encryptedColumns = encryptedColumns;
		return this;
	}
	public DBDatasetMetadata datasetType(String datasetType) {
		this.datasetType = datasetType;
		return this;
	}
	public DBDatasetMetadata namesRow(Integer namesRow) {
		this.namesRow = namesRow;
		return this;
	}
	public DBDatasetMetadata contentStartsOn(Integer contentStartsOn) {
		this.contentStartsOn = contentStartsOn;
		return this;
	}
	public DBDatasetMetadata treatEmptyAsNull(Boolean treatEmptyAsNull) {
		this.treatEmptyAsNull = treatEmptyAsNull;
		return this;
	}
	public DBDatasetMetadata treatTextAsNull(String treatTextAsNull) {
		this.treatTextAsNull = treatTextAsNull;
		return this;
	}
	public DBDatasetMetadata treatTextAsEmpty(String treatTextAsEmpty) {
		this.treatTextAsEmpty = treatTextAsEmpty;
		return this;
	}
	public DBDatasetMetadata currentRow(Integer currentRow) {
		this.currentRow = currentRow;
		return this;
	}

	/* ***************** Common methods **************** */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		DBDatasetMetadata dBDatasetMetadata = (DBDatasetMetadata) o;
		// Two distinct unsaved instances are never equal, even with identical fields, because only
		// an assigned id counts.
		if (dBDatasetMetadata.getId() == null || getId() == null) {
			return false;
		}
		return Objects.equals(getId(), dBDatasetMetadata.getId());
	}

	@Override
	public int hashCode() {
		// The hash depends only on id, so every unsaved instance hashes to 0 and the value changes
		// once an id is assigned. An instance put into a hash-based collection before saving may
		// not be found afterwards.
		return Objects.hashCode(getId());
	}

	@Override
	public String toString() {
		// Lists every persisted field, including both column sets; this is what the service's
		// trace log prints for found rows.
		return "DatasetDB{" + "id=" + getId() + ", dbCache='" + getDbCache() + "', recalc='" + isRecalc() + "', projectId='" + getProjectId() + "', datasetId='" + getDatasetId() + "', cursorId='" + getCursorId() + "', internalResourceId='" + getInternalResourceId()
				+ "', classificationId='" + getClassificationId() + "', schemaName='" + getSchemaName() + "', dictionaryName='" + getDictionaryName() + "', groupName='" + getGroupName() + "', seed='" + getSeed() + "', dataPath='" 
				+ getDataPath() + "', dataOrigin='" + getDataOrigin() + "', displayPath='" + getDisplayPath() + "', displayName='" + getDisplayName()
				+ "', totalRows=" + getTotalRows() + ", datasetType=" + getDatasetType() + ", namesRow=" + getNamesRow() + ", contentStartsOn=" + getContentStartsOn() + ", treatEmptyAsNull='" + isTreatEmptyAsNull() + "', treatTextAsNull='" + getTreatTextAsNull() 
				+ "', treatTextAsEmpty='" + getTreatTextAsEmpty() + "', currentRow=" + getCurrentRow() + ", columnNames=" + getColumnNames() + ", encryptedColumns=" + getEncryptedColumns() + ", uniqId="+ getUniqId() + "}";
	}

	/**
	 * Map from database representation of a dataset to the model object.
	 * This embodies the logic to transfer the sets of table column values back to their list equivalents in the model.
	 */
	public Dataset toModel() {
		// Builds a fresh model on each call. The sets are copied into new ArrayLists in set
		// iteration order, and getTotalRows().longValue() fails with a NullPointerException if
		// totalRows is null.
		return Dataset.builder()
				.projectId(this.getProjectId())
				.datasetId(this.getDatasetId())
				.internalResourceId(this.getInternalResourceId())
				.classificationId(this.getClassificationId())
				.originPart(this.getDataPath())
				.schemaName(this.getSchemaName())
				.dictionaryName(this.getDictionaryName())
				.groupName(this.getGroupName())
				.seed(this.getSeed())
				.originType(this.getDataOrigin())
				.displayPath(this.getDisplayPath())
				.displayName(this.getDisplayName())
				.totalRows(this.getTotalRows().longValue())
				.columnNames(new ArrayList<>(this.getColumnNames()))
				.encryptedColumns(new ArrayList<>(this.getEncryptedColumns()))
				.datasetType(this.getDatasetType())
				.namesRow(this.getNamesRow())
				.contentStartsOn(this.getContentStartsOn())
				.treatEmptyAsNull(this.isTreatEmptyAsNull())
				.treatTextAsNull(this.getTreatTextAsNull())
				.treatTextAsEmpty(this.getTreatTextAsEmpty())
				.currentRow(this.getCurrentRow())
				.uniqId(this.getUniqId())
				.build();
	}
}
