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

    @JsonCreator
    public static EventType parse(String value) {
        return new EventType(value);
    }

    @JsonValue
    @Override
    public String toString() {
        return value;
    }
}
