package com.hcl.products.onetest.gateway.stream.configuration;

import com.hcl.onetest.common.event.cloudevents.CloudEvent;
import com.hcl.products.onetest.gateway.stream.IEventsStreams;

import org.springframework.cloud.stream.annotation.EnableBinding;
import org.springframework.cloud.stream.annotation.StreamListener;
import org.springframework.context.annotation.Configuration;
import org.springframework.messaging.handler.annotation.Payload;

/**
 * Its binding comes with CloudEventConfiguration, so it follows that configuration's enable
 * property rather than having its own.
 */
@Configuration
@EnableBinding(IEventsStreams.class)
public interface IEventsListener {

    /**
     * Payload is converted to CloudEvent; the type parameters are left open.
     */
    @StreamListener("event-in")
    void receiveEvent(@Payload CloudEvent<?, ?, ?, ?> event);
}
