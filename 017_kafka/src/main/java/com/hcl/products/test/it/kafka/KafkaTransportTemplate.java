/*
 * Describes the Kafka transport to the host framework and maps settings between publisher messages
 * and subscriber configs. The framework asks it for names, icon, supported features and
 * descriptions, and calls create to build a KafkaTransport from a config. getDescription builds
 * the display text from the host, port, SSL flag or producer URI, and the short and long
 * descriptions both return it. The mapping methods copy fields one way or the other and fill in a
 * default group id and offset reset when the publisher leaves them blank.
 */
package com.hcl.products.test.it.kafka;

import com.talnoro.a3.a3core.BaseTransportTemplate;
import com.talnoro.a3.a3core.EndpointTechnicalDescriber;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportSettings;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.config.Config;
import com.talnoro.ssl.SslSettings;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.throwable.GHException;
import com.hcl.products.test.it.kafka.nls.GHMessages;

import java.util.Collections;
import java.util.Iterator;

public class KafkaTransportTemplate extends BaseTransportTemplate implements EndpointTechnicalDescriber {

    /**
     * Only one message format is reported, the plugin's "kafka_msg" format.
     */
    @Override
    public Iterator<String> getCompiledType() {
        return Collections.singletonList(RITKafkaConstants.PLUGIN_MSG_FORMAT).iterator();
    }

    @Override
    public String getName() {
        return RITKafkaConstants.PLUGIN_TRANSPORT_NAME;
    }

    @Override
    public String getIconURL() {
        return "kafka/kafka.png"; //$NON-NLS-1$
    }

    /**
     * Consumer, producer and publish-to-docker are the only features reported as supported; every
     * other feature gets false.
     */
    @Override
    public boolean isSupported(TransportTemplate.Feature feature) {
        switch (feature) {
            case CONSUMER:
            case PRODUCER:
            case PUBLISH_TO_DOCKER:
                return true;
            default:
                return false;
        }
    }

    @Override
    public String getTransportSchema() {
        return null;
    }

    /**
     * A new KafkaTransport is built from the given config on each call; nothing is cached here.
     */
    @Override
    public Transport create(Config config) throws GHException {
        return new KafkaTransport(config);
    }

    @Override
    public String getTransportDescription() {
        return GHMessages.KafkaTransportTemplate_transportDescription;
    }

    @Override
    public String getPhysicalName() {
        return GHMessages.KafkaTransportTemplate_physicalName;
    }

    @Override
    public String getLogicalName() {
        return GHMessages.KafkaTransportTemplate_logicalName;
    }

    @Override
    public String getLogicalTransportDescription() {
        return GHMessages.KafkaTransportTemplate_logicalTransportDescription;
    }

    /**
     * The short and long descriptions give the same text, because both end in getDescription.
     */
    @Override
    public String getShortDescription(Config config) {
        return getLongDescription(config);
    }

    @Override
    public String getLongDescription(Config config) {
        return getDescription(config);
    }

    /**
     * The feature and context are ignored; the returned settings only render the transport's own
     * description through toString.
     */
    @Override
    public TransportSettings getSettings(TransportTemplate.Feature feature, Object context, Transport transport) {
        return new TransportSettings() {
            @Override
            public String toString() {
                return transport.getDescription();
            }
        };
    }

    @Override
    public String getPhysicalNameNewText() {
        return GHMessages.KafkaTransportTemplate_physicalNameNewText;
    }

    @Override
    public String getLogicalNameNewText() {
        return GHMessages.KafkaTransportTemplate_logicalNameNewText;
    }

    /**
     * Returns the Topic header's literal value, or its expression when the value is blank, or null
     * when there is no Topic child.
     */
    @Override
    public String getEndpointForPublisher(MessageFieldNode headerFieldNode) {
        MessageFieldNode child = MessageFieldNodes.getChildByName(headerFieldNode, RITKafkaConstants.CONFIG_TOPIC);

        if (child != null) {
            // A blank or null value means the topic may be set by an expression, so the expression
            // for the field's action group is returned instead.
            if (StringUtils.isBlankOrNull((String) child.getValue())) {
                return child.getExpression(child.getFieldActionGroup());
            } else {
                return (String) child.getValue();
            }
        }
        return null;
    }

    /**
     * Reads Topic from the stub config and returns null when it is absent.
     */
    @Override
    public String getEndpointForSubscriber(Config stubConfig) {
        return stubConfig.getString(RITKafkaConstants.CONFIG_TOPIC, null);
    }

