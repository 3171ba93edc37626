/*
 * Maps datasets of OTD origin onto table dataset_md_otd, adding schema, dictionary, group and seed
 * columns to the fields inherited from DatasetMetadata. The constructor lets the superclass copy
 * the shared fields, then copies the five OTD values from the model. toModel reverses this by
 * rebuilding the superclass model with the OTD origin type and the same five values. Equality and
 * hashing rest only on the persistence id.
 */
package com.hcl.products.onetest.datasets.service.persistence;

import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.model.OriginEnum;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "dataset_md_otd")
public class DatasetMetadataOTD extends DatasetMetadata {
	private static final long serialVersionUID = 1L;

	@Column(name = "schema_dataset_id", length = 1024)
	private String schemaDatasetId;

	/**
	 * Mapped as non-null, unlike the other four OTD columns, so a model stored through this entity
	 * is expected to carry a schema name.
	 */
	@Column(name = "schema_name", nullable = false, length = 1024)
	private String schemaName;

	@Column(name = "dictionary_name")
	private String dictionaryName;

	@Column(name = "group_name")
	private String groupName;

	/**
	 * Boxed Long, so a model without a seed keeps null here instead of 0.
	 */
	@Column(name = "seed")
	private Long	seed;

	/**
	 * No-argument constructor that JPA uses to build instances from rows.
	 */
	DatasetMetadataOTD() {

	}

	/**
	 * The superclass fills the shared columns and cursor id first. The setters then copy the
	 * model's values as they are, nulls included. The id stays unset;
	 * DatasetMetadataServiceJPA.save copies it from an existing row so that saving updates that
	 * row.
	 */
	DatasetMetadataOTD(Dataset model, String cursorId) {
		super(model, cursorId);
		this.setSchemaDatasetId(model.getSchemaDatasetId());
		this.setSchemaName(model.getSchemaName());
		this.setDictionaryName(model.getDictionaryName());
		this.setGroupName(model.getGroupName());
		this.setSeed(model.getSeed());
	}

	public String getSchemaDatasetId() {
		return schemaDatasetId;
	}

	public void setSchemaDatasetId(String schemaDatasetId) {
		this.schemaDatasetId = schemaDatasetId;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public String getDictionaryName() {
		return dictionaryName;
	}

	public void setDictionaryName(String dictionaryName) {
		this.dictionaryName = dictionaryName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public Long getSeed() {
		return seed;
	}

	public void setSeed(Long seed) {
		this.seed = seed;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// The exact class must match, so an OTD entity never equals a base or TAM entity that has
		// the same id.
		if (o == null || getClass() != o.getClass())
			return false;
		DatasetMetadataOTD dBDatasetMetadata = (DatasetMetadataOTD) o;
		// Two entities without ids are never equal, even with identical content; only the same
		// reference, checked above, matches.
		if (dBDatasetMetadata.getId() == null || this.getId() == null) {
			return false;
		}
		return Objects.equals(this.getId(), dBDatasetMetadata.getId());
	}

	@Override
	public int hashCode() {
		// Hashes only the id, matching equals; an entity without an id hashes to 0, and its hash
		// changes once an id is assigned.
		return Objects.hashCode(this.getId());
	}

	@Override
	public String toString() {
		// Uses the same DatasetDB prefix as DatasetMetadataTAM.toString; the OTD fields sit
		// between classificationId and displayPath.
		return "DatasetDB{" + "id="	+ this.getId() + ", projectId='" + this.getProjectId() + '\'' + ", datasetId='"
				+ this.getDatasetId() + '\'' + ", cursorId='" + this.getCursorId() + '\'' + ", internalResourceId='"
				+ this.getInternalResourceId() + '\'' + ", classificationId='" + this.getClassificationId() + '\''
				+ ", schemaDatasetId='" + this.getSchemaDatasetId() + '\'' + ", schemaName='" + this.getSchemaName()
				+ '\''
				+ ", dictionaryName='" + this.getDictionaryName() + '\'' +

				", groupName='" + this.getGroupName() + '\'' +

				", seed='" + this.getSeed() + '\'' + ", displayPath='" + this.getDisplayPath() + '\'' + ", displayName='"
				+ this.getDisplayName() + '\'' + ", totalRows=" + this.getTotalRows() + ", datasetType="
				+ this.getDatasetType() + ", namesRow=" + this.getNamesRow() + ", contentStartsOn="
				+ this.getContentStartsOn() + ", treatEmptyAsNull='" + this.isTreatEmptyAsNull() + '\''
				+ ", treatTextAsNull='" + this.getTreatTextAsNull() + '\'' + ", treatTextAsEmpty='"
				+ this.getTreatTextAsEmpty() + '\''

				+ ", currentRow=" + this.getCurrentRow() + ", columnNames=" + this.getColumnNames()
				+ ", encryptedColumns="
				+ this.getEncryptedColumns() + ", editingUsers=" + this.getEditingUsers() + ", separator="
				+ this.getSeparator() + ", uniqId=" + this.getUniqId() + '}';
	}

	@Override
	public Dataset toModel() {
		// Overrides the origin type with OTD whatever the superclass set, and the service's save
		// compares this value to send the model back to the OTD repository.
		return super.toModel().toBuilder()
				.originType(OriginEnum.OTD.toString())
				.schemaDatasetId(this.getSchemaDatasetId())
				.schemaName(this.getSchemaName())
				.dictionaryName(this.getDictionaryName())
				.groupName(this.getGroupName())
				.seed(this.getSeed())
				.build();
	}
}
