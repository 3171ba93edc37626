/*
 * Decides whether a producer or consumer endpoint matches the given criteria, using the topic as
 * the only criterion. Producers read the topic from a header message node, and consumers read it
 * from the header config.
 */
package com.hcl.products.test.it.kafka.applicationmodel.compare;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.MessageFieldConversionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.compare.MatcherUtils;
import com.talnoro.ghTester.applicationmodel.compare.OperationMatcher;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.hcl.products.test.it.kafka.RITKafkaConstants;

import java.util.Map;

public class KafkaOperationMatcher implements OperationMatcher {

    @Override
    public boolean matchesProducerEndpoint(MEPProperties.EndpointGetter endpoint, Map<String, Object> criteria) {
        String topicName = (String) criteria.get(KafkaMatcherConstants.PROPERTY_TOPIC);

        MessageFieldNode header = endpoint.getHeaderNode();

        // Without a header there is no topic to compare, so the endpoint matches only when the
        // criteria map is empty.
        if (header == null) {
            //to get here the criteria can't specify topic
            return criteria.isEmpty(); // if no criteria are specified then let any endpoint match!
        }

        // The header node is turned into a message so that its Topic child can be compared as a
        // MessageField.
        Message msg = MessageFieldConversionUtils.createMessageField(header).getMessageValue();

        MessageField topic = msg.getChild(RITKafkaConstants.CONFIG_TOPIC);

        if (!MatcherUtils.matches(topicName, topic)) return false;

        return true;
    }

    @Override
    public boolean matchesConsumerEndpoint(MEPProperties.EndpointGetter endpoint, Map<String, Object> criteria) {
        String topicName = (String) criteria.get(KafkaMatcherConstants.PROPERTY_TOPIC);

        Config stub = endpoint.getHeaderConfig();
        
        // As for producers, a missing config matches only empty criteria.
        if (stub == null) {
            //to get here the criteria can't specify topic
           return criteria.isEmpty(); // if no criteria are specified then let any endpoint match!
        }

        String mTopic = stub.getString(RITKafkaConstants.CONFIG_TOPIC);

        if (!MatcherUtils.matches(topicName, mTopic)) return false;

        return true;
    }

}
