/*
 * Holds a git platform, an API URL and an access token. The Jackson-bound constructor sets them
 * once, and plain getters read them back.
 */
package com.hcl.products.onetest.tam.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class GitAPICredential {

	private final GitPlatform platform;

	private final String url;

	private final String token;

	/**
	 * Any of the three properties may be missing from the JSON; a missing one arrives as null.
	 */
	@JsonCreator
	public GitAPICredential(@JsonProperty("platform") GitPlatform platform, @JsonProperty("url") String url,
			@JsonProperty("token") String token) {
		this.platform = platform;
		this.url = url;
		this.token = token;
	}

	public GitPlatform getPlatform() {
		return platform;
	}

	public String getUrl() {
		return url;
	}

	public String getToken() {
		return token;
	}
}
