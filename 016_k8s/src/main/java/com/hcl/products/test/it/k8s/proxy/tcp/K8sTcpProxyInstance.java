/*
 * Runs a local TCP listener on the loopback address, and each accepted connection gets its own
 * port-forward handler to a fixed pod and port. start binds to a port the operating system picks.
 * stop closes the listener and shuts down both event loop groups. getProxySettings reports the
 * host and the chosen port, so it gives a real port only after a successful start.
 */
package com.hcl.products.test.it.k8s.proxy.tcp;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.a3.proxyextension.ProxySettings;

import io.kubernetes.client.openapi.ApiClient;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.net.InetSocketAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

public class K8sTcpProxyInstance implements ProxyExtension.ProxyInstance {

	private  static final String BIND_ADDRESS = "127.0.0.1";
	/**
	 * Port 0 lets the operating system pick a free port; the actual port is read back from the
	 * bound channel in getProxySettings.
	 */
	private static final int EPHEMERAL_PORT = 0;
	private static final Logger logger = Logger.getLogger(K8sTcpProxyInstance.class.getName());

	private final ApiClient apiClient;
	private final String namespace;
	private final String podName;
	private final int podPort;
	private ChannelFuture channelFuture;
	private EventLoopGroup bossGroup;
	private EventLoopGroup workerGroup;

	public K8sTcpProxyInstance(ApiClient apiClient, String namespace, String podName, int podPort) {
		this.apiClient = apiClient;
		this.namespace = namespace;
		this.podName = podName;
		this.podPort = podPort;
	}

	@Override
	public void start() {

		// A single boss thread accepts connections, and the worker group uses Netty's default
		// thread count for accepted channels.
		bossGroup =  new NioEventLoopGroup(1);
		workerGroup = new NioEventLoopGroup();
		try {
			ServerBootstrap b = new ServerBootstrap();
			b.group(bossGroup, workerGroup)
			.channel(NioServerSocketChannel.class)
			.childOption(ChannelOption.AUTO_READ, false) // To avoid channel reading anything, before the pod stream has been setup.
															// Otherwise the data gets dropped.
			.childHandler(new ChannelInitializer<SocketChannel>() {

				@Override
				public void initChannel(SocketChannel ch) throws Exception {
					// Each connection gets a new handler because the handler keeps per-connection
					// state and its own thread pool.
					ch.pipeline().addLast(new K8sPortForwardConnectHandler(apiClient, namespace, podName, podPort));
				}

			});

			channelFuture = b.bind(BIND_ADDRESS, EPHEMERAL_PORT).sync();

			logger.log(Level.FINE,"Server has started ");

		} catch (InterruptedException e) {
			// Restores the interrupt flag and releases both groups, since no listener was bound.
			Thread.currentThread().interrupt();
			bossGroup.shutdownGracefully();
			workerGroup.shutdownGracefully();
		}
	}

	@Override
	public void stop() {
		// Skipped when start never bound or the listener is already closed, so repeated stop calls
		// do nothing.
		if (channelFuture != null && channelFuture.channel().isOpen()) {
			try {
				logger.log(Level.FINE, "Server is closing ");
				// Waits for the listener to close before its threads are released.
				channelFuture.channel().close().sync();
				bossGroup.shutdownGracefully();
				workerGroup.shutdownGracefully();
				logger.log(Level.FINE, "Server is closed ");
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	@Override
	public ProxySettings getProxySettings() {
		int port;

		// Before a bind, the port is reported as -1; after binding to, say, 54321, getPort returns
		// "54321".
		if (channelFuture != null) {
			final InetSocketAddress address = (InetSocketAddress) channelFuture.channel().localAddress();
			port = address.getPort();
		} else {
			port = -1;
		}

		// The returned settings keep the port as it was at call time.
		return new ProxySettings() {

			@Override
			public String getPort() {
				return Integer.toString(port);
			}

			@Override
			public String getHost() {
				return BIND_ADDRESS;
			}
		};
	}
}
