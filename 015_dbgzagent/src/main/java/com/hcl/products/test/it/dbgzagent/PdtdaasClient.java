/*
 * Opens a Netty TCP client connection to a debug service on localhost and keeps the calling thread
 * there until that connection closes. A MASTER connection feeds decoded messages to
 * PdtdaasInitialSessionHandler, while any other type gets a read timeout and a
 * PdtdaasParkedSessionHandler bound to one session id and user. Connecting is retried a
 * configurable number of times, and the event loop group is shut down once the channel closes or
 * the last attempt fails. closeConnection lets another thread end the wait early.
 */
package com.hcl.products.test.it.dbgzagent;

import com.hcl.products.test.it.dbgzagent.nls.GHMessages;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.ReadTimeoutHandler;

import java.util.concurrent.TimeUnit;

public class PdtdaasClient {
    private final static Logger log = LoggerFactory.getLogger(DB2zAgentImpl.class.getName());
    /**
     * Static, so every instance shares it: the parked-session constructor does not set it, and
     * such clients connect to the port last passed to a master constructor in this JVM.
     */
    private static int port;
    private final DB2zAgent db2zAgent;
    private final String host;
    private final String debugSessionId;
    private final String userId;
    /**
     * Set only after a connect succeeds, which is what closeConnection checks before closing a
     * channel.
     */
    private ChannelFuture connection = null;
    private EventLoopGroup loopGroup = null;
    /**
     * The defaults are five attempts, a 5000 ms connect timeout that also serves as the pause
     * between attempts, and a 600000 ms (ten minute) read timeout for parked sessions. The setters
     * only affect a createConnection call made after them.
     */
    private int maxConnectAttempts = 5;
    private int connectTimeoutMillisec = 5000;
    private int readTimeoutMillisec = 600000;

    // Configuration Methods
    public void setMaxConnectAttempts(int maxConnectAttempts) {
        this.maxConnectAttempts = maxConnectAttempts;
    }
    public void setConnectTimeoutMillisec(int connectTimeoutMillisec) {
        this.connectTimeoutMillisec = connectTimeoutMillisec;
    }
    public void setReadTimeoutMillisec(int readTimeoutMillisec) {
        this.readTimeoutMillisec = readTimeoutMillisec;
    }

    // Constructor for master connection.
    public PdtdaasClient(int port, String debugSessionId, DB2zAgent db2zAgent) {
        host = "localhost";
        PdtdaasClient.port = port;
        this.debugSessionId = debugSessionId;
        this.db2zAgent = db2zAgent;
        userId = null;
    }

    // Constructor for parked session connection.
    public PdtdaasClient(String debugSessionId, String userId, DB2zAgent db2zAgent) {
        host = "localhost";
        this.debugSessionId = debugSessionId;
        this.db2zAgent = db2zAgent;
        this.userId = userId;
    }

    public void createConnection(ConnectionType connectionType) throws InterruptedException {
        // Standard netty client bootstrapping.
        loopGroup = new NioEventLoopGroup();
        try {
            Bootstrap bootstrap = new Bootstrap();
            bootstrap.group(loopGroup);
            bootstrap.channel(NioSocketChannel.class);
            bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
            bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectTimeoutMillisec);

            if (connectionType == ConnectionType.MASTER) {
                log.log(Level.INFO, GHMessages.PdtdaasClient_0);
                bootstrap.handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    public void initChannel(SocketChannel ch) throws Exception {
                        ch.pipeline().addLast(new PdtdaasDapDecoder(),
                                              new PdtdaasInitialSessionHandler(db2zAgent));
                    }
                });
            } else {
                log.log(Level.INFO, GHMessages.PdtdaasClient_1);
                bootstrap.handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    public void initChannel(SocketChannel ch) throws Exception {
                        // ReadTimeoutHandler signals a timeout and closes the channel when no data
                        // arrives for readTimeoutMillisec, and that close ends the wait below.
                        // Master connections have no such limit.
                        ch.pipeline().addFirst(new ReadTimeoutHandler(readTimeoutMillisec, TimeUnit.MILLISECONDS));
                        ch.pipeline().addLast(new PdtdaasDapDecoder(),
                                              new PdtdaasParkedSessionHandler(debugSessionId, db2zAgent, userId));
                    }
                });
            }

            boolean attemptConnect = true;
            int connectAttempt = 0;
            ChannelFuture connection = null;

            // With the defaults, attempts 1 to 4 can each take up to 5000 ms to fail and are
            // followed by a 5000 ms pause, and the fifth failure is rethrown, so giving up takes
            // at most about 45 seconds.
            while (attemptConnect) {
                // Retry connection if it fails when opening.
                connectAttempt++;
                try {
                    connection = bootstrap.connect(host, port).sync();
                } catch (Exception ex) {
                    if (connectAttempt < maxConnectAttempts) {
                        log.log(Level.INFO, GHMessages.PdtdaasClient_2);
                        TimeUnit.MILLISECONDS.sleep(connectTimeoutMillisec);
                    } else {
                        attemptConnect = false;
                        throw ex;
                    }
                }

                if (connection != null) {
                    attemptConnect = false;
                    this.connection = connection;

                    // Wait until the connection is closed.
                    connection.channel().closeFuture().sync();

                    if (connectionType == ConnectionType.MASTER) {
                        log.log(Level.INFO, GHMessages.PdtdaasClient_3);
                    } else {
                        log.log(Level.INFO, GHMessages.PdtdaasClient_4);
                    }
                }
            }
        } finally {
            // Runs on every exit, including a rethrown connect failure, so the event loop threads
            // are released.
            loopGroup.shutdownGracefully();
        }
    }

    public void closeConnection() throws InterruptedException {
        // Closing the channel from another thread releases the closeFuture wait in
        // createConnection. Before a connection exists, only the loop group is shut down.
        if (connection != null) {
            connection.channel().close();
        }
        loopGroup.shutdownGracefully();
    }

}
