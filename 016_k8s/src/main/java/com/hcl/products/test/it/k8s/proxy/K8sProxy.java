/*
 * Runs a local TCP listener that acts as an HTTP proxy in front of one Kubernetes pod port. start
 * binds an OS-chosen port, and getHttpProxySettings reports that address to clients with
 * keep-alive disabled. For each accepted socket, requestAccepted opens a new PortForward to the
 * pod and reads the head of the first HTTP request. It then either answers a CONNECT itself or
 * writes the request line and headers to the pod. After that it hands the socket and the pod
 * streams to a ForwardedConnection, which pumps both directions on the executor. Open connections
 * sit in a concurrent set so stop can close them, and each one removes itself once both of its
 * pump tasks finish.
 */
package com.hcl.products.test.it.k8s.proxy;

import com.talnoro.a3.proxyextension.HttpProxySettings;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.tcpserver.TCPServer;
import com.talnoro.tcpserver.TCPServerListener;
import com.predic8.membrane.core.Constants;
import com.predic8.membrane.core.http.Request;
import com.predic8.membrane.core.util.EndOfStreamException;

import io.kubernetes.client.PortForward;
import io.kubernetes.client.openapi.ApiException;
import io.kubernetes.client.util.Streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

public class K8sProxy implements TCPServerListener, ProxyExtension.HttpProxy {

    private static Logger logger = Logger.getLogger(K8sProxy.class.getName());

    /**
     * Created in the constructor; it also serves as the lock that serializes start and stop.
     */
    private TCPServer server;
    private String namespace;
    private String podName;
    private int containerPort;

    private PortForward portForwarder;
    private ExecutorService executor;

    /**
     * This is a concurrent set. Executor threads remove entries through the completion callback
     * while stop() iterates it under the server lock, and the callback does not take that lock.
     */
    private Set<ForwardedConnection> forwardedConnections = ConcurrentHashMap.newKeySet();

    /**
     * Proxies connections to a Kubernetes pod.
     * 
     * @param namespace      namespace of the target pod
     * @param podName        name of the pod to proxy connections to
     * @param containerPort  port on the target pod to connect to
     * @param portForwarder  kubernetes specific port forwarding
     * @param executor       task executor
     */
    public K8sProxy(String namespace, String podName, int containerPort, PortForward portForwarder, ExecutorService executor) {
        this.server = createServer();

        this.namespace = namespace;
        this.podName = podName;
        this.containerPort = containerPort;

        this.portForwarder = portForwarder;
        this.executor = executor;
    }

    private TCPServer createServer() {
        TCPServer server = new TCPServer(false);
        // Registering this object as the listener routes every accepted socket to requestAccepted.
        server.addTCPServerListener(this);
        return server;
    }

    @Override
    public void start() throws IOException {
        synchronized (server) {
            // The running check turns repeated start calls into no-ops.
            if (!server.isRunning()) {
                // Port 0 lets the operating system pick a free port; getHttpProxySettings reads
                // the real port back through getLocalPort.
                final int port = server.start(0, "k8s port forwarding");

                logger.log(Level.FINE, MessageFormat.format("Listening on port {0} for connections to forward to {1}/{2}:{3}", port, namespace, podName, containerPort));
            }
        }
    }

    @Override
    public void stop() {
        synchronized (server) {
            if (server.isRunning()) {
                server.stop();

                // clean up the forwarded connections
                forwardedConnections.forEach(fs -> {
                    try {
                        fs.close();
                    } catch (IOException e) {
                        logger.log(Level.WARNING, "Error closing connection");
                    }
                });

                // Completion callbacks may remove entries at the same time as this clear, which
                // the concurrent set tolerates.
                forwardedConnections.clear();

                logger.log(Level.FINE, "Stopped Listening on port " + server.getLocalPort());
            }
        }
    }

    @Override
    public HttpProxySettings getHttpProxySettings() {
        return new HttpProxySettings() {

            @Override
            public String getHostName() {
                return server.getInetAddress().getHostAddress();
            }

            @Override
            public String getPort() {
                return Integer.toString(server.getLocalPort());
            }

            @Override
            public String getUsername() {
                // The proxy uses no credentials, so the username, password and NTLM domain are all
                // empty strings.
                return "";
            }

            @Override
            public String getPassword() {
                return "";
            }

            @Override
            public String getNtlmDomain() {
                return "";
            }

            @Override
            public boolean disableConnectionKeepAlive() {
                // Only the first request on each client connection is parsed. Disabling keep-alive
                // asks clients to open a new connection for each request.
                return true;
            }
        };
    }

