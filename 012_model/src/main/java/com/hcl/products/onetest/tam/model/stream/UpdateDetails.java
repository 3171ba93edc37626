/*
 * Mutable bean holding, for one asset type, the added, modified and deleted assets, each as an
 * UpdatedAssetIdsWithCount; AssetsUpdateData maps asset types to these. Jackson builds it with the
 * implicit no-argument constructor and fills the annotated properties.
 */
package com.hcl.products.onetest.tam.model.stream;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

public class UpdateDetails
{
	/**
	 * NON_EMPTY leaves any unset category out of the JSON, so an update with only additions writes
	 * just the added entry.
	 */
	@JsonProperty ("added")
	@JsonInclude (JsonInclude.Include.NON_EMPTY)
	@Schema (description = "Added assets count with assetIds")
	private UpdatedAssetIdsWithCount added;
	@JsonProperty ("modified")
	@JsonInclude (JsonInclude.Include.NON_EMPTY)
	@Schema (description = "Modified assets count with assetIds")
	private UpdatedAssetIdsWithCount modified;
	@JsonProperty ("deleted")

	@JsonInclude (JsonInclude.Include.NON_EMPTY)
	@Schema (description = "Deleted assets count with assetIds")
	private UpdatedAssetIdsWithCount deleted;

	public UpdatedAssetIdsWithCount getAdded()
	{
		return added;
	}

	public void setAdded(UpdatedAssetIdsWithCount added)
	{
		this.added = added;
	}

	public UpdatedAssetIdsWithCount getModified()
	{
		return modified;
	}

	public void setModified(UpdatedAssetIdsWithCount modified)
	{
		this.modified = modified;
	}

	public UpdatedAssetIdsWithCount getDeleted()
	{
		return deleted;
	}

	public void setDeleted(UpdatedAssetIdsWithCount deleted)
	{
		this.deleted = deleted;
	}
}
