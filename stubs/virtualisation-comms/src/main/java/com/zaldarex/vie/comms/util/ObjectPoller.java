// Stand-in for the virtualisation server's client library (com.zaldarex.vie.comms.util.ObjectPoller): at a fixed
// interval posts the current message to the URL and hands each reply to the callback.
package com.zaldarex.vie.comms.util;

import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class ObjectPoller<T> {

    private static final Logger logger = LoggerFactory.getLogger(ObjectPoller.class);

    /** Receives the objects the server answers with. */
    public interface Callback<T> {
        void onReceived(T received);
    }

    private final ThreadFactory factory;
    private final ObjectCommunicator<T> communicator;
    private final int interval;
    private final TimeUnit unit;
    private final Callback<T> callback;
    private volatile T postMessage;
    private volatile URL url;
    private ScheduledExecutorService executor;

    public ObjectPoller(ThreadFactory factory, ObjectCommunicator<T> communicator, int interval, TimeUnit unit,
            Callback<T> callback) {
        this.factory = factory;
        this.communicator = communicator;
        this.interval = interval;
        this.unit = unit;
        this.callback = callback;
    }

    public void setPostMessage(T message) {
        this.postMessage = message;
    }

    public void setURL(URL url) {
        this.url = url;
    }

    public synchronized void start() {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor(factory);
            executor.scheduleWithFixedDelay(this::poll, 0, interval, unit);
        }
    }

    public synchronized void stop() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    private void poll() {
        try {
            T received = communicator.communicate(url, postMessage);
            if (received != null) {
                callback.onReceived(received);
            }
        } catch (Exception e) {
            logger.log(Level.DEBUG, e, "Polling %s failed", url);
        }
    }
}
