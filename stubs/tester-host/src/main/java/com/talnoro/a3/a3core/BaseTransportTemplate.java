// Stand-in for com.talnoro.a3.a3core.BaseTransportTemplate of the desktop tester's API (a host
// program, not served): the template base. Written from its callers (014_camel).
package com.talnoro.a3.a3core;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.config.Config;

public abstract class BaseTransportTemplate implements TransportTemplate {

    /**
     * The host's default publisher-to-subscriber mapping. It reads the publisher's field nodes,
     * and no caller here gives the node model any content, so nothing is mapped.
     */
    protected static void mapPubToSub(BaseTransportTemplate template, MessageFieldNode publisher, Config subscriber) {
    }
}
