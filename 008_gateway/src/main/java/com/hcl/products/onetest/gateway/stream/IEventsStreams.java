/*
 * Declares the Spring Cloud Stream channel pair for cloud events: an outbound channel named
 * event-out and an inbound subscribable channel named event-in.
 */
package com.hcl.products.onetest.gateway.stream;

import org.springframework.cloud.stream.annotation.Input;
import org.springframework.cloud.stream.annotation.Output;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.SubscribableChannel;

public interface IEventsStreams {

    @Output("event-out")
    MessageChannel outboundEvents();

    @Input("event-in")
    SubscribableChannel inboundEvents();

}
