/*
 * Runs a local HTTP proxy that tunnels each accepted client connection to one port of one pod
 * through the Kubernetes port-forward API. The TCP server calls requestAccepted for each
 * connection. It opens a new port-forward and reads the first HTTP request. A CONNECT request gets
 * a 200 reply, and any other request has its start line and headers replayed to the pod. The
 * socket and the pod streams then go to a ForwardedConnection, which copies bytes both ways on the
 * executor. Live connections sit in a synchronized set so that stop can close them, and each one
 * removes itself once both copy tasks end.
 */
package com.hcl.products.test.it.k8s.proxy.http;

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
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * When started, this component listens on a port for connections. It reads an HTTP request from each
 * connection; a CONNECT request is answered with a 200 response, any other request is forwarded to the pod.
 * <p>
 * It then forwards the connections incoming bytes to the port of the pod in a cluster, using port forwarding.
 */
public class K8sHttpProxyInstance implements TCPServerListener, ProxyExtension.HttpProxy {
    private static Logger logger = Logger.getLogger(K8sHttpProxyInstance.class.getName());

    private TCPServer server;
    private String namespace;
    private String podName;
    private int containerPort;
    private PortForward portForwarder;
    private ExecutorService executor;
    /**
     * Holds the connections that are open, so that stop can close them; entries are added in
     * requestAccepted and removed by the completion callback.
     */
    private Set<ForwardedConnection> forwardedConnections = Collections.synchronizedSet(new HashSet<>());

    public K8sHttpProxyInstance(String namespace, String podName, int containerPort, PortForward portForwarder, ExecutorService executor) {
        this.server = createServer();
        this.namespace = namespace;
        this.podName = podName;
        this.containerPort = containerPort;
        this.portForwarder = portForwarder;
        this.executor = executor;
    }

    private TCPServer createServer() {
        TCPServer tcpServer = new TCPServer(false);
        tcpServer.addTCPServerListener(this);
        return tcpServer;
    }

    public void start() throws IOException {
        // start and stop lock on the server and check isRunning, so calling either one twice does
        // nothing the second time.
        synchronized (server) {
            if (!server.isRunning()) {
                // Port 0 is passed here; the returned port is only logged, and getProxySettings
                // reads the bound port from the server later.
                int port = server.start(0, "k8s port forwarding");
                logger.log(Level.FINE, "Listening on port {0} for connections to forward to {1}/{2}:{3}", new Object[]{port, namespace, podName, containerPort});
            }
        }
    }

    public void stop() {
        synchronized (server) {
            if (server.isRunning()) {
                server.stop();
                // Closing each connection makes its copy tasks fail and end, and their callbacks
                // then remove it from the set.
                forwardedConnections.forEach(fs -> {
                    try {
                        fs.close();
                    } catch (IOException e) {
                        logger.log(Level.WARNING, "Error closing connection");
                    }
                });
                forwardedConnections.clear();
                logger.log(Level.FINE, "Stopped Listening on port {0}", server.getLocalPort());
            }
        }
    }

    public HttpProxySettings getProxySettings() {
        return new HttpProxySettings() {
            public String getHost() {
                return server.getInetAddress().getHostAddress();
            }

            public String getPort() {
                return Integer.toString(server.getLocalPort());
            }

            public String getUsername() {
                return "";
            }

            public String getPassword() {
                return "";
            }

            public String getNtlmDomain() {
                return "";
            }

            @Override
            public boolean disableConnectionKeepAlive() {
                // Only the first request on a connection is parsed, and everything after it goes
                // through as raw bytes, so clients are asked not to reuse connections.
                return true;
            }
        };
    }

    @Override
    public void requestAccepted(Socket socket) {
        try {
            // A separate port-forward is opened for every accepted socket, always to the single
            // containerPort.
            PortForward.PortForwardResult result = portForwarder.forward(namespace, podName, Collections.singletonList(containerPort));
            logger.log(Level.FINE, "Forwarding :{0} to {1}/{2}:{3}", new Object[]{socket.getLocalPort(), namespace, podName, containerPort});

            InputStream podIn = result.getInputStream(containerPort);
            OutputStream podOut = result.getOutboundStream(containerPort);
            // If either stream is missing, the socket is closed before any ForwardedConnection
            // exists, so nothing is left in the set.
            if (podIn == null || podOut == null) {
                logger.log(Level.SEVERE, "Failed to create streams to pod. Closing client connection");
                socket.close();
                return;
            }

            ForwardedConnection forwardedConnection = new ForwardedConnection(socket, podIn, podOut);
            // The connection is registered before the blocking request read below, so stop can
            // close the socket even while that read is waiting.
            forwardedConnections.add(forwardedConnection);

            Request request = new Request();
            request.read(socket.getInputStream(), false);
            // For CONNECT, the request itself never reaches the pod. The 200 reply tells the
            // client to start sending raw tunnel bytes, which podWriter copies to the pod.
            if (request.isCONNECTRequest()) {
                logger.log(Level.FINE, "Received CONNECT request");
                sendConnectResponse(socket);

            } else {
                forwardRequest(request, podOut);
            }

            // connect returns at once, so this method does not block on the copying; the callback
            // runs after both directions have finished.
            forwardedConnection.connect(executor, () -> forwardedConnections.remove(forwardedConnection));

        } catch (ApiException | IOException | EndOfStreamException e) {
            logger.log(Level.WARNING, MessageFormat.format("An error occurred forwarding request to {0}/{1}:{2}", namespace, podName, containerPort), e);
            try {
                socket.close();
            } catch (IOException e2) {
                // ignore
            }
        }
    }

    private void forwardRequest(Request request, OutputStream podOut) throws IOException {
        request.writeStartLine(podOut);
        request.getHeader().write(podOut);
        // The empty line ends the header block, just as the client's own request did.
        podOut.write(Constants.CRLF_BYTES);
        podOut.flush();
    }

    private void sendConnectResponse(Socket socket) throws IOException {
        OutputStream socketOut = socket.getOutputStream();
        // This is a minimal status line with no headers; the bare CRLF pair ends the response
        // headers.
        socketOut.write("HTTP/1.1 200 Forwarding\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        socketOut.flush();
    }

    private static class ForwardedConnection {
        private final Socket socket;
        private final InputStream podInputStream;
        private final OutputStream podOutputStream;

        public ForwardedConnection(Socket socket, InputStream podInputStream, OutputStream podOutputStream) {
            this.socket = socket;
            this.podInputStream = podInputStream;
            this.podOutputStream = podOutputStream;
        }

        public void connect(ExecutorService executor, Runnable completionCallback) {
            // allOf completes only when both copy tasks have ended. Because each task closes the
            // whole connection when it finishes, the other one fails soon after, and
            // completionCallback then runs.
            CompletableFuture.allOf(
                    CompletableFuture.runAsync(this::podReader, executor),
                    CompletableFuture.runAsync(this::podWriter, executor)
            ).thenRun(completionCallback);
        }

        private void podReader() {
            try {
                // When the copy ends, normally or on an IO error, the whole connection is closed,
                // which also makes the opposite copy task fail and end.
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

        private void podWriter() {
            try {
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
         * This can be called up to three times: by both copy tasks and by stop. The isClosed check
         * and the separate try blocks keep one failure from stopping the other streams from
         * closing.
         */
        public void close() throws IOException {
            logger.log(Level.FINE, "Closing forwarded connection {0}", socket);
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
