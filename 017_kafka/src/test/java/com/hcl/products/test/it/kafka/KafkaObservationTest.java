/*
 * Builds one observed resource: a broker given by host and port, of type kafkas, with one selected
 * topic invocation and one unselected. The first test runs it through KafkaObservationModeller and
 * checks one modelled broker with SSL on and a single operation, for the selected topic, whose
 * endpoints the operation matcher accepts for that topic but not for the other. The second test
 * checks that the physical resource matcher pairs the observed broker with a transport saving SSL
 * on and not with one saving SSL off.
 */
package com.hcl.products.test.it.kafka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.hcl.products.test.it.kafka.applicationmodel.compare.KafkaOperationMatcher;
import com.hcl.products.test.it.kafka.applicationmodel.compare.KafkaPhysicalResourceMatcher;
import com.hcl.products.test.it.kafka.observation.KafkaObservationConstants;
import com.hcl.products.test.it.kafka.observation.KafkaObservationModeller;
import com.ibm.rational.rit.observation.model.AbstractObservationModeller.ModelledResource;
import com.ibm.rational.rit.observation.model.ObservationResource;
import com.ibm.rational.rit.observation.model.ObservationResourceInvocation;
import com.talnoro.config.Config;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ssl.SslSettings;

class KafkaObservationTest {

    private static ObservationResource observedTlsBroker() {
        ObservationResource resource = new ObservationResource(Map.of(KafkaObservationConstants.PROPERTY_HOST, "broker1",
                KafkaObservationConstants.PROPERTY_PORT, "9093", KafkaObservationConstants.PROPERTY_TYPE, "kafkas"));
        // The boolean marks the invocation as selected; audit is false, so no operation is made
        // for it.
        resource.getInvocations().add(new ObservationResourceInvocation(Map.of(KafkaObservationConstants.PROPERTY_TOPIC, "orders"), true));
        resource.getInvocations().add(new ObservationResourceInvocation(Map.of(KafkaObservationConstants.PROPERTY_TOPIC, "audit"), false));
        return resource;
    }

    @Test
    void modelsATlsBrokerWithAnOperationPerSelectedTopic() {
        KafkaObservationModeller modeller = new KafkaObservationModeller();
        ObservationResource resource = observedTlsBroker();
        assertTrue(modeller.canWorkWithResource(resource));
        modeller.build(resource, "observed");

        ModelledResource broker = modeller.getResources().values().iterator().next();
        // The broker is named from host and port joined by a space.
        assertEquals("broker1 9093", broker.name);
        // The kafkas type turns SSL on in the modelled config.
        assertTrue(SslSettings.fromConfig(broker.config).isUseSsl());
        // Operation names map each topic to the logical id of its broker, so only orders appears.
        assertEquals(Map.of("orders", broker.logicalId), modeller.getOperationNames());
        MEPProperties operation = modeller.getOperations().values().iterator().next().getProperties();
        KafkaOperationMatcher matcher = new KafkaOperationMatcher();
        // Getter 0 on the test side matches as a producer endpoint, and on the stub side as a
        // consumer endpoint, both by topic.
        assertTrue(matcher.matchesProducerEndpoint(operation.getTestEndpointGetter(0), Map.of("topic", "orders")));
        assertFalse(matcher.matchesProducerEndpoint(operation.getTestEndpointGetter(0), Map.of("topic", "audit")));
        assertTrue(matcher.matchesConsumerEndpoint(operation.getStubEndpointGetter(0), Map.of("topic", "orders")));
    }

    private static KafkaTransportEditableResourceTemplate transport(boolean ssl) {
        // The override saves just host, port and the SSL flag, which is what the matcher compares
        // here.
        return new KafkaTransportEditableResourceTemplate(null, new KafkaTransportTemplate()) {
            @Override
            public void saveTransportState(Config config) {
                config.set("Host", "broker1");
                config.set("Port", "9093");
                new SslSettings(ssl).saveState(config);
            }
        };
    }

    @Test
    void aTlsBrokerMatchesOnlyAnSslTransport() {
        // The matcher properties come from the same observed broker as the modeller test.
        Map<String, Object> observed = new KafkaObservationModeller().getResourceMatcherProperties(observedTlsBroker());
        KafkaPhysicalResourceMatcher matcher = new KafkaPhysicalResourceMatcher();
        assertTrue(matcher.matches(transport(true), observed));
        // Same host and port with SSL off does not match.
        assertFalse(matcher.matches(transport(false), observed));
    }
}
