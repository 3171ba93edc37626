// Stand-in for the virtualisation server's client library (com.zaldarex.vie.comms.util.TokenHandler): sends the
// configured security token as a bearer token and recognises its rejection.
package com.zaldarex.vie.comms.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class TokenHandler {

    private final String securityToken;

    public TokenHandler(URI serverBaseURI, String securityToken, SSLSocketFactory sslSocketFactory,
            HostnameVerifier hostnameVerifier, boolean legacyServer) {
        this.securityToken = securityToken;
    }

    public void configureConnection(HttpURLConnection connection, boolean forceNewToken) throws IOException {
        if (securityToken != null) {
            connection.setRequestProperty("Authorization", "Bearer " + securityToken);
        }
    }

    public boolean accessTokenRejected(int statusCode) {
        return securityToken != null && statusCode == HttpURLConnection.HTTP_UNAUTHORIZED;
    }
}
