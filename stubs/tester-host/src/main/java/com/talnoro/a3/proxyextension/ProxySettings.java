// Stand-in for com.talnoro.a3.proxyextension.ProxySettings of the desktop tester's API (a host
// program, not served): where a started proxy listens. Written from its callers (016_k8s).
package com.talnoro.a3.proxyextension;

public interface ProxySettings {

    String getHost();

    String getPort();
}
