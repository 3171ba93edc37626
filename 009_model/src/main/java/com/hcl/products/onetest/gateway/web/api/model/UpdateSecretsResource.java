package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * Body of a secrets entry update. A secret put with a null value is removed from the entry, so the
 * null is written out.
 */
public class UpdateSecretsResource {

	@JsonProperty("secrets")
	private Map<String, UpdateSecret> secrets;

	public UpdateSecretsResource putSecretsItem(String key, UpdateSecret secretsItem) {
		// The map is made on the first put; until then secrets stays null.
		if (this.secrets == null) {
			this.secrets = new HashMap<>();
		}
		// Putting the same key twice keeps only the last value.
		this.secrets.put(key, secretsItem);
		return this;
	}
}
