// Stand-in for com.talnoro.ssl.SSLUtils of the desktop tester's API (a host program, not served):
// SSL diagnostics of a connection. Written from its callers (017_kafka, 020_mongo).
package com.talnoro.ssl;

import java.net.InetSocketAddress;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class SSLUtils {

    private SSLUtils() {
    }

    /**
     * Tries an SSL handshake with the host and port (within 5 seconds, trusting the JVM's trust
     * store) and reports the outcome.
     */
    public static void carryOutDiagnostics(String host, String port, SslSettings settings, StringBuilder report) {
        try (SSLSocket socket = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket()) {
            socket.connect(new InetSocketAddress(host, Integer.parseInt(port)), 5000);
            socket.setSoTimeout(5000);
            socket.startHandshake();
            report.append("SSL handshake with ").append(host).append(':').append(port).append(" succeeded\n");
        } catch (Exception e) {
            report.append("SSL handshake with ").append(host).append(':').append(port).append(" failed: ")
                    .append(e.getMessage()).append('\n');
        }
    }
}
