package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Answer of the token endpoint (OAuth2 token response).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenResponse {

	/**
	 * Only access_token is read; refresh_token and expires_in are ignored.
	 */
	@JsonProperty("access_token")
	private String accessToken;

	public String getAccessToken() {
		return accessToken;
	}
}
