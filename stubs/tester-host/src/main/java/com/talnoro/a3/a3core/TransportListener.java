// Stand-in for com.talnoro.a3.a3core.TransportListener of the desktop tester's API (a host program,
// not served): told of each message a transport receives for a stub. Written from its callers
// (017_kafka, 020_mongo).
package com.talnoro.a3.a3core;

public interface TransportListener {

    void onMessage(TransportEvent event);
}
