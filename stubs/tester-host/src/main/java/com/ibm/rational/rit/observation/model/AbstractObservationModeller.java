// Stand-in for com.ibm.rational.rit.observation.model.AbstractObservationModeller of the desktop
// tester's observation API (a host program, not served): builds a model from an observed resource: a
// logical item and a physical resource (made once for resources whose matcher properties are equal),
// and an operation per invocation (once per item and invocation matcher properties), which the
// plug-in then sets up for its transport. Written from its callers (017_kafka).
package com.ibm.rational.rit.observation.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.talnoro.config.Config;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.utils.PairValue;

public abstract class AbstractObservationModeller {

    /** A physical resource made: its logical item's id, its name and its transport settings. */
    public static final class ModelledResource {
        public final String logicalId;
        public final String name;
        public final Config config;

        ModelledResource(String logicalId, String name, Config config) {
            this.logicalId = logicalId;
            this.name = name;
            this.config = config;
        }
    }

    private final Map<Map<String, Object>, PairValue<String, String>> m_resourceIds = new LinkedHashMap<>();
    private final Map<String, ModelledResource> m_resources = new LinkedHashMap<>();
    private final Map<List<Object>, MessagingOperationDefinition> m_operations = new LinkedHashMap<>();
    private final Map<String, String> m_operationNames = new LinkedHashMap<>();

    public abstract boolean canWorkWithResource(ObservationResource resource);

    public abstract String getInfrastructureType(ObservationResource resource);

    public abstract Set<String> getInfrastructureTypes();

    /** Models the resource (the host calls it for a resource the modeller can work with). */
    public void build(ObservationResource resource, String description) {
        buildInternal(resource, description);
    }

    protected abstract void buildInternal(ObservationResource resource, String description);

    protected abstract void addTransportSpecificSettingsToOperation(ObservationResource resource,
            ObservationResourceInvocation invocation, MessagingOperationDefinition operation);

    protected abstract Map<String, Object> convertResourceToMatcherProperties(ObservationResource resource);

    protected abstract Map<String, Object> convertInvocationToMatcherProperties(ObservationResource resource,
            ObservationResourceInvocation invocation);

    /** The properties the host's physical resource matchers compare a project's resources with. */
    public Map<String, Object> getResourceMatcherProperties(ObservationResource resource) {
        return convertResourceToMatcherProperties(resource);
    }

    /** The ids (logical item, physical resource) of the resource, made when not made before. */
    protected PairValue<String, String> createLogicalAndPhysicalResourcesAsNecessary(ObservationResource resource,
            String name, Config config, String description) {
        return m_resourceIds.computeIfAbsent(convertResourceToMatcherProperties(resource), properties -> {
            PairValue<String, String> ids = PairValue.of(UUID.randomUUID().toString(), UUID.randomUUID().toString());
            m_resources.put(ids.getSecond(), new ModelledResource(ids.getFirst(), name, config));
            return ids;
        });
    }

    /** The operation of the item for the invocation, made (and set up by the plug-in) when not made before. */
    protected MessagingOperationDefinition createOperationAsNecessary(ObservationResource resource,
            ObservationResourceInvocation invocation, String name, String logicalItemId, String description) {
        List<Object> key = List.of(logicalItemId, convertInvocationToMatcherProperties(resource, invocation));
        MessagingOperationDefinition operation = m_operations.get(key);
        if (operation == null) {
            operation = new MessagingOperationDefinition();
            operation.getProperties().getTestEndpointSetter(0).setTransportID(logicalItemId);
            operation.getProperties().getStubEndpointSetter(0).setTransportID(logicalItemId);
            addTransportSpecificSettingsToOperation(resource, invocation, operation);
            m_operations.put(key, operation);
            m_operationNames.put(name, logicalItemId);
        }
        return operation;
    }

    /** The physical resources made, by id. */
    public Map<String, ModelledResource> getResources() {
        return m_resources;
    }

    /** The operations made. */
    public Map<List<Object>, MessagingOperationDefinition> getOperations() {
        return m_operations;
    }

    /** The names of the operations made, each with its logical item's id. */
    public Map<String, String> getOperationNames() {
        return m_operationNames;
    }
}
