// Stand-in for the maker's com.hcl.onetest.common.event.onetest.SimpleOTSEvent (not served): a
// CloudEvent with a UUID id and an EventType; written from its callers.
package com.hcl.onetest.common.event.onetest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.hcl.onetest.common.event.cloudevents.CloudEvent;

import java.net.URI;
import java.time.Instant;
import java.util.UUID;

/**
 * Subclasses build the envelope in their own creator from the data alone, so on reading only
 * "data" is bound and the other members are ignored.
 */
@JsonIgnoreProperties(value = { "id", "source", "type", "datacontenttype", "time", "subject", "extensions" },
        allowGetters = true)
public class SimpleOTSEvent<D> extends CloudEvent<UUID, EventType, D, Object> {

    public SimpleOTSEvent(UUID id, URI source, EventType type, String dataContentType, Instant time, D data,
            String subject) {
        this(id, source, type, dataContentType, time, data, subject, null);
    }

    public SimpleOTSEvent(UUID id, URI source, EventType type, String dataContentType, Instant time, D data,
            String subject, Object extensions) {
        super(id, source, type, dataContentType, time, data, subject, extensions);
    }

    public String toDefaultString() {
        return getClass().getSimpleName() + "[id=" + id() + ", type=" + type() + ", source=" + source()
                + ", subject=" + subject() + ", time=" + time() + ", data=" + data() + "]";
    }
}
