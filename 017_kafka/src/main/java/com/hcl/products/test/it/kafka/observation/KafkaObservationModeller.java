/*
 * Turns an observed Kafka resource into logical and physical transport resources, plus one
 * messaging operation per selected topic. buildInternal builds an XML config holding host and
 * port, switches SSL on in it for the "kafkas" type, gets logical and physical ids from the base
 * class, then creates operations under the logical id. addTransportSpecificSettingsToOperation
 * puts an invocation's topic and a formatter id on an operation's first test and stub endpoints.
 * The matcher-property methods describe a resource by host, port and SSL, and an invocation by its
 * topic.
 */
package com.hcl.products.test.it.kafka.observation;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.MessageFieldConversionUtils;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ssl.SslSettings;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.net.IDNUtils;
import com.ibm.rational.rit.observation.model.AbstractObservationModeller;
import com.ibm.rational.rit.observation.model.ObservationResource;
import com.ibm.rational.rit.observation.model.ObservationResourceInvocation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class KafkaObservationModeller extends AbstractObservationModeller {
    @Override
    public boolean canWorkWithResource(ObservationResource resource) {
        // Accepts the same two forwarding types as KafkaDetailsRendererFactory; anything else,
        // including a missing type, is rejected.
        String fowardingType = resource.get("http://jazz.net/ns/qm/rtcp/intercept/tcp#type");
        if (("kafka".equals(fowardingType)) || ("kafkas".equals(fowardingType))) {
            return true;
        }
        return false;
    }

    @Override
    protected void buildInternal(ObservationResource resource, String description) {
        String host = resource.get(KafkaObservationConstants.PROPERTY_HOST);
        String port = resource.get(KafkaObservationConstants.PROPERTY_PORT);
        String forwardingType = resource.get(KafkaObservationConstants.PROPERTY_TYPE);


        // The display name is the raw host and port separated by a space, e.g. "broker1 9092".
        // Unlike the config value below, this host is not passed through IDNUtils.
        String name = host + " " + port;

        Config config = new SimpleXMLConfig();
        config.set("Host", IDNUtils.encodeHost(host));
        config.set("Port", port);


        if ("kafkas".equals(forwardingType) ) {
            // SSL settings are read from the config just built, switched on and written back into
            // the same config. This must happen before the config is passed on for resource
            // creation.
            SslSettings sslSettings = SslSettings.fromConfig(config);
            sslSettings.setUseSsl(true);
            sslSettings.saveState(config);
        }
        PairValue<String, String> ids = createLogicalAndPhysicalResourcesAsNecessary(resource, name, config, description);


        // Only the first id of the returned pair, the logical item id, is needed here, because
        // operations are attached to the logical resource.
        String logicalItemId = ids.getFirst();

        for (ObservationResourceInvocation invocation : resource.getInvocations().elementSet()) {
            // Unselected invocations are skipped. Of the rest, those without a topic create no
            // operation, and the topic name itself becomes the operation name.
            if (!invocation.isSelected()) {
                continue;
            }
            String topicName = invocation.get(KafkaObservationConstants.PROPERTY_TOPIC);
            if (topicName != null) {
                String operationName = topicName;
                createOperationAsNecessary(resource, invocation, operationName, logicalItemId, description);
            }

        }
    }

    @Override
    public String getInfrastructureType(ObservationResource resource) {
        return "kafka_transport";
    }

    @Override
    public Set<String> getInfrastructureTypes() {
        return Collections.singleton("kafka_transport");
    }

    @Override
    protected void addTransportSpecificSettingsToOperation(ObservationResource resource,
            ObservationResourceInvocation invocation, MessagingOperationDefinition operation) {

        String topicName = invocation.get(KafkaObservationConstants.PROPERTY_TOPIC);
        Message message = new DefaultMessage();
        // The test endpoint gets the topic as a "Topic" field inside a message, wrapped in a
        // MessageField so it can be converted to a header node. The stub endpoint gets a plain
        // "Topic" config entry instead.
        message.add(new MessageField("Topic", topicName));


        MessageField field = new MessageField();
        field.setValue(message);

        Config stubConfig = new SimpleXMLConfig();
        stubConfig.set("Topic", topicName);

        String formatterId = "kafka_formatter";

        // Index 0: only the first test endpoint setter and the first stub endpoint setter are
        // configured, and both get the same formatter id.
        MEPProperties.EndpointSetter testES = operation.getProperties().getTestEndpointSetter(0);
        testES.setHeader(MessageFieldConversionUtils.createMessageFieldNode(field));
        testES.setFormatterID(formatterId);

        MEPProperties.EndpointSetter stubES = operation.getProperties().getStubEndpointSetter(0);
        stubES.setHeader(stubConfig);
        stubES.setFormatterID(formatterId);

    }

    @Override
    protected Map<String, Object> convertResourceToMatcherProperties(ObservationResource resource) {
        // Resources are matched on host and port, given as the raw strings, which may be null,
        // and on SSL, on for the "kafkas" forwarding type.
        Map<String, Object> props = new HashMap<>();


        String host = resource.get(KafkaObservationConstants.PROPERTY_HOST);
        String port = resource.get(KafkaObservationConstants.PROPERTY_PORT);

        props.put("host", host);
        props.put("port", port);
        // ssl goes in as a Boolean, while host and port are Strings.
        props.put("ssl", "kafkas".equals(resource.get(KafkaObservationConstants.PROPERTY_TYPE)));

        return props;
    }

    @Override
    protected Map<String, Object> convertInvocationToMatcherProperties(ObservationResource resource,
            ObservationResourceInvocation invocation) {
        Map<String, Object> props = new HashMap<>();

        String topicName = invocation.get(KafkaObservationConstants.PROPERTY_TOPIC);
        // HashMap accepts a null value, so "topic" is always present and holds null when the
        // invocation has no topic.
        props.put("topic", topicName);

        return props;
    }

}
