// Stand-in for com.ibm.rational.rit.observation.ui.summary.ObservationResourceRenderer of the desktop
// tester's observation API (a host program, not served): how the observation summary shows a
// resource and its invocations. Written from its callers (017_kafka).
package com.ibm.rational.rit.observation.ui.summary;

import javax.swing.ImageIcon;

import com.ibm.rational.rit.observation.model.ObservationResource;
import com.ibm.rational.rit.observation.model.ObservationResourceInvocation;

public interface ObservationResourceRenderer {

    String getResourceType();

    String getDescriptionForResource(ObservationResource resource);

    String getDescriptionForInvocation(ObservationResource resource, ObservationResourceInvocation invocation);

    ImageIcon getIcon();
}
