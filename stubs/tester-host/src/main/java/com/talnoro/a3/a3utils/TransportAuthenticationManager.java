// Stand-in for com.talnoro.a3.a3utils.TransportAuthenticationManager of the desktop tester's API (a
// host program, not served): a transport the host hands its authentication manager. Written from
// its callers (014_camel).
package com.talnoro.a3.a3utils;

import com.talnoro.identity.AuthenticationManager;

public interface TransportAuthenticationManager {

    void setAuthenticationManager(AuthenticationManager authenticationManager);

    AuthenticationManager getAuthenticationManager();
}
