/*
 * Selects KafkaDetailsRenderer for observation resources whose forwarding-type property is "kafka"
 * or "kafkas", and hands out a new renderer on every getRenderer call.
 */
package com.hcl.products.test.it.kafka.observation;

import com.ibm.rational.rit.observation.model.ObservationResource;
import com.ibm.rational.rit.observation.ui.summary.ObservationResourceRenderer;
import com.ibm.rational.rit.observation.ui.summary.ObservationResourceRendererFactory;

public class KafkaDetailsRendererFactory  implements ObservationResourceRendererFactory {
    @Override
    public boolean canWorkWithResource(ObservationResource resource) {
        String fowardingType = resource.get("http://jazz.net/ns/qm/rtcp/intercept/tcp#type");
        // The match is exact and case-sensitive, so a missing type (null) or any other value is
        // rejected. KafkaObservationModeller applies the same test.
        if (("kafka".equals(fowardingType)) || ("kafkas".equals(fowardingType))) {
            return true;
        }
        return false;
    }

    @Override
    public ObservationResourceRenderer getRenderer() {
        return new KafkaDetailsRenderer();
    }

}
