/*
 * Declares the assets-update-in input channel that IAssetsUpdateListener binds and listens on.
 */
package com.hcl.products.onetest.tam.client.stream;

import org.springframework.cloud.stream.annotation.Input;
import org.springframework.messaging.SubscribableChannel;

/**
 * Input channel of the assets-update-in stream.
 */
public interface IAssetsUpdateStream {

	@Input("assets-update-in")
	SubscribableChannel inboundAssetsUpdate();

}
