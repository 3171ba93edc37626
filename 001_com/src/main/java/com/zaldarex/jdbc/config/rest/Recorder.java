/*
 * Wraps each statement event in a RecordedEvent and sends it to one recording URL, through a
 * communicator that all instances share; the message's own writeTo and parseFrom serialize it.
 */
package com.zaldarex.jdbc.config.rest;

import com.zaldarex.vie.comms.proxy.Proxy;
import com.zaldarex.vie.comms.util.ObjectCommunicator;
import com.zaldarex.vie.comms.util.ObjectCommunicatorImpl;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * A recording activity of the virtualisation server: the statement events it is sent are posted
 * to its recording URL, one RecordedEvent each.
 */
public class Recorder {

    private static final Logger log = LoggerFactory.getLogger(Recorder.class.getName());

    /**
     * Static, so every Recorder uses this one instance, built with the JVM's default SSL socket
     * factory and hostname verifier when the class loads.
     */
    private static final ObjectCommunicator<Proxy.RecordedEvent> communicator = new ObjectCommunicatorImpl<>(
            new ObjectCommunicator.Serializer<Proxy.RecordedEvent>() {
                @Override
                public void write(Proxy.RecordedEvent message, OutputStream out) throws IOException {
                    // Writes the message's bytes as they stand, with no length prefix or framing
                    // added here.
                    message.writeTo(out);
                }

                @Override
                public Proxy.RecordedEvent read(InputStream in) throws IOException {
                    // Reads the whole stream as one message.
                    return Proxy.RecordedEvent.parseFrom(in);
                }
            }, (SSLSocketFactory) SSLSocketFactory.getDefault(), HttpsURLConnection.getDefaultHostnameVerifier(), null);

    private final String recordingURL;

    public Recorder(String recordingURL) {
        this.recordingURL = recordingURL;
    }

    public String getRecordingURL() {
        return recordingURL;
    }

    /** Posts the events; one that cannot be posted is logged, and the others are still sent. */
    public void fireNotification(List<Proxy.JDBCRecordedEvent> events) {
        for (Proxy.JDBCRecordedEvent event : events) {
            try {
                // The URL is rebuilt for each event, so a malformed recordingURL throws
                // MalformedURLException, an IOException, and every event then lands in the catch
                // below.
                communicator.communicate(new URL(recordingURL), Proxy.RecordedEvent.newBuilder().setJdbcRecordedEvent(event).build());
            } catch (IOException e) {
                log.log(Level.WARNING, e, "Failed to send statement %s to %s", event.getStatementId(), recordingURL);
            }
        }
    }
}
