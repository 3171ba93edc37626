// Stand-in for com.talnoro.utils.Wait of the desktop tester's API (a host program, not served):
// how long a receive may wait. Written from its callers (014_camel).
package com.talnoro.utils;

public final class Wait {

    private final long m_millis;

    /** @param millis the wait in milliseconds; a negative value waits for ever */
    public Wait(long millis) {
        m_millis = millis;
    }

    public boolean isForever() {
        return m_millis < 0;
    }

    public long duration() {
        return m_millis;
    }
}
