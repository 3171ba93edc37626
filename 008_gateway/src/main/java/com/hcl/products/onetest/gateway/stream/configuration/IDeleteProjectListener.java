/*
 * Binds the project-delete-in channel and declares a listener method that receives each message on
 * it as a ProjectDeletedEvent payload. Both the binding and the listener apply only when the
 * delete-project-stream-listener enable property is exactly true, and they are skipped if it is
 * missing.
 */
package com.hcl.products.onetest.gateway.stream.configuration;

import com.hcl.products.onetest.gateway.stream.IProjectDeleteStreams;
import com.hcl.products.onetest.gateway.web.api.model.stream.ProjectDeletedEvent;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.stream.annotation.EnableBinding;
import org.springframework.cloud.stream.annotation.StreamListener;
import org.springframework.context.annotation.Configuration;
import org.springframework.messaging.handler.annotation.Payload;

@Configuration
@EnableBinding(IProjectDeleteStreams.class)
@ConditionalOnProperty(prefix = "com.hcl.products.onetest.gateway-client.auto-configure-delete-project-stream-listener", name="enable", matchIfMissing=false, havingValue="true")
public interface IDeleteProjectListener {

    /**
     * This name must match the Input name in IProjectDeleteStreams; the message body is converted
     * to ProjectDeletedEvent before the call.
     */
    @StreamListener("project-delete-in")
    void projectDeleted(@Payload ProjectDeletedEvent event);
    
}
