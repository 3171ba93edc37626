// Stand-in for the virtualisation server's client library (com.zaldarex.vie.comms.util.ObjectCommunicatorImpl):
// POSTs a message (GET when there is none) over HTTP(S) and reads the reply through the serializer.
package com.zaldarex.vie.comms.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class ObjectCommunicatorImpl<T> implements ObjectCommunicator<T> {

    private final Serializer<T> serializer;
    private final SSLSocketFactory sslSocketFactory;
    private final HostnameVerifier hostnameVerifier;
    private final TokenHandler tokenHandler;

    public ObjectCommunicatorImpl(Serializer<T> serializer, SSLSocketFactory sslSocketFactory,
            HostnameVerifier hostnameVerifier, TokenHandler tokenHandler) {
        this.serializer = serializer;
        this.sslSocketFactory = sslSocketFactory;
        this.hostnameVerifier = hostnameVerifier;
        this.tokenHandler = tokenHandler;
    }

    @Override
    public T communicate(URL url, T message) throws IOException {
        return communicate(url, message, false);
    }

    private T communicate(URL url, T message, boolean forceNewToken) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
                ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
            }
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "application/x-protobuf");
            if (tokenHandler != null) {
                tokenHandler.configureConnection(connection, forceNewToken);
            }
            if (message != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-protobuf");
                try (OutputStream out = connection.getOutputStream()) {
                    serializer.write(message, out);
                }
            }
            int status = connection.getResponseCode();
            if (!forceNewToken && tokenHandler != null && tokenHandler.accessTokenRejected(status)) {
                return communicate(url, message, true);
            }
            if (status == HttpURLConnection.HTTP_NO_CONTENT) {
                return null;
            }
            if (status >= 300) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return serializer.read(in);
            }
        } finally {
            connection.disconnect();
        }
    }

    /** The security token given in the registration settings. */
    public static class SecurityToken {
        public final String securityToken;

        public SecurityToken(String securityToken) {
            this.securityToken = securityToken;
        }
    }
}
