// Stand-in for the virtualisation server's client library (com.zaldarex.vie.comms.observation.ObservationClient):
// holds where and at what level observations go. Nothing is recorded through it yet, so there is nothing to post.
// The registration factory is taken as an Object: its class is the caller's own (com.zaldarex.vie.comms.proxy.util).
package com.zaldarex.vie.comms.observation;

import com.zaldarex.vie.comms.util.TokenHandler;

import java.net.URI;
import java.net.URL;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class ObservationClient implements ObservationRecorder {

    private volatile URL url;
    private volatile int observationLevel;
    private volatile boolean started;

    public ObservationClient(ThreadFactory factory, Object registrationFactory, URI serverBaseURI,
            SSLSocketFactory sslSocketFactory, HostnameVerifier hostnameVerifier, TokenHandler tokenHandler) {
    }

    public void setURL(URL url) {
        this.url = url;
    }

    public void setObservationLevel(int level) {
        this.observationLevel = level;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }
}
