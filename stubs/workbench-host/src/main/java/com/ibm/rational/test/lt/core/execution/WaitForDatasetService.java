// Stand-in for com.ibm.rational.test.lt.core.execution.WaitForDatasetService of the performance
// workbench (a host program, not served): waits until the dataset service accepts connections on
// the bind address and port of NextgenLiaison's DatasetProxyConfig. Written from its callers
// (025's RptServerStartupServiceImpl).
package com.ibm.rational.test.lt.core.execution;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;

import org.eclipse.core.runtime.IProgressMonitor;

public class WaitForDatasetService {

	private final Duration maxWait;
	private final Duration interval;
	private final Duration connectTimeout;
	private final boolean cancelable;
	private volatile boolean ready;

	/** With cancelable set, a canceled monitor ends the wait early. */
	public WaitForDatasetService(Duration maxWait, Duration interval, Duration connectTimeout, boolean cancelable) {
		this.maxWait = maxWait;
		this.interval = interval;
		this.connectTimeout = connectTimeout;
		this.cancelable = cancelable;
	}

	public void run(IProgressMonitor monitor) {
		DatasetProxyConfig config = NextgenLiaison.INSTANCE.getDatasetProxyConfig();
		long until = System.nanoTime() + maxWait.toNanos();
		while (!ready && System.nanoTime() < until && !(cancelable && monitor.isCanceled())) {
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress(config.getCsvBindAddress(), config.getCsvPort()),
						(int) connectTimeout.toMillis());
				ready = true;
			} catch (IOException e) {
				try {
					Thread.sleep(interval.toMillis());
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	public boolean isReady() {
		return ready;
	}
}
