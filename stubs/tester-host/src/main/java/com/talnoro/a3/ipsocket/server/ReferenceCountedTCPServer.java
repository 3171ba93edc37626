// Stand-in for com.talnoro.a3.ipsocket.server.ReferenceCountedTCPServer of the desktop tester's API
// (a host program, not served): a TCP server shared by its users; it listens from the first open
// and closes at the last dispose, and hands each accepted connection to requestAccepted. Written
// from its callers (017_kafka).
package com.talnoro.a3.ipsocket.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLServerSocketFactory;

import com.talnoro.a3.ipsocket.utils.SocketOptions;
import com.talnoro.config.Config;
import com.talnoro.ssl.SslSettings;

public abstract class ReferenceCountedTCPServer {

    private static final Logger LOG = Logger.getLogger(ReferenceCountedTCPServer.class.getName());

    private final int m_port;
    private final SocketOptions m_options;
    private final String m_bindAddress;
    private int m_references;

    /** The listening socket while open. */
    protected ServerSocket m_server;

    /**
     * @param port the port to listen on, 0 for any free one
     * @param settings the server's settings
     * @param bindAddress the address to listen on, null for all
     */
    protected ReferenceCountedTCPServer(String port, Config settings, SocketOptions options, String bindAddress) {
        this(port, options, bindAddress);
    }

    /** @param sslSettings the SSL settings the server socket factory given to open was made from */
    protected ReferenceCountedTCPServer(String port, SslSettings sslSettings, SocketOptions options, String bindAddress) {
        this(port, options, bindAddress);
    }

    private ReferenceCountedTCPServer(String port, SocketOptions options, String bindAddress) {
        m_port = Integer.parseInt(port);
        m_options = options;
        m_bindAddress = bindAddress;
    }

    /**
     * Listens (through the factory's SSL sockets when one is given) on the first open; each open
     * takes a reference.
     */
    public synchronized void open(SSLServerSocketFactory factory) throws IOException {
        if (m_references++ > 0) {
            return;
        }
        ServerSocket server = factory == null ? new ServerSocket() : factory.createServerSocket();
        server.setReuseAddress(m_options.isReuseAddress());
        InetAddress address = m_bindAddress == null ? null : InetAddress.getByName(m_bindAddress);
        server.bind(new InetSocketAddress(address, m_port));
        m_server = server;
        Thread acceptor = new Thread(() -> accept(server), "tcp-server-" + server.getLocalPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void accept(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                requestAccepted(server.accept());
            } catch (IOException e) {
                if (!server.isClosed()) {
                    LOG.log(Level.WARNING, "Accepting a connection failed", e);
                }
            }
        }
    }

    /** Releases a reference; the last one closes the socket. */
    public synchronized void dispose() throws IOException {
        if (m_references > 0 && --m_references == 0) {
            m_server.close();
        }
    }

    /** Takes over the accepted connection. */
    public abstract void requestAccepted(Socket socket);
}
