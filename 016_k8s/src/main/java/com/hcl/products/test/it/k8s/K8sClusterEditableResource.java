/*
 * Wraps one cluster's connection settings as an editable project resource. It creates fresh
 * instances of itself, reports a fixed type key and version, builds a display line from the
 * settings' name and address, hands saving and restoring to the settings object, and opens a
 * dedicated viewer. The settings object is its only state, and the registry, host translator and
 * client builder read it through getSettings.
 */
package com.hcl.products.test.it.k8s;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EditableResourceDescriptor;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.StringUtils;
import com.hcl.products.test.it.k8s.nls.GHMessages;
import com.hcl.products.test.it.k8s.ui.K8sClusterResourceViewer;

import java.text.MessageFormat;
import java.util.Objects;

public class K8sClusterEditableResource extends AbstractEditableResource implements EditableResourceDescriptor {

    /**
     * Type key also used by the plugin registration, the network model and the listener's item
     * filter, so changing it changes which items those match.
     */
    public static final String TEMPLATE_TYPE = "k8s_cluster_resource"; //$NON-NLS-1$

    /**
     * Starts as empty settings, so the display text and saving work before any restore;
     * setSettings rejects null to keep this true.
     */
    private K8sClusterSettings settings = new K8sClusterSettings();

    public K8sClusterEditableResource(final Project project) {
        super(project);
    }

    @Override
    public EditableResource create(final Project project) {
        return new K8sClusterEditableResource(project);
    }

    @Override
    public String getType() {
        return TEMPLATE_TYPE;
    }

    @Override
    public String getVersion() {
        return "1.0"; //$NON-NLS-1$
    }

    @Override
    public String getDisplayDescription() {
        // A blank or null name falls back to the address-only message; otherwise the name and the
        // address both fill the other message.
        if (StringUtils.isBlankOrNull(settings.getName())) {
            return MessageFormat.format(GHMessages.K8sClusterEditableResource_descriptionNoName, settings.getAddress());
        } else {
            return MessageFormat.format(GHMessages.K8sClusterEditableResource_descriptionWithName, settings.getName(), settings.getAddress());
        }
    }

    @Override
    public void saveResourceState(final Config config) {
        settings.saveState(config);
    }

    @Override
    public void restoreResourceState(final Config config, final ResourceDeserialisationContext context) {
        settings.restoreState(config);
    }

    @Override
    public boolean hasResourceViewer() {
        return true;
    }

    @Override
    public ResourceViewer<K8sClusterEditableResource> getResourceViewer() {
        return new K8sClusterResourceViewer(this);
    }

    public K8sClusterSettings getSettings() {
        return settings;
    }

    public void setSettings(final K8sClusterSettings settings) {
        this.settings = Objects.requireNonNull(settings);
    }

}