    @Override
    public String getEndpointDefaultValue() {
        return null;
    }

    @Override
    public String getEndpointMessageFormatPattern() {
        return GHMessages.KafkaTransportTemplate_onTopic;
    }

    /**
     * Runs the normal publisher-to-subscriber mapping first, so the group id set here replaces the
     * "defaultGroupId" that mapping writes for a blank group id.
     */
    @Override
    public void mapPubToMonitor(Message publisher, Config monitorConfig) {
        mapPubToSub(publisher, monitorConfig);
        // True when GroupId is missing or blank; a present, non-blank group id is kept.
        if (publisher.getChild(RITKafkaConstants.GROUPID) == null ||
                publisher.getChild(RITKafkaConstants.GROUPID) != null &&
                StringUtils.isBlankOrNull((String) publisher.getChild(RITKafkaConstants.GROUPID).getValue())) {
            monitorConfig.set(RITKafkaConstants.GROUPID, "monitorGroupId");
        }
    }

    /**
     * Does nothing for a null or empty publisher; otherwise copies its fields into the subscriber
     * config, then applies defaults.
     */
    @Override
    public void mapPubToSub(Message publisher, Config subscriber) {
        if (publisher != null && !publisher.isEmpty()) {
        	// Only Integer, Long and String values are copied, each under the field's own name;
        	// values of any other type are left out of the config.
        	publisher.forEach(msg -> {
        		if(msg.getValue() instanceof Integer)
        			subscriber.set(msg.getName(), (Integer) msg.getValue());
        		if(msg.getValue() instanceof Long)
                	subscriber.set(msg.getName(), (long) msg.getValue());
                if(msg.getValue() instanceof String)
                	subscriber.set(msg.getName(), (String) msg.getValue());
        	});
        	
        	// A missing or blank auto.offset.reset becomes "latest", and a missing or blank
        	// GroupId becomes "defaultGroupId".
        	if(publisher.getChild(RITKafkaConstants.AUTO_OFFSET_RESET) == null || (publisher.getChild(RITKafkaConstants.AUTO_OFFSET_RESET) != null
                    && StringUtils.isBlankOrNull((String) publisher.getChild(RITKafkaConstants.AUTO_OFFSET_RESET).getValue()))) {
        		subscriber.set(RITKafkaConstants.AUTO_OFFSET_RESET, "latest");
        	}
        	
        	if(publisher.getChild(RITKafkaConstants.GROUPID) == null || (publisher.getChild(RITKafkaConstants.GROUPID) != null
                    && StringUtils.isBlankOrNull((String) publisher.getChild(RITKafkaConstants.GROUPID).getValue()))) {
        		subscriber.set(RITKafkaConstants.GROUPID, "defaultGroupId");
        	}
        }
    }

    /**
     * Each subscriber parameter becomes a new MessageField added to the publisher under the same
     * key; a null, empty or parameterless config adds nothing.
     */
    @Override
    public void mapSubToPub(Config subscriber, Message publisher) {
        if (subscriber != null && !subscriber.isEmpty() && subscriber.getParameters_size() > 0) {
        	for(String key : subscriber.getParameters_keySet()) {
                MessageField newChild = new MessageField();
                newChild.setName(key);
                newChild.setValue(subscriber.getParameters().get(key));
                publisher.add(newChild);
            }
        } else {
            return;
        }
    }

    /**
     * This overload hands the header node to the base class's three-argument mapping.
     */
    @Override
    public void mapPubToSub(MessageFieldNode pub, Config sub) {
        mapPubToSub(this, pub, sub);
    }

    /**
     * Returns the description for the given config
     *
     * @param config the transport config
     * @return the description
     */
    public static String getDescription(Config config) {
        SslSettings sslSettings = SslSettings.fromConfig(config);
        StringBuilder sb = new StringBuilder(GHMessages.KafkaTransportTemplate_physicalName);
        sb.append(" [");

        String producerURI = config.getString(RITKafkaConstants.CONFIG_PRODUCER_URI, null);
        // A configured producer URI is shown as is, in place of the host, port and SSL text.
        if (producerURI == null) {
            sb.append("kafka://")
                    .append(config.getString(RITKafkaConstants.CONFIG_HOST, "?"))
                    .append(":").append(config.getString(RITKafkaConstants.CONFIG_PORT, "?"))
                    .append(sslSettings.isUseSsl() ? "/?securityProtocol=SSL" : "");
        } else {
            sb.append(producerURI);
        }

        return sb.append("]").toString();
    }

}
