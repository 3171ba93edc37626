// Stand-in for com.talnoro.a3.proxyextension.HttpProxySettings of the desktop tester's API (a host
// program, not served): an HTTP proxy the host's HTTP client is to go through. Written from its
// callers (016_k8s).
package com.talnoro.a3.proxyextension;

public interface HttpProxySettings extends ProxySettings {

    String getUsername();

    String getPassword();

    String getNtlmDomain();

    /** True when each connection to the proxy must carry one request only. */
    boolean disableConnectionKeepAlive();
}
