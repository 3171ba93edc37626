// Stand-in for com.ibm.rational.rit.observation.ui.summary.AbstractDetailsRenderer of the desktop
// tester's observation API (a host program, not served): a renderer with a summary message and a
// column per displayed invocation field. Written from its callers (017_kafka).
package com.ibm.rational.rit.observation.ui.summary;

import java.util.List;

import com.ibm.rational.rit.observation.model.ObservationResource;
import com.talnoro.utils.PairValue;

public abstract class AbstractDetailsRenderer implements ObservationResourceRenderer {

    /** The summary line shown for the resource. */
    protected abstract String getMessage(ObservationResource resource);

    /** Each invocation column: its label and the invocation property it shows. */
    protected abstract List<PairValue<String, String>> getDisplayedInvocationFields();
}
