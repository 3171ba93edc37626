package com.hcl.products.onetest.gateway.web.api.model.notification.channel.creation;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import javax.validation.constraints.NotNull;

/**
 * A channel to register. ChannelRegistrationDeserializer picks the kind from the fields present:
 * "locale" for a user-message webhook, "url" for a webhook, "host" for SMTP.
 */
@JsonDeserialize(using = ChannelRegistrationDeserializer.class)
public abstract class ChannelRegistration {

	/**
	 * Checked only when a validator runs. A body without "name" still deserializes, with name
	 * null.
	 */
	@NotNull
	private String name;

	/**
	 * The subclass deserializers bind "name" through setName after the kind is chosen.
	 */
	@JsonProperty("name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
