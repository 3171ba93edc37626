package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Change of the access list of a secrets entry: users to add and users to remove.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateSecretsACL {

	@JsonProperty("add")
	private List<String> add;

	@JsonProperty("remove")
	private List<String> remove;

	public List<String> getAdd() {
		return add;
	}

	public void setAdd(List<String> add) {
		this.add = add;
	}

	public List<String> getRemove() {
		return remove;
	}

	public void setRemove(List<String> remove) {
		this.remove = remove;
	}
}
