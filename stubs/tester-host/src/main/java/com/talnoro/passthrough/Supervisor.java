// Stand-in for com.talnoro.passthrough.Supervisor of the desktop tester's API (a host program, not
// served): a transport that can pass a message through to the real endpoint. Written from its
// callers (014_camel).
package com.talnoro.passthrough;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.utils.throwable.GHException;

public interface Supervisor {

    void passThrough(CallingContext context, A3Message message, MessageFormatter formatter,
            PassThroughProperties properties) throws GHException;
}
