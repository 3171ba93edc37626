/*
 * Declares one inbound channel, project-delete-in, on which project deletion events arrive.
 */
package com.hcl.products.onetest.gateway.stream;

import org.springframework.cloud.stream.annotation.Input;
import org.springframework.messaging.SubscribableChannel;

public interface IProjectDeleteStreams{
    @Input("project-delete-in")
    SubscribableChannel inboundProjectDeletions();
    
}
