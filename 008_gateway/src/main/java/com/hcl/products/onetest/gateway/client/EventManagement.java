/*
 * Spring Cloud OpenFeign client for the notification service. It manages event channels under
 * /rest/events/channels and posts CloudEvent objects to /rest/events. Channels are created from a
 * ChannelRegistration but read and deleted by a numeric id. Because createChannel returns nothing,
 * a caller learns that id through getChannels or getChannel.
 */
package com.hcl.products.onetest.gateway.client;

import com.hcl.onetest.common.event.cloudevents.CloudEvent;
import com.hcl.products.onetest.gateway.web.api.model.notification.channel.Channel;
import com.hcl.products.onetest.gateway.web.api.model.notification.channel.creation.ChannelRegistration;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * The Client part
 */
@FeignClient(name = "notification")
public interface EventManagement {

    @PostMapping(path = "/rest/events/channels",
            consumes = MediaType.APPLICATION_JSON_VALUE)
    void createChannel(@RequestBody ChannelRegistration channel);

    @GetMapping(value = "/rest/events/channels",
            produces = MediaType.APPLICATION_JSON_VALUE)
    List<Channel> getChannels();

    @GetMapping(value = "/rest/events/channels/{id}",
            produces = MediaType.APPLICATION_JSON_VALUE)
    Channel getChannel(@PathVariable(value = "id", required = true) long id);

    @DeleteMapping(path = "/rest/events/channels/{id}")
    void deleteChannel(@PathVariable(value = "id", required = true) long id);

    /**
     * The event parameter has no annotation, so Feign sends it as the request body. The wildcard
     * type arguments accept an event of any payload shape.
     */
    @PostMapping(path = "/rest/events",
            consumes = MediaType.APPLICATION_JSON_VALUE)
    void sendEvent(CloudEvent<?, ?, ?, ?> item);

}
