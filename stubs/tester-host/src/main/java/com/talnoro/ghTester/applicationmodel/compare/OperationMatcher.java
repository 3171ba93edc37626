// Stand-in for com.talnoro.ghTester.applicationmodel.compare.OperationMatcher of the desktop tester's
// API (a host program, not served): whether an operation's endpoints fit search criteria (as from
// observed traffic). Written from its callers (017_kafka).
package com.talnoro.ghTester.applicationmodel.compare;

import java.util.Map;

import com.talnoro.ghTester.component.model.MEPProperties;

public interface OperationMatcher {

    boolean matchesProducerEndpoint(MEPProperties.EndpointGetter endpoint, Map<String, Object> criteria);

    boolean matchesConsumerEndpoint(MEPProperties.EndpointGetter endpoint, Map<String, Object> criteria);
}
