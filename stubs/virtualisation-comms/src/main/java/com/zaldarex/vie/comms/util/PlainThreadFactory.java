// Stand-in for the virtualisation server's client library (com.zaldarex.vie.comms.util.PlainThreadFactory).
package com.zaldarex.vie.comms.util;

import java.util.concurrent.ThreadFactory;

public class PlainThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    }
}
