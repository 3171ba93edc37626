/*
 * Pass-through factory for the kafka_transport template type that offers only delay and discard
 * behaviours and supplies neither a simulate-error editor nor simulate-error properties; its
 * default properties use the first template type with the delay behaviour.
 */
package com.hcl.products.test.it.kafka;

import com.talnoro.passthrough.PassThroughBehaviour;
import com.talnoro.passthrough.PassThroughFactory;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.passthrough.SimulateErrorProperties;
import com.talnoro.tags.TagDataStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

public class KafkaPassThroughFactory extends PassThroughFactory {
    private static final List<PassThroughBehaviour> supportedBehaviours;

    static {
        ArrayList<PassThroughBehaviour> behaviours = new ArrayList<PassThroughBehaviour>();
        behaviours.add(PassThroughBehaviour.DELAY);
        behaviours.add(PassThroughBehaviour.DISCARD);
        // Wrapped as unmodifiable so callers of getSupportedBehaviours cannot change the shared
        // list.
        supportedBehaviours = Collections.unmodifiableList(behaviours);
    }

    private static final String[] templateTypes = { "kafka_transport" };

    @Override
    public String[] getSupportedTemplateTypes() {
        // Returns the shared array itself, and createDefaultProperties depends on its first
        // element staying kafka_transport.
        return templateTypes;
    }

    @Override
    public List<PassThroughBehaviour> getSupportedBehaviours() {
        return supportedBehaviours;
    }

    @Override
    protected JComponent getSimulateErrorEditComponent(SimulateErrorProperties properties, TagDataStore dataStore) {
        return null;
    }

    @Override
    protected SimulateErrorProperties getSimulateErrorProperties() {
        return null;
    }

    @Override
    public PassThroughProperties createDefaultProperties() {
        PassThroughProperties properties = new PassThroughProperties(getSupportedTemplateTypes()[0]);
        properties.setBehaviour(PassThroughBehaviour.DELAY);
        return properties;
    }

}
