// Stand-in for com.talnoro.passthrough.PassThroughFactory of the desktop tester's API (a host
// program, not served): a plug-in's pass-through behaviours for its transport template types.
// Written from its callers (017_kafka).
package com.talnoro.passthrough;

import java.util.List;

import javax.swing.JComponent;

import com.talnoro.tags.TagDataStore;

public abstract class PassThroughFactory {

    public abstract String[] getSupportedTemplateTypes();

    public abstract List<PassThroughBehaviour> getSupportedBehaviours();

    public abstract PassThroughProperties createDefaultProperties();

    /** The settings of a simulated error, or null when errors are not simulated. */
    protected abstract SimulateErrorProperties getSimulateErrorProperties();

    /** The editor of a simulated error's settings, or null. */
    protected abstract JComponent getSimulateErrorEditComponent(SimulateErrorProperties properties, TagDataStore dataStore);
}
