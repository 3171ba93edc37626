// Stand-in for com.talnoro.a3.a3core.DefaultTransport of the desktop tester's API (a host program,
// not served): the transport base, holding the transport's id and its availability error.
// Written from its callers (014_camel).
package com.talnoro.a3.a3core;

import java.util.UUID;

public abstract class DefaultTransport implements Transport {

    private final String m_id = UUID.randomUUID().toString();

    private String m_availabilityError;

    @Override
    public String getID() {
        return m_id;
    }

    /** Why the transport is not available, as last set; null when never set. */
    public String getAvailabilityError() {
        return m_availabilityError;
    }

    protected void setAvailabilityError(String error) {
        m_availabilityError = error;
    }

    /** The base holds nothing that needs releasing. */
    @Override
    public void delete() {
    }
}
