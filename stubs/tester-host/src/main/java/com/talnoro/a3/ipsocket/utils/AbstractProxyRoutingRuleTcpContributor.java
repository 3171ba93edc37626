// Stand-in for com.talnoro.a3.ipsocket.utils.AbstractProxyRoutingRuleTcpContributor of the desktop
// tester's API (a host program, not served): the base of the routing rule contributors of TCP
// transports. Written from its callers (017_kafka).
package com.talnoro.a3.ipsocket.utils;

import com.talnoro.a3.a3core.ProxyRoutingRuleTransportContributor;

public abstract class AbstractProxyRoutingRuleTcpContributor implements ProxyRoutingRuleTransportContributor {
}
