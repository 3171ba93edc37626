/*
 * ChannelRegistration variant carrying the SMTP host; JsonDeserializer.None makes Jackson bind it
 * through setters instead of reusing the parent's kind-picking deserializer.
 */
package com.hcl.products.onetest.gateway.web.api.model.notification.channel.creation;

import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import javax.validation.constraints.NotNull;

/**
 * A channel that mails events through an SMTP server.
 */
@JsonDeserialize(using = JsonDeserializer.None.class)
public class SMTPChannelRegistration extends ChannelRegistration {

	@NotNull
	private String host;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}
}
