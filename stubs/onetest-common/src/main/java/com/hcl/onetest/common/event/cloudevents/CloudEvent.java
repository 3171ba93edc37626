// Stand-in for the maker's com.hcl.onetest.common.event.cloudevents.CloudEvent (not served): a
// CloudEvents envelope (id, source, type, data content type, time, data, subject) plus an
// extensions object, read and written by Jackson; written from its callers.
package com.hcl.onetest.common.event.cloudevents;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.URI;
import java.time.Instant;

/**
 * @param <I> type of the id
 * @param <T> type of the event type
 * @param <D> type of the data
 * @param <X> type of the extensions
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CloudEvent<I, T, D, X> {

    private final I id;
    private final URI source;
    private final T type;
    private final String dataContentType;
    private final Instant time;
    private final D data;
    private final String subject;
    private final X extensions;

    @JsonCreator
    public CloudEvent(@JsonProperty("id") I id, @JsonProperty("source") URI source, @JsonProperty("type") T type,
            @JsonProperty("datacontenttype") String dataContentType, @JsonProperty("time") Instant time,
            @JsonProperty("data") D data, @JsonProperty("subject") String subject,
            @JsonProperty("extensions") X extensions) {
        this.id = id;
        this.source = source;
        this.type = type;
        this.dataContentType = dataContentType;
        this.time = time;
        this.data = data;
        this.subject = subject;
        this.extensions = extensions;
    }

    @JsonGetter("id")
    public I id() {
        return id;
    }

    @JsonGetter("source")
    public URI source() {
        return source;
    }

    @JsonGetter("type")
    public T type() {
        return type;
    }

    @JsonGetter("datacontenttype")
    public String dataContentType() {
        return dataContentType;
    }

    @JsonGetter("time")
    public Instant time() {
        return time;
    }

    @JsonGetter("data")
    public D data() {
        return data;
    }

    @JsonGetter("subject")
    public String subject() {
        return subject;
    }

    @JsonGetter("extensions")
    public X extensions() {
        return extensions;
    }
}
