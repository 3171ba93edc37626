package com.hcl.products.onetest.datasets.service.persistence;

import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.model.EditorIdentity;
import com.hcl.products.onetest.datasets.model.OriginEnum;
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

/**
 * A database entity that contains the parameters of a dataset.
 * 
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
public class DatasetMetadata implements Serializable
{
	/**
	 * Keep the Java serializable verifier happy.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The primary unique identity of the entity. Auto-generated.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	private Long id;

	/**
	 * The project identity the dataset belongs to.
	 */
	@Column(name = "project_id")
	private String projectId;

	/**
	 * The identity of the dataset we are describing.
	 */
	@Column(name = "dataset_id", nullable = false, length = 1024)
	private String datasetId;
	
	/**
	 * The identity of the actual cursor into the dataset we are describing.
	 */
	@Column(name = "cursor_id")
	private String cursorId;

	/**
	 * Set to true if the dataset is editable. Derived from the dataset type and displayPath.
	 */
	@Column(name = "editable")
	private Boolean editable;
	
	/**
	 * The resource identity where data is stored in persistence.
	 */
	@Column(name = "internal_resource_id")
	private String internalResourceId;
	
	/**
	 * ID of the classification attached to the dataset.
	 */
	@Column(name = "classification_id")
	private String classificationId;
	
	/**
	 * The dataset's unique ID. Used to determine uniqueness.
	 */
	@Column(name = "uniq_id")
	private String uniqId;

	/**
	 * The 'display path' human readable version of where a file is located.
	 */
	@Column(name = "display_path", length = 1024)
	private String displayPath;
	
	/**
	 * The display name of the entity persisted.
	 */
	@Column(name = "display_name")
	private String displayName;
	
	/**
	 * The total number of rows in the dataset. Set to zero when the model does not provide a row count.
	 * 
	 */
	@Column(name = "total_rows")
	private Integer totalRows;

	/**
	 * The list of column names that was defined in the dataset.
	 */
	@Column(name = "column_names", nullable = false)
	@ElementCollection(fetch = FetchType.EAGER)
	private Set<String> columnNames;
	
	/**
	 * Delimited string value that contains the field names.
	 */
	@Column(name = "column_names_str", length = 5000)
	private String columnNamesStr;
	
	/**
	 * The list of column names that should be encrypted in the dataset.
	 */
	@Column(name = "encrypted_columns", nullable = false)
	@ElementCollection(fetch = FetchType.EAGER)
	private Set<String> encryptedColumns;
	
	/**
	 * The list of user names that are editing the dataset.
	 */
	@Column(name = "editing_users", nullable = false)
	@ElementCollection(fetch = FetchType.EAGER)
	private Set<String> editingUsers;
	
	/**
	 * The type of dataset to apply the defaults from.
	 */
	@Column(name = "dataset_type")
	private String datasetType;

	/**
	 * The row in the dataset file where coluimn definitions are declared at.
	 */
	@Column(name = "names_row")
	private Integer namesRow;
	
	/**
	 * The first row in the dataset file where data items are defined.
	 */
	@Column(name = "content_starts_on")
	private Integer contentStartsOn;

	/**
	 * Whether or not to treat an empty field as a null field when reading the file.
	 */
	@Column(name = "treat_empty_as_null")
	private Boolean treatEmptyAsNull;
	
	/**
	 * If the value is equal to this field value, then treat it as null .
	 */
	@Column(name = "treat_text_as_null")
	private String treatTextAsNull;
	
	/**
	 * If the value is equal to this field value, then treat it as a blank string on import.
	 */
	@Column(name = "treat_text_as_empty")
	private String treatTextAsEmpty;
	
	/**
	 * The current row of the cursor. Note that it is quite possible for this to be greater than the total number of rows.
	 */
	@Column(name = "current_row")
	private Integer currentRow;
	
	/**
	 * The optional parameter which defines the separator character for the dataset.
	 */
	@Column(name = "separator", nullable = false)
	private String separator;
	
	
	/**
	 * Basic constructor.
	 */
	DatasetMetadata()
	{
		
	}
	
	/**
	 * Constructor which builds out our initial persistence object.
	 * 
	 * @param model The model sourced from the datatier.
	 * @param cursorId The identity of the cursor.
	 * 
	 * @throws NullPointerException if the model is null.
	 */
	DatasetMetadata(Dataset model, String cursorId)
	{
		// The model must not be null; its first access here throws NullPointerException.
		setProjectId(model.getProjectId());
		setClassificationId(model.getClassificationId());
		setContentStartsOn(model.getContentStartsOn());
		setCurrentRow(model.getCurrentRow());
		setDatasetId(model.getDatasetId());
		setCursorId(cursorId);
		setDisplayName(model.getDisplayName());
		setDisplayPath(model.getDisplayPath());
		// Copied into new sets so later changes to the model's lists don't touch the entity; this
		// throws if the model's column or encrypted lists are null.
		setColumnNames(new HashSet<>(model.getColumnNames()));
		// The delimited string keeps column order, which the set above loses; toModel rebuilds the
		// ordered header list from it.
		setColumnNamesStr(ParseUtils.createString(model.getColumnNames(), model.getSeparator()));
		setEncryptedColumns(new HashSet<>(model.getEncryptedColumns()));
		
		HashSet<String> editingUsersSet = new HashSet<>();
		// A null editor list becomes an empty set, since the column is not nullable.
		if(model.getEditingUsers() != null)
		{
			for(EditorIdentity identity : model.getEditingUsers())
			{
				// Only the editor's name is kept; the other identity fields are lost and come back
				// as null in toModel.
				editingUsersSet.add(identity.getName());
			}
		}
		setEditingUsers(editingUsersSet);
		setInternalResourceId(model.getInternalResourceId());
		setDatasetType(model.getDatasetType());
		setNamesRow(model.getNamesRow());

		// A missing row count is stored as 0 so toModel can call longValue without a null check.
		if(model.getTotalRows() == null)
		{
			setTotalRows(0);
		}
		else
		{
			setTotalRows(model.getTotalRows().intValue());
		}
		
		setTreatEmptyAsNull(model.getTreatEmptyAsNull());
		setTreatTextAsEmpty(model.getTreatTextAsEmpty());
		setTreatTextAsNull(model.getTreatTextAsNull());
		setUniqId(model.getUniqId());
		setSeparator(model.getSeparator());

	}

	public Long getId()
	{
		return id;
	}
	
	public void setId(Long id)
	{
		this.id = id;
	}
	
	public String getProjectId() 
	{
		return projectId;
	}
	
	public void setProjectId(String projectId) 
	{
		this.projectId = projectId;
	}

	public String getDatasetId()
	{
		return datasetId;
	}
	
	public void setDatasetId(String datasetId)
	{
		this.datasetId = datasetId;
	}
	
	public String getCursorId()
	{
		return cursorId;
	}
	
	public void setCursorId(String cursorId)
	{
		this.cursorId = cursorId;
	}
	
	public String getInternalResourceId()
	{
		return internalResourceId;
	}

	public void setUniqId(String uniqId)
	{
		this.uniqId = uniqId;
	}
	
	public String getUniqId()
	{
		return uniqId;
	}
	
	public void setInternalResourceId(String internalResourceId)
	{
		this.internalResourceId = internalResourceId;
	}

	public String getClassificationId()
	{
		return classificationId;
	}

	public void setClassificationId(String classificationId)
	{
		this.classificationId = classificationId;
	}
	
	public String getDisplayPath()
	{
		return displayPath;
	}

	public void setDisplayPath(String displayPath)
	{
		this.displayPath = displayPath;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public Integer getTotalRows()
	{
		return totalRows;
	}

	public void setTotalRows(Integer totalRows)
	{
		this.totalRows = totalRows;
	}

	public Set<String> getColumnNames()
	{
		return columnNames;
	}

	public void setColumnNames(Set<String> columnNames)
	{
		this.columnNames = columnNames;
	}
	
	public String getColumnNamesStr()
	{
		return columnNamesStr;
	}
	
	public void setColumnNamesStr(String columnNamesStr)
	{
		this.columnNamesStr = columnNamesStr;
	}

	public Set<String> getEncryptedColumns()
	{
		return encryptedColumns;
	}

	public void setEncryptedColumns(Set<String> encryptedColumns)
	{
		this.encryptedColumns = encryptedColumns;
	}
	
	public Set<String> getEditingUsers()
	{
		return editingUsers;
	}
	
	public void setEditingUsers(Set<String> editingUsers)
	{
		this.editingUsers = editingUsers;
	}
	
	public String getDatasetType()
	{
		return datasetType;
	}
	
	public void setDatasetType(String datasetType)
	{
		this.datasetType = datasetType;
	}
	
	public Integer getNamesRow()
	{
		return namesRow;
	}
	
	public void setNamesRow(Integer namesRow)
	{
		this.namesRow = namesRow;
	}
	
	public Integer getContentStartsOn()
	{
		return contentStartsOn;
	}
	
	public void setContentStartsOn(Integer contentStartsOn)
	{
		this.contentStartsOn = contentStartsOn;
	}
	
	public void setEditable( Boolean editable )
	{
		this.editable = editable;
	}

	public Boolean isEditable()
	{
		return editable;
	}

	public Boolean isTreatEmptyAsNull()
	{
		return treatEmptyAsNull;
	}

	public void setTreatEmptyAsNull(Boolean treatEmptyAsNull)
	{
		this.treatEmptyAsNull = treatEmptyAsNull;
	}

	public String getTreatTextAsNull()
	{
		return treatTextAsNull;
	}

	public void setTreatTextAsNull(String treatTextAsNull)
	{
		this.treatTextAsNull = treatTextAsNull;
	}

	public String getTreatTextAsEmpty()
	{
		return treatTextAsEmpty;
	}

	public void setTreatTextAsEmpty(String treatTextAsEmpty)
	{
		this.treatTextAsEmpty = treatTextAsEmpty;
	}
	
	public Integer getCurrentRow()
	{
		return currentRow;
	}
	
	public void setCurrentRow(Integer currentRow)
	{
		this.currentRow = currentRow;
	}
	
	public String getSeparator()
	{
		return separator;
	}
	
	public void setSeparator(String separator)
	{
		this.separator = separator;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if ((o == null) || getClass() != o.getClass())
		{
			return false;
		}
		DatasetMetadata dBDatasetMetadata = (DatasetMetadata) o;
		// Entities not yet saved have no id and are never equal to another instance, even one with
		// the same content.
		if ((dBDatasetMetadata.getId() == null) || (getId() == null))
		{
			return false;
		}
		return Objects.equals(getId(), dBDatasetMetadata.getId());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// A null id hashes to 0; the hash changes once the id is assigned, so don't keep unsaved
		// entities in hashed sets.
		return Objects.hashCode(getId());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "DatasetDB{" + "id=" + getId() + ", projectId='" + getProjectId() + "', datasetId='" + getDatasetId() + "', cursorId='" + getCursorId()
				+ "', internalResourceId='" + getInternalResourceId() + "', classificationId='" + getClassificationId() + "', displayPath='" + getDisplayPath()
				+ "', displayName='" + getDisplayName() + "', editable='" + isEditable() + "', totalRows=" + getTotalRows() + ", datasetType="
				+ getDatasetType() + ", namesRow=" + getNamesRow() + ", contentStartsOn=" + getContentStartsOn() + ", treatEmptyAsNull='"
				+ isTreatEmptyAsNull() + "', treatTextAsNull='" + getTreatTextAsNull() + "', treatTextAsEmpty='" + getTreatTextAsEmpty()
				+ "', currentRow=" + getCurrentRow() + ", columnNames=" + getColumnNames() + ", columnNamesStr=" + getColumnNamesStr()
				+ ", encryptedColumns=" + getEncryptedColumns() + ", editingUsers=" + getEditingUsers() + ", separator=" + getSeparator() + ", uniqId="
				+ getUniqId() + "}";
	}

	/**
	 * Convert the dataset metadata entity to the API model.
	 * 
	 * @return The returned API model. The dataset data will be left empty. <i>editable</i> will be set.
	 */
	public Dataset toModel()
	{
		// editable is recomputed from type and display path each time, so the stored value can be
		// stale until this runs.
		setEditable( DatasetsUtil.isEditable( this.datasetType, this.displayPath ) );
		
		List<String> hdrs = new ArrayList<>();
		// A null separator falls back to a comma, for example "a,b,c" parses to three headers.
		ParseUtils.parseString( getColumnNamesStr(), hdrs, getSeparator() == null ? "," : getSeparator() );

		List<EditorIdentity> editingUsersList = new ArrayList<>();
		
		// Throws NullPointerException if editingUsers was never set, as with the no-argument
		// constructor.
		for( String name : getEditingUsers() )
		{
			editingUsersList.add(new EditorIdentity(null, name, null));
		}
		
		// Origin is always LOCAL; dataset contents are not included.
		return Dataset.builder()
				.originType( OriginEnum.LOCAL.toString() )
				.projectId(this.getProjectId())
				.datasetId(this.getDatasetId())
				.internalResourceId(this.getInternalResourceId())
				.classificationId(this.getClassificationId())
				.editable(this.isEditable())
				.displayPath(this.getDisplayPath())
				.displayName(this.getDisplayName())
				.totalRows(this.getTotalRows().longValue())
				.columnNames(hdrs)
				.encryptedColumns(new ArrayList<>( getEncryptedColumns()))
				.editingUsers(editingUsersList)
				.separator(this.getSeparator())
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
