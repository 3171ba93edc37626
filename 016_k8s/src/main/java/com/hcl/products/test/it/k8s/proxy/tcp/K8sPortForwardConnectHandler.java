/*
 * Relays bytes between one accepted local TCP connection and one port on a Kubernetes pod. When
 * the channel becomes active, a blocking port-forward is opened on a thread pool, and its result
 * completes a promise whose listener runs on the channel's event loop. That listener swaps this
 * handler for an inner relay that writes channel bytes to the pod's outbound stream. It also
 * starts pool tasks that copy the pod's input stream back to the channel and log its error stream.
 * Reads from the channel are requested one at a time, and closing the channel closes all three pod
 * streams.
 */
package com.hcl.products.test.it.k8s.proxy.tcp;

import io.kubernetes.client.PortForward;
import io.kubernetes.client.openapi.ApiClient;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.ReferenceCountUtil;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;
import io.netty.util.concurrent.Promise;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

final class K8sPortForwardConnectHandler extends ChannelInboundHandlerAdapter {

	private static final Logger logger = Logger.getLogger(K8sPortForwardConnectHandler.class.getSimpleName());
	/**
	 * Chunk size for reads from the pod's input and error streams; each read of up to 4096 bytes
	 * becomes one channel write or one log entry.
	 */
	private static final int POD_TO_CHANNEL_BUFFER_SIZE = 4096;

	/**
	 * Each handler owns its own pool, which runs the port-forward task and the two reader loops
	 * that block on pod streams.
	 */
	private final ExecutorService executorService = Executors.newCachedThreadPool();
	private final ApiClient apiClient;
	private final String namespace;
	private final String podName;
	private final int podPort;

	public K8sPortForwardConnectHandler(ApiClient apiClient, String namespace, String podName, int podPort) {
		this.apiClient = apiClient;
		this.namespace = namespace;
		this.podName = podName;
		this.podPort = podPort;
	}

	@Override
	public void channelActive(final ChannelHandlerContext ctx) throws Exception {
		// A promise from the channel's executor notifies its listeners on that event loop, so the
		// pipeline change below runs on the channel's own thread.
		final Promise<PodStreams> promise = ctx.executor().newPromise();
		promise.addListener(startChannelToPodRelay(ctx));

		// The pool thread completes the promise, either with the pod streams or with the failure.
		executorService.submit(createPortForwardTask(promise));
	}

	private GenericFutureListener<Future<PodStreams>> startChannelToPodRelay(final ChannelHandlerContext ctx) {
		return portForwardFuture -> {
			// Forwarding failed, so there are no streams to relay; the local channel is closed
			// after pending writes flush.
			if (!portForwardFuture.isSuccess()) {
				logger.log(Level.SEVERE, "Error forwarding ports", portForwardFuture.cause());
				closeOnFlush(ctx.channel());
				return;
			}

			final PodStreams streams = portForwardFuture.getNow();

			// Once forwarding is up, this handler's work is done, and the relay added next handles
			// every later inbound read.
			ctx.pipeline().remove(K8sPortForwardConnectHandler.this);
			ctx.channel().pipeline().addLast(new ChannelToPodRelay(streams.getOutboundStream()));

			// Both loops block on pod streams, so they run on pool threads rather than the event
			// loop.
			executorService.submit(readPodInputStream(ctx, streams.getInputStream()));
			executorService.submit(readPodErrorStream(streams.getErrorStream()));

			// Initiate a read on the local channel. Auto read is disabled, so no data is
			// read from the user program until the pod's output stream has been set up.
			ctx.channel().read();

			// Each stream is closed in its own try block so one failure does not skip the rest;
			// outbound is flushed first so bytes already written reach the pod.
			ctx.channel().closeFuture().addListener(closeFuture -> {
				try {
					streams.getInputStream().close();
				} catch (IOException e) {
					logger.log(Level.WARNING, "Failed to close input stream", e);
				}
				try {
					streams.getErrorStream().close();
				} catch (IOException e) {
					logger.log(Level.WARNING, "Failed to close error stream", e);
				}
				try {
					streams.getOutboundStream().flush();
					streams.getOutboundStream().close();
				} catch (IOException e) {
					logger.log(Level.WARNING, "Failed to close output stream", e);
				}
			});
		};
	}

	private Runnable readPodInputStream(ChannelHandlerContext ctx, InputStream inputStream) {
		return () -> {
			try {

				// The buffer is reused for each read; this is fine because copiedBuffer copies the
				// bytes into a new ByteBuf.
				byte[] buffer = new byte[POD_TO_CHANNEL_BUFFER_SIZE];
				int bytesRead;

				while ((bytesRead = inputStream.read(buffer)) != -1) {
					// Each chunk is flushed at once. For example, a 300-byte read produces a
					// 300-byte write to the local program.
					ctx.channel().writeAndFlush(Unpooled.copiedBuffer(buffer, 0, bytesRead));
				}
				// At end of stream, pending writes are flushed before the local channel is closed.
				closeOnFlush(ctx.channel());

			} catch (IOException e) {
				logger.log(Level.FINE, "Failed to read data from pod", e);
				// A read failure closes the local channel at once.
				ctx.channel().close();
			}
		};
	}

