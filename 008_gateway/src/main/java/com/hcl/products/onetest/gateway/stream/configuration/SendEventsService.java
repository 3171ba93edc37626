/*
 * Publishes cloud events by wrapping each one as a message payload and sending it on the injected
 * binding's event-out channel.
 */
package com.hcl.products.onetest.gateway.stream.configuration;

import com.hcl.onetest.common.event.cloudevents.CloudEvent;
import com.hcl.products.onetest.gateway.stream.IEventsStreams;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.stereotype.Service;

@Service
public class SendEventsService {

    @Autowired
    private IEventsStreams        eventsStreams;

    public void sendEvent(CloudEvent<?, ?, ?, ?> event) {
        // No headers are added, so the event object is the whole message body.
        eventsStreams.outboundEvents().send(MessageBuilder.withPayload(event).build());
    }

}
