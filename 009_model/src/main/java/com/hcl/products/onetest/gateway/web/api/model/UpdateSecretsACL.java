package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Change of the access list of a secrets entry: the ids of the users that may read it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateSecretsACL {

	/**
	 * Serialized as userIds, e.g. {"userIds":["u2"]}; null if never set.
	 */
	@JsonProperty("userIds")
	private List<String> userIds;

	public void setUserIds(List<String> userIds) {
		this.userIds = userIds;
	}
}
