package com.hcl.products.onetest.tam.model.stream;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Set;

/**
 * One part of an UpdateDetails summary: how many assets of a type changed, and their ids.
 */
public class UpdatedAssetIdsWithCount
{
	/**
	 * Both fields are filled from JSON through their annotations; the class declares no accessors.
	 */
	@JsonProperty ("count")
	@Schema (description = "Number of updated assets")
	private int count;
	@JsonProperty ("assetIds")
	@Schema (description = "Ids of updated assets")
	private Set<String> assetIds;
}
