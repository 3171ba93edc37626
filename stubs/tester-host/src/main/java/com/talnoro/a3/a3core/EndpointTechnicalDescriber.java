// Stand-in for com.talnoro.a3.a3core.EndpointTechnicalDescriber of the desktop tester's API (a host
// program, not served): how a template names its endpoints. Written from its callers (014_camel).
package com.talnoro.a3.a3core;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.config.Config;

public interface EndpointTechnicalDescriber {

    String getEndpointDefaultValue();

    String getEndpointForPublisher(MessageFieldNode header);

    String getEndpointForSubscriber(Config subscriberConfig);

    String getEndpointMessageFormatPattern();
}
