/*
 * Holds the payload of an assets-update event: a project or space id, a repository id, a branch
 * name and a per-asset-type summary of update details. Instances come only from the nested
 * builder, either in code through builder() or from JSON, since Jackson is pointed at that same
 * builder. The builder keeps the summary in an EnumMap keyed by AssetType, so the summary iterates
 * and serializes in enum declaration order.
 */
package com.hcl.products.onetest.tam.model.stream;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.hcl.products.onetest.tam.model.AssetType;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.EnumMap;
import java.util.Map;

@Schema(description = "Assets Update event data.")
@JsonDeserialize(builder = AssetsUpdateData.Builder.class)
public class AssetsUpdateData
{
	@Schema(description = "ProjectId of updated assets")
	private final String projectId;
	@Schema(description = "SpaceId of changed assets")
	private final String spaceId;
	@Schema(description = "RepositoryId of updated assets")
	private final String repositoryId;
	@Schema(description = "Assets update summary corresponds to this branch of repository")
	private final String branchName;
	@Schema(description = "Updated assetIds and count for respective asset type")
	private final Map<AssetType, UpdateDetails> updateSummary;

	public AssetsUpdateData(Builder builder)
	{
		this.projectId = builder.projectId;
		this.spaceId = builder.spaceId;
		this.repositoryId = builder.repositoryId;
		this.branchName = builder.branchName;
		// The built object keeps the builder's own map, not a copy, so a later updateSummary call
		// on the same builder also changes this object's summary.
		this.updateSummary = builder.updateSummary;
	}

	/**
	 * NON_NULL drops projectId and spaceId from the JSON when they are unset, while repositoryId
	 * and branchName are written even when null.
	 */
	@JsonGetter ("projectId")
	@JsonInclude (value = NON_NULL)
	public String getProjectId()
	{
		return projectId;
	}

	@JsonGetter ("spaceId")
	@JsonInclude (value = NON_NULL)
	public String getSpaceId() {
		return spaceId;
	}

	@JsonGetter ("repositoryId")
	public String getRepositoryId() {
		return repositoryId;
	}

	@JsonGetter ("branchName")
	public String getBranchName() {
		return branchName;
	}

	@JsonGetter ("updateSummary")
	public Map<AssetType, UpdateDetails> getUpdateSummary()
	{
		return updateSummary;
	}

	public static Builder builder()
	{
		return new Builder();
	}

	public static class Builder
	{
		private String projectId;
		private String spaceId;
		private String repositoryId;
		private String branchName;
		Map<AssetType, UpdateDetails> updateSummary = new EnumMap<>(AssetType.class);

		@JsonProperty ("projectId")
		public Builder projectId(String projectId)
		{
			this.projectId = projectId;
			return this;
		}

		@JsonProperty ("spaceId")
		public Builder spaceId(String spaceId) {
			this.spaceId = spaceId;
			return this;
		}


		@JsonProperty ("repositoryId")
		public Builder repositoryId(String repositoryId)
		{
			this.repositoryId = repositoryId;
			return this;
		}

		@JsonProperty ("branchName")
		public Builder branchName(String branchName)
		{
			this.branchName = branchName;
			return this;
		}

		@JsonProperty ("updateSummary")
		public Builder updateSummary(Map<AssetType, UpdateDetails> updateSummary)
		{
			// Merges into the existing map instead of replacing it: a call with key A and then one
			// with key B leaves both, and a repeated key keeps the later value. A null argument
			// fails inside putAll.
			this.updateSummary.putAll(updateSummary);
			return this;
		}

		public AssetsUpdateData build()
		{
			return new AssetsUpdateData(this);
		}
	}
}
