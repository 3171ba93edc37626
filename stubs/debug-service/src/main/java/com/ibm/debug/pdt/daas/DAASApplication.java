// Stand-in for the mainframe debug service's application (com.ibm.debug.pdt.daas.DAASApplication): one
// instance, started with the agent's parameters on a thread of the caller's, running until stopped.
package com.ibm.debug.pdt.daas;

public final class DAASApplication {

    private static final DAASApplication INSTANCE = new DAASApplication();

    private boolean running;

    private DAASApplication() {
    }

    public static DAASApplication getInstance() {
        return INSTANCE;
    }

    /** Takes the start parameters and blocks until {@link #stop()} is called or the thread is interrupted. */
    public void start(String[] args) throws InterruptedException {
        synchronized (this) {
            running = true;
            try {
                while (running) {
                    wait();
                }
            } finally {
                running = false;
            }
        }
    }

    public synchronized void stop() {
        running = false;
        notifyAll();
    }
}
