/*
 * Spring configuration that binds the assets-update input channel and routes each incoming message
 * to assetsUpdate. It is active only when the enable property under its prefix is "true"; if the
 * property is missing, it stays off.
 */
package com.hcl.products.onetest.tam.client.stream;

import com.hcl.products.onetest.tam.model.stream.AssetsUpdatedEvent;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.stream.annotation.EnableBinding;
import org.springframework.cloud.stream.annotation.StreamListener;
import org.springframework.context.annotation.Configuration;
import org.springframework.messaging.handler.annotation.Payload;

/**
 * Listener for messages on the assets-update-in stream.
 */
@Configuration
@EnableBinding(IAssetsUpdateStream.class)
@ConditionalOnProperty(prefix="com.hcl.products.onetest.tam-client.auto-configure-assets-update-stream-listener", name="enable", matchIfMissing=false, havingValue="true")
public interface IAssetsUpdateListener {

	@StreamListener("assets-update-in")
	void assetsUpdate(@Payload AssetsUpdatedEvent assetsUpdate);
	
}
