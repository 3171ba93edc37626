/*
 * Supplies the proxy with a routing rule for a Kafka transport, made of a match condition and a
 * routing target. getCondition matches traffic to the transport's host and port, narrowed by
 * optional ClientId and Topic values from the subscribe config and by an api_key property.
 * getActivity sends matched traffic to the transport's stub server port on a configured bind
 * address or the local host. Both the host and the port may be remapped by
 * ProxyRoutingRuleEndpointUtils.
 */
package com.hcl.products.test.it.kafka;

import com.talnoro.a3.a3core.ActivityContributionResult;
import com.talnoro.a3.a3core.ProxyRoutingRuleEndpointUtils;
import com.talnoro.a3.a3core.ProxyRoutingRuleTransportContributor;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.ipsocket.utils.AbstractProxyRoutingRuleTcpContributor;
import com.talnoro.a3.ipsocket.utils.ProxyUtils;
import com.talnoro.config.Config;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.throwable.GHException;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.hcl.products.test.it.kafka.nls.GHMessages;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KafkaProxyRoutingRuleContributor extends AbstractProxyRoutingRuleTcpContributor {

	private static final Logger logger = Logger.getLogger(KafkaProxyRoutingRuleContributor.class.getName());
	
	@Override
	public Proxy.Condition getCondition(Transport transport, Config subscribeConfig) {
		
		// The caller must pass a KafkaTransport; any other Transport throws ClassCastException
		// here.
		KafkaTransport kTransport = (KafkaTransport) transport;
		
		try {
			// A null return means no rule, so traffic is not rerouted when pass-through is not
			// enabled. If the pass-through check throws, the error is only logged and a condition
			// is still built.
			if (!kTransport.supportsPassThrough().equals( Transport.PassThroughConfiguration.PASS_THROUGH_ENABLED)) {
				return null;
			
			}
		} catch (GHException e) {
			logger.log(Level.SEVERE, GHMessages.KafkaTransportRecordingPassThroughDisabled, e);
		}
		
		// The host goes through IDNUtils so that an internationalized host name is encoded before
		// it is used in the condition.
		Proxy.Condition transportCond = ProxyUtils.buildCondition(IDNUtils.encodeHost(kTransport.getHost()), kTransport.getPort());
		
		List<Proxy.Condition.Builder> conditionParams = new ArrayList<>();
		
		// A missing or blank ClientId adds no constraint, so the rule then matches any client.
		String clientID = subscribeConfig.getString("ClientId");
		
		if (! StringUtils.isBlankOrNull(clientID)) {
			Proxy.Condition.Builder cbClientId = Proxy.Condition.newBuilder();
			
			cbClientId.setType(Proxy.Condition.Type.CONNECTION_PROPERTY);
			cbClientId.setPropertyName("ClientId");
			cbClientId.setStringCondition(clientID);
			conditionParams.add(cbClientId);
		}
		
		String topic = subscribeConfig.getString("Topic");
		if (! StringUtils.isBlankOrNull(topic)) {
			Proxy.Condition.Builder cbTopic = Proxy.Condition.newBuilder();
			cbTopic.setType(Proxy.Condition.Type.CONNECTION_PROPERTY);
			cbTopic.setPropertyName("Topic");
			cbTopic.setStringCondition(topic);
			conditionParams.add(cbTopic);
		}
		
		
		// Always added, so every rule built past the pass-through check also requires the
		// connection's api_key property to be "0", which is the Kafka protocol's Produce request
		// key.
		Proxy.Condition.Builder cbType = Proxy.Condition.newBuilder();
		cbType.setType(Proxy.Condition.Type.CONNECTION_PROPERTY);
		cbType.setPropertyName("api_key");
		cbType.setStringCondition("0");
		conditionParams.add(cbType);

		if (conditionParams.size() == 0) {
			return transportCond;
		}
		
		// Chain all conditions together with AND
		Proxy.Condition.Builder builder3 = Proxy.Condition.newBuilder();
		// The first AND joins the host/port condition with the first extra constraint, and the
		// loop below adds the rest.
		builder3.setType(Proxy.Condition.Type.AND);
		builder3.setFirstCondition(transportCond);
		builder3.setSecondCondition(conditionParams.get(0).build());

		// Each pass wraps the chain built so far as the left operand, which gives a left-nested
		// tree. With ClientId, Topic and api_key present the result is ((hostport AND ClientId)
		// AND Topic) AND api_key.
		for (int i=1, size = conditionParams.size() ; i < size ; i++){
			
			Proxy.Condition.Builder cbComp = Proxy.Condition.newBuilder();
			cbComp.setType(Proxy.Condition.Type.AND);
			// The builder itself is passed, so the chain built so far is nested inside the new AND
			// node.
			cbComp.setFirstCondition(builder3);
			cbComp.setSecondCondition(conditionParams.get(i).build());
			builder3 = cbComp;
		}
	
		return builder3.build();
	}

	@Override
	public ActivityContributionResult getActivity(Transport transport) throws ProxyRoutingRuleTransportContributor.ContributionException {
		KafkaTransport kafkaTransport = (KafkaTransport)transport;
		InetAddress host = null;
		try {
			// A non-empty bind address system property takes precedence over the local host as the
			// routing target.
			String bindAddress = System.getProperty("com.ibm.rational.rit.icon.server.bindaddress");
			if (bindAddress != null && bindAddress.length() > 0) {
				host = InetAddress.getByName(IDNUtils.encodeHost(bindAddress));
			}
		} catch (java.net.UnknownHostException e) {
			// A name that cannot be resolved leaves host null, so the local host fallback below is
			// used.
			logger.log(Level.SEVERE, "Kafka Connect Bind address cannot be resolved, defaulting to localhost", e);
		}
		
		try {
			if(host == null){
				host = InetAddress.getLocalHost();
			}
		}
		catch (UnknownHostException e) {
			logger.log(Level.SEVERE, "localhost cannot be resolved", e);
		}
		
		// The system environment utilities may replace the resolved address and the stub port with
		// mapped values.
		String ruleHost = ProxyRoutingRuleEndpointUtils.getSystemEnvironmentRuleHost(host.getHostAddress());
		int rulePort = ProxyRoutingRuleEndpointUtils.getSystemEnvironmentRulePortMapping(kafkaTransport.getStubServerPort());
		
		return ProxyUtils.buildRoutingActivity(ruleHost, rulePort);
	}
	
}
