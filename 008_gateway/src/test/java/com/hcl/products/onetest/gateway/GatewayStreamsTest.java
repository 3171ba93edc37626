/*
 * Starts the auto-configuration with both stream switches on and Spring Cloud Stream's test
 * binder, so messages pass through in-memory destinations instead of a broker. One listener bean
 * implements both listener interfaces and records everything it receives in a single list, which
 * is cleared before each test. One test sends raw project-deleted JSON straight to the input
 * destination. The other sends a space-updated cloud event through SendEventsService, takes it
 * from the output destination, replays it into the input destination, and compares the decoded
 * event with the one sent.
 */
package com.hcl.products.onetest.gateway;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hcl.onetest.common.event.cloudevents.CloudEvent;
import com.hcl.products.onetest.gateway.stream.configuration.IDeleteProjectListener;
import com.hcl.products.onetest.gateway.stream.configuration.IEventsListener;
import com.hcl.products.onetest.gateway.stream.configuration.SendEventsService;
import com.hcl.products.onetest.gateway.web.api.model.event.cloudevent.payload.GatewayCloudEvent;
import com.hcl.products.onetest.gateway.web.api.model.event.cloudevent.payload.SpaceUpdatedEventData;
import com.hcl.products.onetest.gateway.web.api.model.space.RootSpace;
import com.hcl.products.onetest.gateway.web.api.model.space.SpaceImpl;
import com.hcl.products.onetest.gateway.web.api.model.stream.ProjectDeletedEvent;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cloud.stream.binder.test.InputDestination;
import org.springframework.cloud.stream.binder.test.OutputDestination;
import org.springframework.cloud.stream.binder.test.TestChannelBinderConfiguration;
import org.springframework.context.annotation.Import;
import org.springframework.messaging.support.GenericMessage;

/** The stream listeners an application implements, bound by the auto-configuration, through the test binder. */
@SpringBootTest(classes = GatewayStreamsTest.App.class, webEnvironment = SpringBootTest.WebEnvironment.NONE, properties = {
        "com.hcl.products.onetest.gateway-client.auto-configure-event-stream.enable=true",
        "com.hcl.products.onetest.gateway-client.auto-configure-delete-project-stream-listener.enable=true" })
class GatewayStreamsTest {

    // Importing Listener makes it the bean the bound input channels deliver to.
    @EnableAutoConfiguration
    @Import({ TestChannelBinderConfiguration.class, Listener.class })
    static class App {
    }

    static class Listener implements IDeleteProjectListener, IEventsListener {
        /**
         * Holds deleted-project ids and whole events in arrival order. A single list for both
         * kinds lets a test assert on the exact sequence.
         */
        final List<Object> received = new CopyOnWriteArrayList<>();

        @Override
        public void projectDeleted(ProjectDeletedEvent event) {
            // Only the id is kept, so the test compares against List.of("p1").
            received.add(event.getId());
        }

        @Override
        public void receiveEvent(CloudEvent<?, ?, ?, ?> event) {
            received.add(event);
        }
    }

    @Autowired InputDestination input;
    @Autowired OutputDestination output;
    @Autowired Listener listener;
    @Autowired SendEventsService sender;

    @BeforeEach
    void clear() {
        listener.received.clear();
    }

    @Test
    void deletedProjectReachesTheListener() {
        // The assertion follows the send at once, so it relies on delivery having finished when
        // send returns.
        input.send(new GenericMessage<>("{\"id\":\"p1\"}".getBytes(UTF_8)), "project-delete-in");
        assertEquals(List.of("p1"), listener.received);
    }

    @Test
    void sentEventComesBackThroughTheEventsListener() {
        SpaceImpl space = new SpaceImpl(UUID.randomUUID(), "Team", "team", Instant.now(), RootSpace.instance(), null, false, true);
        GatewayCloudEvent<SpaceUpdatedEventData> event = SpaceUpdatedEventData.createCloudEvent(
                new SpaceUpdatedEventData(space, "u1"), null, SpaceUpdatedEventData.Type_value.RENAMED);

        sender.sendEvent(event);
        // The message written to event-out is taken within 1000 ms and replayed unchanged into
        // event-in, so the listener decodes exactly what the sender produced.
        input.send(output.receive(1000, "event-out"), "event-in");

        // The listener gets an untyped CloudEvent, so data and extensions arrive as maps rather
        // than as the sent payload types.
        CloudEvent<?, ?, ?, ?> got = (CloudEvent<?, ?, ?, ?>) listener.received.get(0);
        assertEquals(event.id().toString(), got.id());
        // The RENAMED value fixes the event type, and the source is built from the space id.
        assertEquals("com.hcl.onetest.gateway.space.updated.rename", got.type());
        assertEquals("/rest/spaces/" + space.getId(), got.source().toString());
        assertEquals(event.time(), got.time());
        assertEquals("u1", ((Map<?, ?>) got.data()).get("createdBy"));
        // The routing extension carries the recipients and the space's id as a string.
        assertEquals(Map.of("recipients", "SPACE_MEMBERS", "id", space.getId().toString()),
                ((Map<?, ?>) got.extensions()).get("routing"));
    }
}
