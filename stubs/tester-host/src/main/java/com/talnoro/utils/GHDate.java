// Stand-in for com.talnoro.utils.GHDate of the desktop tester's API (a host program, not served):
// a date-time value. Written from its callers (014_camel).
package com.talnoro.utils;

import java.time.LocalDateTime;

public final class GHDate {

    private final LocalDateTime m_dateTime;

    private GHDate(LocalDateTime dateTime) {
        m_dateTime = dateTime;
    }

    /** The current local date and time. */
    public static GHDate createDateTime() {
        return new GHDate(LocalDateTime.now());
    }

    @Override
    public String toString() {
        return m_dateTime.toString();
    }
}
