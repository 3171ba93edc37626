/*
 * Spring configuration that binds the workbench-update input channel and passes each message to
 * workbenchUpdate. It loads only when its enable property is "true"; an unset property leaves it
 * disabled.
 */
package com.hcl.products.onetest.tam.client.stream;

import com.hcl.products.onetest.tam.model.stream.workbench.WorkbenchEditUpdateEvent;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.stream.annotation.EnableBinding;
import org.springframework.cloud.stream.annotation.StreamListener;
import org.springframework.context.annotation.Configuration;
import org.springframework.messaging.handler.annotation.Payload;

@Configuration
@EnableBinding(IWorkbenchUpdateStream.class)
@ConditionalOnProperty(prefix = "com.hcl.products.onetest.tam-client.auto-configure-workbench-update-stream-listener", name = "enable", matchIfMissing = false, havingValue = "true")
public interface IWorkbenchUpdateListener {

	@StreamListener("workbench-update-in")
	void workbenchUpdate(@Payload WorkbenchEditUpdateEvent workbenchEditUpdateEvent);
}
