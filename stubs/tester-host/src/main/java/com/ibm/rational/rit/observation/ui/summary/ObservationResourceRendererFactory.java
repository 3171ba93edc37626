// Stand-in for com.ibm.rational.rit.observation.ui.summary.ObservationResourceRendererFactory of the
// desktop tester's observation API (a host program, not served). Written from its callers
// (017_kafka).
package com.ibm.rational.rit.observation.ui.summary;

import com.ibm.rational.rit.observation.model.ObservationResource;

public interface ObservationResourceRendererFactory {

    boolean canWorkWithResource(ObservationResource resource);

    ObservationResourceRenderer getRenderer();
}
