/*
 * Decides whether a recordable resource is recorded through Kafka and builds its monitor
 * definition. canProvideMonitorDefinition accepts a resource only when the transport of its first
 * test endpoint resolves to the logical item type kafka_transport. getMonitorDetails resolves that
 * transport and gathers topics into a recording config, either from a component's recording
 * settings or from the Topic fields of an operation's publish and subscribe headers. It checks the
 * topics against the transport's stub mode and then attaches a source. In PROXY mode that source
 * is a proxy-based event source filtered by the condition from getConditionForKafkaEvent;
 * otherwise the transport itself is the source.
 */
package com.hcl.products.test.it.kafka.recording;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.ipsocket.utils.ProxyUtils;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.project.ProjectExternalProxySource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.IMonitorDefinition;
import com.talnoro.ghTester.recordingstudio.model.MonitorDefinition;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorProvider;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorProviderException;
import com.talnoro.ghTester.recordingstudio.model.TransportResolver;
import com.talnoro.ghTester.recordingstudio.model.UnboundTransportException;
import com.talnoro.ghTester.recordingstudio.providers.VIEMonitorEventSource;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.net.IDNUtils;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.hcl.products.test.it.kafka.KafkaTransport;
import com.hcl.products.test.it.kafka.nls.GHMessages;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KafkaBrokerMonitorDefinitionProvider implements OperationMonitorProvider{
	/**
	 * Used only to log a malformed proxy URL while building the proxy event source.
	 */
	final static Logger log = Logger.getLogger(KafkaBrokerMonitorDefinitionProvider.class.getName());
	/*
	 * (non-Javadoc)
	 * @see com.talnoro.ghTester.recordingstudio.model.OperationMonitorProvider#getMonitorableTypes()
	 */
	@Override
	public Set<String> getMonitorableTypes() {
		// A new set is built on every call, so a caller that changes it does not affect later
		// calls.
		return new HashSet<>(Arrays.asList(new String [] {"infrastructure_component_resource", "kafka_transport"}));
	}

	/*
	 * (non-Javadoc)
	 * @see com.talnoro.ghTester.recordingstudio.model.OperationMonitorProvider#canProvideMonitorDefinition(com.talnoro.ghTester.project.core.Project, com.talnoro.ghTester.component.model.Recordable, com.talnoro.ghTester.recordingstudio.model.TransportResolver)
	 */
	@Override
	public boolean canProvideMonitorDefinition(Project project, Recordable recordable, TransportResolver transportResolver)
			throws OperationMonitorProviderException {

		// Without properties no endpoint getter can be read, so the resource is declined rather
		// than failing.
		if (recordable.getProperties() == null) {
		    return false;
		}
		
		// Only the transport bound to test endpoint 0 decides: an operation whose first endpoint
		// uses a kafka_transport item gives true, and any other item type or resource class gives
		// false.
		if ( (recordable instanceof InfrastructureComponentDefinition) ||(recordable instanceof MessagingOperationDefinition)) {
			String logicalTransID = recordable.getProperties().getTestEndpointGetter(0).getTransportID();
		    String logicalItemType = LogicalComponentUtils.getLogicalItemType(logicalTransID, project);

		    if ("kafka_transport".equals(logicalItemType)){
		    	return true;
		    }
		}
	return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.talnoro.ghTester.recordingstudio.model.OperationMonitorProvider#getMonitorDetails(com.talnoro.ghTester.component.model.Recordable, com.talnoro.ghTester.project.core.Project, com.talnoro.ghTester.recordingstudio.model.TransportResolver, com.talnoro.a3.a3core.SecurityContext)
	 */
	@Override
	public IMonitorDefinition getMonitorDetails(Recordable recordableResource, Project project, TransportResolver transportResolver,
			SecurityContext securityContext) throws OperationMonitorProviderException {
		// Uses the same endpoint 0 transport as canProvideMonitorDefinition; a null from the
		// resolver means the logical transport has no binding and is reported against the
		// project's application model.
		String logicalTransID = recordableResource.getProperties().getTestEndpointGetter(0).getTransportID();
		Transport logicalTransport = transportResolver.resolve(logicalTransID);
		if ( logicalTransport == null) {
			throw new UnboundTransportException(project.getApplicationModel(), logicalTransID);
		}

		// Operations keep this empty config and add only PublishTopic and SubscribeTopic to it;
		// components replace it with their own recording settings, so settings such as isPattern
		// can come only from a component.
		Config recordCfg = new SimpleXMLConfig();
		String topics = null;
		String topicFromSubscribeMEP = null;
		if (recordableResource instanceof InfrastructureComponentDefinition) {
			recordCfg = ((InfrastructureComponentDefinition) recordableResource).getRecordingSettings();
			topics = recordCfg.getString("Topic");
		} else {
			// For an operation, endpoint 0 is read as the publish side and endpoint 1 as the
			// subscribe side, so both getters are expected to exist.
			MessagingOperationDefinition op = (MessagingOperationDefinition) recordableResource;
			MEPProperties.EndpointGetter  endPointGetterForPublish = op.getProperties().getTestEndpointGetter(0);
			MEPProperties.EndpointGetter endPointGetterForSubscribe = op.getProperties().getTestEndpointGetter(1);

			MessageFieldNode publishHeader = endPointGetterForPublish.getHeaderNode();
			MessageFieldNode child;

			// Takes the value of the first header child named Topic and stops there; a header with
			// no such child leaves topics null and sets no PublishTopic.
			if (publishHeader != null && publishHeader.getChildCount() > 0){
				@SuppressWarnings("unchecked")
				List<MessageFieldNode> children = publishHeader.getChildren();
				for (Iterator<MessageFieldNode> iter = children.iterator(); iter.hasNext();) {
					child = iter.next();
					if ("Topic".equals(child.getName())){
						topics = (String) child.getValue();
						recordCfg.set("PublishTopic", topics);
						break;
					}
				}
			}

			// The subscribe side is read from a header config's parameter map rather than from a
			// field tree, and its Topic entry becomes the SubscribeTopic setting.
			Config subscribeHeader = endPointGetterForSubscribe.getHeaderConfig();
			if (subscribeHeader != null && subscribeHeader.getParameters().size() > 0) {
				for (String key : subscribeHeader.getParameters_keySet()) {
					if(key.equals("Topic")) {
						topicFromSubscribeMEP = (String) subscribeHeader.getParameters().get(key);
					}
					recordCfg.set("SubscribeTopic", topicFromSubscribeMEP);
				}
			}
		}

		// In PROXY mode pattern topics are rejected because the proxy condition matches the topic
		// by name. In any other mode (an unset one is DIRECT) at least one topic source must be set.
		if ("PROXY".equals(((KafkaTransport) logicalTransport).getStubMode())) {
			// For an operation isPattern is never set above, so it falls back to false and this
			// check can only reject a component.
			if (recordCfg.getBoolean("isPattern", false)) {
				throw new OperationMonitorProviderException(GHMessages.KafkaBrokerMonitorDefinitionProvider_EitherAllOrSpecicTopicNameRequired);
			}
		} else {
			// Both sources blank fails: a component with Topic "orders" passes, while an operation
			// whose publish and subscribe headers lack Topic is rejected.
			if (StringUtils.isBlankOrNull(topics) && StringUtils.isBlankOrNull(topicFromSubscribeMEP)) {
				throw new OperationMonitorProviderException(GHMessages.KafkaBrokerMonitorDefinitionProvider_TopicsNotConfigured);
			}
		}

		MonitorDefinition kafkaDefinition = new MonitorDefinition(project, recordableResource);
		// As above, a null stub mode falls through to the direct transport source.
		if (((KafkaTransport) logicalTransport).getStubMode() != null && ((KafkaTransport) logicalTransport).getStubMode().equals("PROXY")) {
			// The condition reads the plain Topic setting, which only component settings carry, so
			// for an operation it matches on host, port and api_key alone.
			Proxy.Condition kafkaRecordingCondition = getConditionForKafkaEvent(recordableResource, recordCfg, transportResolver);
			VIEMonitorEventSource source = null;
			if (kafkaRecordingCondition != null) {
				try {
					// Records through the project's external proxy with the built filter;
					// KafkaEventSupport turns the captured TCP frames into events, and the
					// security token comes from the caller's context.
					source = new VIEMonitorEventSource(new ProjectExternalProxySource(project), kafkaRecordingCondition,
							new KafkaEventSupport(), VIEMonitorEventSource.Mode.RECORDING, securityContext.getSecurityToken());
				} catch (final MalformedURLException e) {
					log.log(Level.SEVERE, GHMessages.KafkaTransportRecording_InvalidURL, e);
					//Ideally throw an unchecked exception
				}
			}
			return kafkaDefinition.addSource((MonitorableEventSource) source, recordCfg);
		} else {
			// In direct mode the resolved transport is itself the event source, paired with the
			// same recording config.
			return kafkaDefinition.addSource((KafkaTransport) logicalTransport, recordCfg);
		}
	}

	/**
	 * Builds the proxy filter as a left-nested AND chain: the host and port condition first, then
	 * an optional Topic property match, then a fixed api_key property match.
	 */
	private Proxy.Condition getConditionForKafkaEvent(Recordable recordableResource, Config recordCfg, TransportResolver transportResolver)
			throws UnboundTransportException {
		String logicalID = recordableResource.getProperties().getTestEndpointGetter(0).getTransportID();
		// Resolves the endpoint 0 transport again and casts it, relying on getMonitorDetails
		// having already resolved it and found it non-null.
		final KafkaTransport transport = (KafkaTransport) transportResolver.resolve(logicalID);

		final Proxy.Condition hostAndPort = ProxyUtils.buildCondition(IDNUtils.encodeHost(transport.getHost()), transport.getPort());

		Proxy.Condition.Builder cbComp;
		final List<Proxy.Condition.Builder> conditionParams = new ArrayList<Proxy.Condition.Builder>();

		// The empty default means a missing Topic setting simply adds no topic condition.
		final String topic = recordCfg.getString("Topic", "");

		if (!StringUtils.isBlankOrNull(topic)) {
			final Proxy.Condition.Builder cbTopic = Proxy.Condition.newBuilder();
			cbTopic.setType(Proxy.Condition.Type.CONNECTION_PROPERTY);
			cbTopic.setPropertyName("Topic");
			cbTopic.setStringCondition(topic);
			conditionParams.add(cbTopic);
		}

		// This condition is always added, so the list is never empty when the chain below is
		// built.
		final Proxy.Condition.Builder cbType = Proxy.Condition.newBuilder();
		cbType.setType(Proxy.Condition.Type.CONNECTION_PROPERTY);
		cbType.setPropertyName("api_key");
		cbType.setStringCondition("0");
		conditionParams.add(cbType);

		if(conditionParams.size() == 0) {
			return hostAndPort;
		}

		// For Topic "orders" the result is AND(AND(hostPort, Topic=orders), api_key=0); with no
		// topic it is AND(hostPort, api_key=0).
		Proxy.Condition.Builder builder = Proxy.Condition.newBuilder();
		builder.setType(Proxy.Condition.Type.AND);
		builder.setFirstCondition(hostAndPort);
		builder.setSecondCondition(conditionParams.get(0).build());

		for(int i=1;i<conditionParams.size();i++) {
			cbComp = Proxy.Condition.newBuilder();
			cbComp.setType(Proxy.Condition.Type.AND);
			cbComp.setFirstCondition(builder);
			cbComp.setSecondCondition(conditionParams.get(i).build());
			builder = cbComp;
		}
		return builder.build();
	}

}