	private Runnable readPodErrorStream(final InputStream errorStream) {
		return () -> {
			try {
				// Skip the leading two-byte header
				errorStream.read(new byte[2]);
				final byte[] buffer = new byte[POD_TO_CHANNEL_BUFFER_SIZE];
				int numBytes;

				// Each chunk read is logged as its own warning until the error stream ends.
				while ((numBytes = errorStream.read(buffer)) != -1) {
					final String errorMessage = new String(buffer, 0, numBytes);
					logger.log(Level.WARNING, "Error message from Pod: {0}", errorMessage);
				}
			} catch (IOException e) {
				// The stream will be closed/discarded - no need to emit an error
			}
		};
	}

	/**
	 * Creates the task that opens the port forward to the pod and completes the
	 * promise with the pod's streams.
	 * 
	 * {@link PortForward#forward} may block while the connection is being
	 * established, so it runs on the executor rather than the event loop.
	 */
	private Runnable createPortForwardTask(Promise<PodStreams> promise) {
		return () -> {
			try {
				final PortForward portForwarder = new PortForward(apiClient);
				// Only podPort is requested, so the result's three streams are looked up by that
				// same port.
				final PortForward.PortForwardResult result = portForwarder.forward(namespace, podName, Collections.singletonList(podPort));
				final InputStream inputStream = result.getInputStream(podPort);
				final InputStream errorStream = result.getErrorStream(podPort);
				final OutputStream outboundStream = result.getOutboundStream(podPort);
				promise.setSuccess(new PodStreams(inputStream, errorStream, outboundStream));
			} catch (Throwable t) {
				// Any Throwable fails the promise, so the listener closes the channel instead of
				// leaving it open without pod streams.
				promise.setFailure(t);
			}
		};
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		// Handles errors that arrive before the relay replaces this handler.
		logger.log(Level.SEVERE, "Error forwarding ports", cause);
		closeOnFlush(ctx.channel());
	}

	/**
	 * Holds the three streams of one forwarded port while they pass from the pool thread to the
	 * event loop through the promise.
	 */
	private static class PodStreams {

		private InputStream inputStream;
		private InputStream errorStream;
		private OutputStream outboundStream;

		public PodStreams(InputStream inputStream, InputStream errorStream, OutputStream outboundStream) {
			this.inputStream = inputStream;
			this.errorStream = errorStream;
			this.outboundStream = outboundStream;
		}

		public InputStream getInputStream() {
			return inputStream;
		}

		public InputStream getErrorStream() {
			return errorStream;
		}

		public OutputStream getOutboundStream() {
			return outboundStream;
		}
	}

	/**
	 * A non-static inner class, so it shares the outer logger and closeOnFlush.
	 */
	private class ChannelToPodRelay extends ChannelInboundHandlerAdapter {

		private OutputStream stream;

		public ChannelToPodRelay(OutputStream stream) {
			this.stream = stream;
		}

		@Override
		public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
			// The readable bytes are copied out and the buffer is released, since this handler is
			// last in the pipeline and consumes the message.
			if (msg instanceof ByteBuf) {
				ByteBuf byteBuf = (ByteBuf) msg;
				byte[] bytes = new byte[byteBuf.readableBytes()];

				byteBuf.readBytes(bytes);
				byteBuf.release();

				// This write and flush block the event loop until the pod stream accepts the
				// bytes.
				stream.write(bytes);
				stream.flush();
				
				// Requests the next read; without it, no further data would arrive from the local
				// program.
				ctx.channel().read();
			} else {
				// Anything other than a ByteBuf is released and ends the connection.
				logger.log(Level.SEVERE, "Unexpected message type: {0}", msg.getClass().getName());
				ReferenceCountUtil.release(msg);
				ctx.close();
			}
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
			// Failures thrown by stream.write or flush in channelRead end up here.
			logger.log(Level.SEVERE, "Failed to write data to pod", cause);
			closeOnFlush(ctx.channel());
		}
	}

	/**
	 * The empty write is queued behind earlier writes, so the close happens only after they flush;
	 * an inactive channel is left alone.
	 */
	public static void closeOnFlush(Channel ch) {
		if (ch.isActive()) {
			ch.writeAndFlush(Unpooled.EMPTY_BUFFER).addListener(ChannelFutureListener.CLOSE);
		}
	}
}
