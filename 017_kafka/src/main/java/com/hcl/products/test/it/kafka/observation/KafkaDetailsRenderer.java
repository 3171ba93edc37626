/*
 * Produces the text and icon shown in the observation summary for a Kafka resource and its
 * invocations. Resources are described by their host and port joined as "host:port". Invocations
 * are described by their topic name, with a fixed message when the topic is missing or empty. The
 * topic property is the single invocation field offered for display.
 */
package com.hcl.products.test.it.kafka.observation;

import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.hcl.products.test.it.kafka.nls.GHMessages;
import com.ibm.rational.rit.observation.model.ObservationResource;
import com.ibm.rational.rit.observation.model.ObservationResourceInvocation;
import com.ibm.rational.rit.observation.ui.summary.AbstractDetailsRenderer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

public class KafkaDetailsRenderer extends AbstractDetailsRenderer {
    private static final String KAFKA_ICON_LOCATION = "com.ibm.rational.rit.kafka";
    private static final String KAFKA_ICON_NAME        = "kafka/kafka.png";
    /**
     * Namespace shared by the intercepted-TCP property keys in KafkaObservationConstants.
     */
    private static final String RESOURCE_TYPE = "http://jazz.net/ns/qm/rtcp/intercept/tcp#";

    @Override
    public String getResourceType() {
        return RESOURCE_TYPE;
    }

    @Override
    protected String getMessage(ObservationResource resource) {
        // Host and port are read from the resource and joined with a colon, so host "broker" and
        // port "9092" give "broker:9092". A missing value is concatenated as the text "null".
        String message = MessageFormat.format(GHMessages.KafkaDetailsRenderer_requestsObserved, (String) resource.get(KafkaObservationConstants.PROPERTY_HOST) + ":" + (String) resource.get(KafkaObservationConstants.PROPERTY_PORT));
            return message;
    }

    @Override
    public String getDescriptionForResource(ObservationResource resource) {
        String message = (String) resource.get(KafkaObservationConstants.PROPERTY_HOST) + ":" + (String) resource.get(KafkaObservationConstants.PROPERTY_PORT);
        return message;
    }

    @Override
    public String getDescriptionForInvocation(ObservationResource resource, ObservationResourceInvocation invocation) {
        String topicName = invocation.get(KafkaObservationConstants.PROPERTY_TOPIC);
        String invocationMessage;
        // A null or an empty topic both select the generic protocol message; otherwise the topic
        // name fills the publish pattern.
        if ((topicName == null) || topicName.isEmpty()) {
            invocationMessage =  GHMessages.KafkaDetailsRenderer_kafkaProtocolMessage;
        } else {
            invocationMessage = MessageFormat.format(GHMessages.KafkaDetailsRenderer_kafkaPublish, topicName);
        }

        return invocationMessage;

    }

    @Override
    public ImageIcon getIcon() {
        return  GeneralGUIUtils.getIcon(KAFKA_ICON_LOCATION, KAFKA_ICON_NAME);
    }

    @Override
    protected List<PairValue<String, String>> getDisplayedInvocationFields() {
        List<PairValue<String, String>> fields = new ArrayList<>();
        // The pair is the localized label first and then the invocation property key whose value
        // is shown under that label.
        PairValue<String, String> field = PairValue.of(GHMessages.KafkaDetailsRenderer_topic, KafkaObservationConstants.PROPERTY_TOPIC);
        fields.add(field);
        return fields;
    }
}
