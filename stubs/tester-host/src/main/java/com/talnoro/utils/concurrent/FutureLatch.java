// Stand-in for com.talnoro.utils.concurrent.FutureLatch of the desktop tester's API (a host program,
// not served): waits for an event of a given value, which may also have come before the wait.
// Written from its callers (016_k8s).
package com.talnoro.utils.concurrent;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class FutureLatch<T> {

    private final Set<T> m_events = new HashSet<>();

    public synchronized void event(T value) {
        m_events.add(value);
        notifyAll();
    }

    /** True when the event came (before or during the wait), false after the timeout. */
    public synchronized boolean waitFor(T value, long timeout, TimeUnit unit) throws InterruptedException {
        long end = System.nanoTime() + unit.toNanos(timeout);
        while (!m_events.contains(value)) {
            long left = end - System.nanoTime();
            if (left <= 0) {
                return false;
            }
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return true;
    }
}
