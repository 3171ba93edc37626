/*
 * ChannelRegistration variant carrying the target URL; JsonDeserializer.None makes Jackson bind it
 * through setters instead of reusing the parent's kind-picking deserializer.
 */
package com.hcl.products.onetest.gateway.web.api.model.notification.channel.creation;

import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.net.URL;

import javax.validation.constraints.NotNull;

/**
 * A channel that posts events to a URL.
 */
@JsonDeserialize(using = JsonDeserializer.None.class)
public class WebhookChannelRegistration extends ChannelRegistration {

	@NotNull
	private URL url;

	public URL getUrl() {
		return url;
	}

	public void setUrl(URL url) {
		this.url = url;
	}
}
