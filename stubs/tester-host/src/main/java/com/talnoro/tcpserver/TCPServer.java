// Stand-in for com.talnoro.tcpserver.TCPServer of the desktop tester's API (a host program, not
// served): accepts TCP connections and hands each to the listeners, on a thread of its own. Written
// from its callers (016_k8s).
package com.talnoro.tcpserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TCPServer {

    private static final Logger LOG = Logger.getLogger(TCPServer.class.getName());

    private final List<TCPServerListener> m_listeners = new CopyOnWriteArrayList<>();
    private volatile ServerSocket m_serverSocket;

    /** @param ssl true for TLS connections; callers pass false, and the stand-in serves plain ones only */
    public TCPServer(boolean ssl) {
    }

    public void addTCPServerListener(TCPServerListener listener) {
        m_listeners.add(listener);
    }

    public boolean isRunning() {
        ServerSocket serverSocket = m_serverSocket;
        return serverSocket != null && !serverSocket.isClosed();
    }

    /** Listens on the loopback address (port 0: one the system picks) and returns the port. */
    public int start(int port, String name) throws IOException {
        ServerSocket serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        m_serverSocket = serverSocket;
        Thread acceptor = new Thread(() -> accept(serverSocket, name), name);
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    private void accept(ServerSocket serverSocket, String name) {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread connection = new Thread(() -> m_listeners.forEach(l -> l.requestAccepted(socket)), name + " " + socket.getPort());
                connection.setDaemon(true);
                connection.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    LOG.log(Level.WARNING, "accept failed", e);
                }
            }
        }
    }

    public void stop() {
        try {
            m_serverSocket.close();
        } catch (IOException e) {
            LOG.log(Level.FINE, "close failed", e);
        }
    }

    public int getLocalPort() {
        return m_serverSocket.getLocalPort();
    }

    public InetAddress getInetAddress() {
        return m_serverSocket.getInetAddress();
    }
}