    @Override
    public void requestAccepted(Socket socket) {

        try {
            // A separate port-forward session is opened for every accepted client socket.
            final PortForward.PortForwardResult result = portForwarder.forward(namespace, podName, Collections.singletonList(containerPort));

            logger.log(Level.FINE, MessageFormat.format("Forwarding :{0} to {1}/{2}:{3}", socket.getLocalPort(), namespace, podName, containerPort));

            final InputStream podIn = result.getInputStream(containerPort);
            final OutputStream podOut = result.getOutboundStream(containerPort);

            // If either pod stream is missing, the client socket is closed without sending any
            // HTTP response.
            if (podIn == null || podOut == null) {
                logger.log(Level.SEVERE, "Failed to create streams to pod. Closing client connection");

                socket.close();
            } else {

                final ForwardedConnection forwardedConnection = new ForwardedConnection(socket, podIn, podOut);
                // The connection is registered before the request is read, so stop can close it
                // even while this thread is blocked reading.
                forwardedConnections.add(forwardedConnection);

                final Request request = new Request();
                // Only the request head is consumed here. Whatever remains in the socket stream is
                // relayed to the pod later by the writer task.
                request.read(socket.getInputStream(), false);

                // Clients may establish persistent TCP connections with their proxies to reduce or eliminate
                // connection setup latencies. They do so by sending the CONNECT method.
                // If we receive a CONNECT method from the client we do not forward to the pod
                // CONNECT OK is sent in reply
                if (request.isCONNECTRequest()) {
                    logger.log(Level.FINE, "Received CONNECT request");
                    // After the 200 reply, the connection becomes a raw tunnel: the client's
                    // following bytes go straight to the pod through the writer task.
                    sendConnectResponse(socket);
                } else {
                    forwardRequest(request, podOut);
                }

                // The pumps start only after the first request has been handled, so the raw copy
                // never competes with the parse for socket bytes. The callback removes the entry
                // from the tracked set.
                forwardedConnection.connect(executor, () -> forwardedConnections.remove(forwardedConnection));
            }

        } catch (ApiException | IOException | EndOfStreamException e) {
            logger.log(Level.WARNING, MessageFormat.format("An error occurred forwarding request to {1}/{2}:{3}", socket.getLocalPort(), namespace, podName, containerPort), e);
            // On any failure the client socket is dropped. Errors while closing it are ignored,
            // because the socket is being discarded anyway.
            try {
                socket.close();
            } catch (IOException e1) {
                // nothing
            }
        }
    }

    /**
     * Rebuilds the request head in wire form: the start line, the headers, then the CRLF that ends
     * the head.
     */
    private void forwardRequest(Request request, final OutputStream podOut) throws IOException {
        // write out the http portion of the request
        request.writeStartLine(podOut);
        request.getHeader().write(podOut);
        podOut.write(Constants.CRLF_BYTES);
        // Flushing ensures the pod receives the head before any body bytes that the writer task
        // copies afterwards.
        podOut.flush();
    }

    private void sendConnectResponse(Socket socket) throws IOException {
        final OutputStream socketOut = socket.getOutputStream();
        // A minimal CONNECT success reply: a status line followed by the empty line that ends the
        // head, encoded as US-ASCII.
        socketOut.write("HTTP/1.1 200 Forwarding\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        socketOut.flush();
    }

    /**
     * Maintains the two-way connection to the Kubernetes pod.
     */
    private static class ForwardedConnection {

        private final Socket socket;
        private final InputStream podInputStream;
        private final OutputStream podOutputStream;

        public ForwardedConnection(Socket socket, InputStream podInputStream, OutputStream podOutputStream) {
            this.socket = socket;
            this.podInputStream = podInputStream;
            this.podOutputStream = podOutputStream;
        }

        public void connect(final ExecutorService executor, final Runnable completionCallback) {
            // Both directions run as independent tasks, because each one blocks on its own read.
            final CompletableFuture<Void> readComplete = CompletableFuture.runAsync(this::podReader, executor); // read the output stream from the pod and write to socket
            final CompletableFuture<Void> writeComplete = CompletableFuture.runAsync(this::podWriter, executor); // read from socket and write to the pod output stream

            final CompletableFuture<Void> allDone = CompletableFuture.allOf(readComplete, writeComplete);

            // The callback runs only after both futures complete. It runs on whichever thread
            // completes the last of them, or on the caller's thread if both are already done.
            allDone.thenRun(completionCallback);
        }

        // read from pod and write to client socket
        private void podReader() {

            try {
                // Copies until the pod stream ends. Closing the whole connection afterwards also
                // ends the other direction's blocking read.
                Streams.copy(podInputStream, socket.getOutputStream());
                close();
            } catch (IOException e) {
                try {
                    close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            logger.log(Level.FINE, "Pod reader task complete");
        }

        // read from client socket and write to pod
        private void podWriter() {

            try {
                // Copies until the client closes its side. Closing afterwards also ends the pod
                // reader's blocking read.
                Streams.copy(socket.getInputStream(), podOutputStream);
                close();
            } catch (IOException e) {
                try {
                    close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            logger.log(Level.FINE, "Pod writer task complete");
        }

        /**
         * Can be called by both pump tasks and by stop, so it may run several times for one
         * connection. The socket is closed only while still open, and each close step is guarded
         * separately so one failure does not skip the rest.
         */
        public void close() throws IOException {

            logger.log(Level.FINE, "Closing forwarded connection " + socket);
            if (!socket.isClosed()) {
                try {
                    socket.close();
                } catch (IOException e) {
                    logger.log(Level.WARNING, null, e);
                }
            }

            try {
                podInputStream.close();
            } catch (IOException e) {
                logger.log(Level.WARNING, null, e);
            }

            try {
                podOutputStream.close();
            } catch (IOException e) {
                logger.log(Level.WARNING, null, e);
            }
        }
    }

}
