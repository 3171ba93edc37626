/*
 * Jackson binds id, name and type from the secrets API answer by their property names and drops
 * any other field. With Jackson's default settings, a type outside SecretsType's constants fails
 * deserialization.
 */
package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Metadata of a secrets entry, as the secrets API answers it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiSecretsResource {

	@JsonProperty("id")
	private String id;

	@JsonProperty("name")
	private String name;

	@JsonProperty("type")
	private SecretsType type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public SecretsType getType() {
		return type;
	}

	public void setType(SecretsType type) {
		this.type = type;
	}
}
