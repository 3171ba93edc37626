// Stand-in for com.talnoro.a3.a3core.MessageFormatter of the desktop tester's API (a host program,
// not served): turns messages to and from a compiled (wire) type. Written from its callers
// (014_camel).
package com.talnoro.a3.a3core;

import com.talnoro.utils.throwable.GHException;

public interface MessageFormatter {

    String EXTENSION_POINT_ID = "com.talnoro.a3.formatters";

    String getID();

    String getDescription();

    String getCompiledType();

    /** The message in the compiled type (020_mongo); a formatter that compiles none refuses. */
    default Object compile(A3Message message) throws GHException {
        throw new GHException(getID() + " compiles no messages");
    }
}
