/*
 * Receives Kafka request frames forwarded by the proxy over TCP and answers each one, with one
 * thread per accepted connection. A worker reads a 4-byte length prefix and then that many bytes,
 * and rebuilds the whole frame including its prefix. It converts the frame to A3Messages and
 * passes them to the shared notifier with this server's transport ID, so listeners registered
 * through addListener for a topic receive them. It then writes a response whose builder depends on
 * the request's API version. The loop ends at end-of-stream between frames, on an out-of-range
 * length or on any exception, and the socket is always closed.
 */
package com.hcl.products.test.it.kafka;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.ipsocket.server.ReferenceCountedTCPServer;
import com.talnoro.a3.ipsocket.utils.SocketOptions;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ssl.SslSettings;
import com.hcl.products.test.it.kafka.response.KafkaResponseV9;
import com.hcl.products.test.it.kafka.response.KafkaResponseV9Below;
import com.hcl.products.test.it.kafka.response.RITKafkaResponse;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A ReferenceCountedTCPServer that receives Kafka requests forwarded by the proxy,
 * notifies listeners of the messages and answers each request.
 */
public class KafkaStubServer extends ReferenceCountedTCPServer {

	final static Logger log = Logger.getLogger(KafkaStubServer.class.getName());
	
    /**
     * Static, so the counter is shared by every server instance and worker thread names stay
     * distinct across servers, starting at KafkaWorker-1.
     */
    private final static AtomicInteger id = new AtomicInteger(1);
	
	private final KafkaMessageNotifier proxiedMessageNotifier;
	private final String transportID;
	
	KafkaStubServer(int serverPort, String bindAddress, String transportID) {
		// SO_REUSEADDR is set only for a fixed port, and port 0 asks the system for a free port.
		super(String.valueOf(serverPort), new SimpleXMLConfig(),
				new SocketOptions.Builder()
				.so_reuseaddr(serverPort != 0)
				.build(), bindAddress);
		
		this.proxiedMessageNotifier = new KafkaMessageNotifier();
		this.transportID = transportID;
	}

	KafkaStubServer(int serverPort, String bindAddress, String transportID, SslSettings sslSettings ) {
		// Same setup as above, but with the given SSL settings in place of an empty XML config.
		super(String.valueOf(serverPort), sslSettings,
				new SocketOptions.Builder()
				.so_reuseaddr(serverPort != 0)
				.build(), bindAddress);
		
		this.proxiedMessageNotifier = new KafkaMessageNotifier();
		this.transportID = transportID;
	}


	
    @Override
    public void requestAccepted( final Socket serverSocket ) {
    	// Each connection gets its own thread, so the notifier and its listeners can be called
    	// from several threads at once.
    	new KafkaStubEventWorkerThread(serverSocket).start();
    }
    
    public void addListener(TransportListener listener, String topic) {
    	this.proxiedMessageNotifier.addMessageListener(listener, topic);
    }

	public void removeListener(TransportListener listener) {
		this.proxiedMessageNotifier.removeMessageListener(listener);
	}

	public int getPort() {
		// Returns the port actually bound, which is how callers learn the port when the server was
		// built with port 0.
		return this.m_server.getLocalPort();
	}
	
	 private class KafkaStubEventWorkerThread extends Thread {

	    	private final Socket socket;
	    	
	    	
			public KafkaStubEventWorkerThread( final Socket socket) {
				super("KafkaWorker-" + id.getAndIncrement());
				this.socket = socket;
			}

