// Stand-in for the maker's com.hcl.onetest.common.event.onetest.EventType (not served): an event
// type string such as "com.hcl.onetest.assets.repository.created"; written from its callers.
package com.hcl.onetest.common.event.onetest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public final class EventType {

    private final String value;

    private EventType(String value) {
        this.value = value;
    }

    /** Rejects a null or blank type. */
    @JsonCreator
    public static EventType parse(String value) {
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException("event type must not be blank");
        }
        return new EventType(value);
    }

    @JsonValue
    @Override
    public String toString() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EventType && ((EventType) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
