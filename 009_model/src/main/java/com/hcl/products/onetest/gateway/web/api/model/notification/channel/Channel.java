package com.hcl.products.onetest.gateway.web.api.model.notification.channel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A registered notification channel, as the notification service lists it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Channel {

	/**
	 * There are no setters, so Jackson fills these fields directly. Unknown members in the listing
	 * are skipped.
	 */
	@JsonProperty("name")
	private String name;

	@JsonProperty("type")
	private String type;

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