			@Override
			public void run() {
				  log.log(Level.FINER, "New connection accepted from proxy at {0}", this.socket.getInetAddress());
				  try {

				      // DataInputStream reads the length prefix as a big-endian int, which matches
				      // Kafka's framing.
				      final DataInputStream stream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				      OutputStream outStream = this.socket.getOutputStream();

				      while (true) {
				    	  final int length = readInt(stream);
				    	  // -1 is readInt's end-of-stream signal, so a clean close between frames
				    	  // ends the thread quietly. A prefix of -1 on the wire is treated the
				    	  // same way.
				    	  if(length == -1) {
				    		  return;
				    	  }
				    	  log.log(Level.FINEST, "Received length indication of {0}", length);
				    	  // The rebuilt frame adds 4 prefix bytes, so the upper bound keeps its
				    	  // size within int range, and negative sizes are refused.
				    	  if(length < 0 || length > Integer.MAX_VALUE - 4) {
				    		  log.log(Level.WARNING, "Invalid length indication of {0}, closing connection", length);
				    		  return;
				    	  }

				    	  // The returned array starts with the 4 length bytes, so offsets into it
				    	  // count from the prefix.
				    	  final byte[] data = readFrame(stream, length);
				    	  
				    	  List<A3Message> messageList = KafkaA3MessageBuilder.fromMessageFrame(data);
				    	  for(A3Message a3Message : messageList) {
				    		  proxiedMessageNotifier.notifyKafkaMessage(a3Message, transportID);
				    	  }

				    	  // Netty's wrappedBuffer shares the array without copying, and the
				    	  // absolute getShort below does not move its reader index.
				    	  ByteBuf buffer = Unpooled.wrappedBuffer(data);
				    	  // API version follows the 4-byte length and 2-byte API key
				    	  final short apiVersion = buffer.getShort(6);

				    	  
				    	  RITKafkaResponse krs;
				    	  
				    	  // For example, API version 8 uses KafkaResponseV9Below, while versions 9
				    	  // and 12 use KafkaResponseV9.
				    	  if(apiVersion < 9) {
				    		  krs = new KafkaResponseV9Below(); 
				    	  } else {
				    		  krs = new KafkaResponseV9();
				    	  }
				    	  
				    	  // Each response is written and flushed before the next length is read,
				    	  // so requests on one connection are answered in arrival order.
				    	  outStream.write(krs.createKafkaResponseBytes(buffer, apiVersion));
				    	  outStream.flush();
				    	  log.log(Level.FINEST, "Written response");
				      }

				  } catch (Exception e) {
				    // Any failure, including a frame cut short mid-body, ends this connection
				    // only, and other workers keep running.
				    log.log(Level.SEVERE, "Exception in KafkaStubServer : ", e);
				  } finally {
				    try {
				      // Runs on every exit path, whether a clean end, a rejected length or an
				      // exception.
				      this.socket.close();
				    } catch (IOException e) {
				      log.log(Level.FINER, "Error closing connection", e);
				    }
				  }
			}

			private byte[] readFrame(final DataInputStream stream, final int length) throws IOException {
				// Reads in chunks of at most 8192 bytes and caps the initial buffer, so a large
				// length prefix does not reserve memory up front. For a length of 20000 the
				// capacity starts at 8196, and the reads are 8192, 8192 and 3616 if each read
				// fills its request.
				final byte[] chunk = new byte[8192];
				final ByteArrayOutputStream frame = new ByteArrayOutputStream(4 + Math.min(length, chunk.length));
				//Set length bytes
				frame.write(length >> 24);
				// ByteArrayOutputStream.write(int) keeps only the low 8 bits, so the four shifted
				// writes emit the length big-endian, most significant byte first.
				frame.write(length >> 16);
				frame.write(length >> 8);
				frame.write(length);
				int remaining = length;
				while (remaining > 0) {
					final int read = stream.read(chunk, 0, Math.min(chunk.length, remaining));
					// End of stream before the whole body arrives is an error here, unlike end of
					// stream before a prefix.
					if (read == -1) {
						throw new EOFException();
					}
					frame.write(chunk, 0, read);
					remaining -= read;
				}
				return frame.toByteArray();
			}

			private int readInt(final DataInputStream stream) throws IOException {
				int length = -1;
				try {
				    // End of stream before all four prefix bytes become -1, and any other I/O
				    // error is passed on to run.
				    length = stream.readInt();
				    // Message length
				} catch (final EOFException e) {
				    // Can be closed from client on error or intentionally
					return -1;
				} catch (final IOException e) {
				    throw e;
				}
				return length;
			}
	    }
}
