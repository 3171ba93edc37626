/*
 * Spring configuration that binds the repository-delete input channel and delivers each message to
 * repositoryDeleted. It is enabled only when its enable property equals "true"; if the property is
 * absent, the binding is skipped.
 */
package com.hcl.products.onetest.tam.client.stream;

import com.hcl.products.onetest.tam.model.stream.RepositoryDeletedEvent;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.stream.annotation.EnableBinding;
import org.springframework.cloud.stream.annotation.StreamListener;
import org.springframework.context.annotation.Configuration;
import org.springframework.messaging.handler.annotation.Payload;

/**
 * Listener for messages on the repository-delete-in stream.
 */
@Configuration
@EnableBinding(IRepositoryDeleteStreams.class)
@ConditionalOnProperty(prefix="com.hcl.products.onetest.tam-client.auto-configure-repository-delete-stream-listener", name="enable", matchIfMissing=false, havingValue="true")
public interface IRepositoryDeleteListener {

	@StreamListener("repository-delete-in")
	void repositoryDeleted(@Payload RepositoryDeletedEvent repositoryDeletedEvent);
	
}
