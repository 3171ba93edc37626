/*
 * Declares the repository-delete-in input channel that IRepositoryDeleteListener binds to receive
 * repository deletion events.
 */
package com.hcl.products.onetest.tam.client.stream;

import org.springframework.cloud.stream.annotation.Input;
import org.springframework.messaging.SubscribableChannel;

/**
 * Input channel of the repository-delete-in stream.
 */
public interface IRepositoryDeleteStreams {

	@Input("repository-delete-in")
	SubscribableChannel inboundRepositoryDeletions();

}
