/*
 * Maps datasets of TAM origin onto table dataset_md_tam, adding asset, repository, part, revision,
 * user and change-type columns to the inherited DatasetMetadata fields. The constructor fills them
 * from the model's origin properties, and toModel writes them back under the same names. assetId
 * pairs with originId and assetRevision with originBranch. A null userId marks the shared row and
 * a non-null one a user's own copy; the service's queries use this to choose between versions.
 * Equality and hashing use only the persistence id.
 */
package com.hcl.products.onetest.datasets.service.persistence;

import com.hcl.products.onetest.datasets.model.Dataset;
import com.hcl.products.onetest.datasets.model.OriginEnum;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "dataset_md_tam")
public class DatasetMetadataTAM extends DatasetMetadata {
	private static final long serialVersionUID = 1L;

	/**
	 * This column and the next three are mapped as non-null, so a stored model is expected to
	 * supply originId, originRepoId, originPart and originBranch.
	 */
	@Column(name = "asset_id", nullable = false, length = 1024)
	private String assetId;

	@Column(name = "repo_id", nullable = false, length = 1024)
	private String repoId;

	@Column(name = "part_id", nullable = false, length = 1024)
	private String partId;

	@Column(name = "asset_revision", nullable = false, length = 1024)
	private String assetRevision;

	/**
	 * Nullable by design: the repository queries treat a null user id as the shared version and a
	 * matching non-null one as that user's copy.
	 */
	@Column(name = "user_id", nullable = true, length = 255)
	private String userId;

	/**
	 * Copied from the model's originChangeType and nullable, so datasets without a change type
	 * still map.
	 */
	@Column(name = "change_type", nullable = true, length = 255)
	private String changeType;

	/**
	 * No-argument constructor that JPA uses to build instances from rows.
	 */
	DatasetMetadataTAM() {

	}

	/**
	 * The superclass copies the shared fields and cursor id first. The setters then copy each
	 * origin value as is, nulls included. The id stays unset here, and the service sets it when
	 * updating an existing row.
	 */
	DatasetMetadataTAM(Dataset model, String cursorId) {
		super(model, cursorId);
		this.setAssetId(model.getOriginId());
		this.setRepoId(model.getOriginRepoId());
		this.setPartId(model.getOriginPart());
		this.setAssetRevision(model.getOriginBranch());
		this.setUserId(model.getOriginUserId());
		this.setChangeType(model.getOriginChangeType());
	}

	public String getAssetId() {
		return assetId;
	}

	public void setAssetId(String assetId) {
		this.assetId = assetId;
	}

	public String getRepoId() {
		return repoId;
	}

	public void setRepoId(String repoId) {
		this.repoId = repoId;
	}

	public String getPartId() {
		return partId;
	}

	public void setPartId(String partId) {
		this.partId = partId;
	}

	public String getAssetRevision() {
		return assetRevision;
	}

	public void setAssetRevision(String assetRevision) {
		this.assetRevision = assetRevision;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getChangeType() {
		return changeType;
	}

	public void setChangeType(String changeType) {
		this.changeType = changeType;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// The exact class must match, so a TAM entity never equals an OTD or base entity with the
		// same id.
		if (o == null || getClass() != o.getClass())
			return false;
		DatasetMetadataTAM dBDatasetMetadata = (DatasetMetadataTAM) o;
		// Entities without ids are never equal unless they are the same reference. The service's
		// list removal in searchByColumnNames depends on this id-only comparison.
		if (dBDatasetMetadata.getId() == null || this.getId() == null) {
			return false;
		}
		return Objects.equals(this.getId(), dBDatasetMetadata.getId());
	}

	@Override
	public int hashCode() {
		// Hashes only the id, consistent with equals; an entity without an id hashes to 0 until
		// one is assigned.
		return Objects.hashCode(this.getId());
	}

	@Override
	public String toString() {
		// The TAM-specific fields are appended after uniqId, following the inherited fields.
		return "DatasetDB{" + "id="	+ this.getId() + ", projectId='" + this.getProjectId() + '\'' + ", datasetId='"
				+ this.getDatasetId() + '\'' + ", cursorId='" + this.getCursorId() + '\'' + ", internalResourceId='"
				+ this.getInternalResourceId() + '\'' + ", classificationId='" + this.getClassificationId() + '\''

				+ ", displayPath='" + this.getDisplayPath() + '\'' + ", displayName='" + this.getDisplayName() + '\''
				+ ", totalRows=" + this.getTotalRows() + ", datasetType=" + this.getDatasetType() + ", namesRow="
				+ this.getNamesRow() + ", contentStartsOn=" + this.getContentStartsOn() + ", treatEmptyAsNull='"
				+ this.isTreatEmptyAsNull() + '\'' + ", treatTextAsNull='" + this.getTreatTextAsNull() + '\''
				+ ", treatTextAsEmpty='" + this.getTreatTextAsEmpty() + '\''

				+ ", currentRow=" + this.getCurrentRow() + ", columnNames=" + this.getColumnNames()
				+ ", encryptedColumns="
				+ this.getEncryptedColumns() + ", editingUsers=" + this.getEditingUsers() + ", separator="
				+ this.getSeparator() + ", uniqId=" + this.getUniqId()

				+ ", assetId=" + this.getAssetId() + ", repoId=" + this.getRepoId() + ", partId=" + this.getPartId()
				+ ", userId=" + this.getUserId() + ", changeType=" + this.getChangeType() + ", assetRevision="
				+ this.getAssetRevision() + '}';
	}

	@Override
	public Dataset toModel() {
		// Forces the TAM origin type, so a model read from this table routes back to the TAM
		// repository when DatasetMetadataServiceJPA.save is called. The remaining origin fields
		// mirror the constructor's mapping in reverse.
		return super.toModel().toBuilder()
				.originType(OriginEnum.TAM.toString())
				.originId(this.getAssetId())
				.originRepoId(this.getRepoId())
				.originPart(this.getPartId())
				.originBranch(this.getAssetRevision())
				.originUserId(this.getUserId())
				.originChangeType(this.getChangeType())
				.build();
	}
}
