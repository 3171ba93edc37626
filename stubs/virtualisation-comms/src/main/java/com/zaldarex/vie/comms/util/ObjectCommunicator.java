// Stand-in for the virtualisation server's client library (com.zaldarex.vie.comms.util.ObjectCommunicator):
// sends one message object to a URL and reads the object the server answers with.
package com.zaldarex.vie.comms.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public interface ObjectCommunicator<T> {

    /**
     * @param message the object to post, or null to only fetch
     * @return the object the server answered with, or null when it sent none
     */
    T communicate(URL url, T message) throws IOException;

    /** Writes and reads the message objects on the wire. */
    interface Serializer<T> {
        void write(T message, OutputStream out) throws IOException;

        T read(InputStream in) throws IOException;
    }
}
