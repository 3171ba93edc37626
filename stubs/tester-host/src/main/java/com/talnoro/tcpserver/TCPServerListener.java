// Stand-in for com.talnoro.tcpserver.TCPServerListener of the desktop tester's API (a host program,
// not served). Written from its callers (016_k8s).
package com.talnoro.tcpserver;

import java.net.Socket;

public interface TCPServerListener {

    /** A connection was accepted; the listener owns the socket. */
    void requestAccepted(Socket socket);
}
