/*
 * Plugs into the application model so that adding, changing or removing a cluster item keeps the
 * shared cluster registry in step. The factory limits its listeners to those three event types and
 * to items with the cluster type key. Each listener loads the changed item as a cluster resource
 * and passes it to the registry; on removal it passes only the ID.
 */
package com.hcl.products.test.it.k8s;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent.ApplicationModelEventType;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.extensions.IApplicationModelListenerFactory;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.project.core.Project;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

public class K8sClusterResourceListenerFactory implements IApplicationModelListenerFactory {

    @Override
    public IApplicationModelListener newInstance(final IApplicationModel model, final Project project) {
        return new K8sClusterResourceListener();
    }

    @Override
    public EnumSet<ApplicationModelEventType> supportedEvents() {
        return EnumSet.of(ApplicationModelEventType.ITEM_ADDED, ApplicationModelEventType.ITEM_REMOVED,
                ApplicationModelEventType.ITEM_CHANGED);
    }

    @Override
    public Collection<String> supportedItems() {
        return Collections.singleton(K8sClusterEditableResource.TEMPLATE_TYPE);
    }

    /**
     * Holds no state and ignores the model and project it is created for, so every instance
     * behaves the same.
     */
    private static class K8sClusterResourceListener implements IApplicationModelListener {

        @Override
        public void applicationItemEvent(final ApplicationModelEvent event) {
            final K8sClusterRegistry manager = K8sClusterRegistry.getInstance();
            switch (event.getType()) {
            case ITEM_ADDED:
                manager.addCluster(loadResource(event));
                break;
            case ITEM_REMOVED:
                // Removal needs only the ID, so the item is not deserialised.
                manager.removeCluster(event.getItem().getID());
                break;
            case ITEM_CHANGED:
                manager.updateCluster(loadResource(event));
                break;
            // Other event types are ignored; supportedEvents lists only the three above.
            default:
                break;
            }
        }

        private K8sClusterEditableResource loadResource(final ApplicationModelEvent event) {
            // Deserialises the item with a default context; the cast relies on supportedItems
            // limiting events to the cluster type key.
            return (K8sClusterEditableResource) event.getEditableResource(K8sClusterEditableResource.class,
                    ResourceDeserialisationContext.createDefaultContext());
        }

    }

}
