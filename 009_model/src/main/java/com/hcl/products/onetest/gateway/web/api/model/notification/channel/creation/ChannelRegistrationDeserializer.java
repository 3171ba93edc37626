/*
 * Picks the channel registration subtype for a JSON object by which keys it has, checked in order:
 * locale, then url, then host. The tree is read once and rebound with the codec. An object with
 * none of these keys fails with an IOException.
 */
package com.hcl.products.onetest.gateway.web.api.model.notification.channel.creation;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

public class ChannelRegistrationDeserializer extends StdDeserializer<ChannelRegistration> {

    private static final long serialVersionUID = 1L;

    public ChannelRegistrationDeserializer() {
        this(null);
    }

    public ChannelRegistrationDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public ChannelRegistration deserialize(JsonParser jp, DeserializationContext ctxt)
            throws IOException {
        JsonNode node = jp.getCodec().readTree(jp);
        // Checked before url because a user-message webhook also has a url. In the other order,
        // {"url": ..., "locale": "en"} would bind as a plain webhook. A key sent as JSON null
        // still counts, since get returns a NullNode.
        if (node.get("locale") != null) {
        	return jp.getCodec().treeToValue(node, UserMessageWebhookChannelRegistration.class);
        }
        
        if (node.get("url") != null) {
        	return jp.getCodec().treeToValue(node, WebhookChannelRegistration.class);
        }

        if (node.get("host") != null) {
        	return jp.getCodec().treeToValue(node, SMTPChannelRegistration.class);
        }

        throw new IOException("Unknown channel registration type");
    }
}
