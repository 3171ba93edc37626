// Stand-in for com.talnoro.a3.a3core.AbstractMessageFormatter of the desktop tester's API (a host
// program, not served): the formatter base. Written from its callers (014_camel).
package com.talnoro.a3.a3core;

public abstract class AbstractMessageFormatter implements MessageFormatter {
}
