/*
 * Write-only request body. Callers fill it through the setters, and Jackson serialises the private
 * fields through their @JsonProperty annotations, so no getters are needed.
 */
package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * Body of a secrets entry creation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateSecretsResource {

	@JsonProperty("name")
	private String name;

	@JsonProperty("type")
	private SecretsType type;

	/**
	 * Maps each key to an UpdateSecret value and is written as a JSON object under "secrets".
	 */
	@JsonProperty("secrets")
	private Map<String, UpdateSecret> secrets;

	public void setName(String name) {
		this.name = name;
	}

	public void setType(SecretsType type) {
		this.type = type;
	}

	public void setSecrets(Map<String, UpdateSecret> secrets) {
		this.secrets = secrets;
	}
}
