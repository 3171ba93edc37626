/*
 * Plugs a Kubernetes port-forwarding proxy type into the proxy extension framework. The extension
 * supplies a definition that stores only a cluster resource ID, and a Swing panel that lets the
 * user pick that cluster from the project's resource tree. When a proxy is needed, the definition
 * looks the cluster up in the registry and resolves the requested host and port to a pod and pod
 * port. It then returns a K8sProxy that forwards to that pod over a PortForward, using a new
 * cached thread pool. The panel keeps its listener, selection panel and last cluster ID in step,
 * so edits and late-arriving input survive panel rebuilds.
 */
package com.hcl.products.test.it.k8s.proxy;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanelBuilder;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.EditNotifier;
import com.hcl.products.test.it.k8s.K8sClusterRegistry;
import com.hcl.products.test.it.k8s.K8sClusterSettings;
import com.hcl.products.test.it.k8s.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import io.kubernetes.client.PortForward;
import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.openapi.ApiException;
import io.kubernetes.client.openapi.models.V1Pod;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.util.Collections;
import java.util.concurrent.Executors;

import javax.swing.JLabel;

import org.eclipse.core.runtime.IAdaptable;

public class K8sPortForwardingProxyExtension implements ProxyExtension {

    /**
     * Type key returned by getProxyType and passed to the super constructor of each
     * K8sPortForwardingProxy, which links stored definitions back to this extension.
     */
    private static final String PROXY_TYPE = "http.proxy.k8s";

    static final String PROXY_NAME = GHMessages.K8sPortForwardingProxyExtension_proxyName;

    @Override
    public String getProxyType() {
        return PROXY_TYPE;
    }

    @Override
    public String getProxyName() {
        return PROXY_NAME;
    }

    @Override
    public ProxyDefinition createDefinition() {
        return new K8sPortForwardingProxy();
    }

    /**
     * The panel is driven only by the adaptable input. A null input gives a panel with just the
     * label until onChanged supplies a selection panel.
     */
    @Override
    public ProxySettingsPanel createEditorPanel(TagSupport ts, IAdaptable input) {
        return new K8sProxySettingsPanel(input);
    }

    private static class K8sProxySettingsPanel extends ProxySettingsPanel {

        private ResourceSelectionPanel selectionPanel;

        /**
         * Cluster ID from the last setSettings call, kept so that a selection panel rebuilt in
         * onChanged can be set back to the same resource.
         */
        private String clusterId;

        /**
         * Listener currently attached to "resourceSelected". It is remembered so it can be removed
         * when the handler is replaced, and attached again to a rebuilt selection panel.
         */
        private PropertyChangeListener propChangeListener;

        public K8sProxySettingsPanel(IAdaptable input) {
            if (input != null) {
                selectionPanel = createSelectionPanel(input);
            }

            buildUi();
        }

        private void buildUi() {
            // Three columns (label, 5px gap, filling column) and five preferred-height rows with
            // 5px gaps between them. Only row 0 is used here: the label sits at cell 0,0 and the
            // selection panel at 2,0.
            setLayout(new TableLayout(new double[][] {
                { TableLayout.PREFERRED, 5, TableLayout.FILL }, // cols
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));

            add(new JLabel(GHMessages.K8sPortForwardingProxyExtension_clusterSelectorLabel), "0,0");

            if (selectionPanel != null) {
                add(selectionPanel, "2,0");
            }
        }

        @Override
        public void setOnEditHandler(EditNotifier.OnEditHandler editHandler) {

            // Every "resourceSelected" property change is reported as an edit, whatever its old
            // and new values are.
            final PropertyChangeListener newListener = evt -> editHandler.onEdit();

            if (selectionPanel != null) {
                updateSelectionListener(newListener);
            }

            // Stored even when no selection panel exists yet, so that onChanged can attach it
            // later.
            propChangeListener = newListener;
        }

        private void updateSelectionListener(PropertyChangeListener newListener) {

            // Removing the previous listener first means that a second setOnEditHandler call does
            // not report each selection twice.
            if (propChangeListener != null) {
                selectionPanel.removePropertyChangeListener("resourceSelected", propChangeListener);
            }
            selectionPanel.addPropertyChangeListener("resourceSelected", newListener);
        }

        @Override
        public void setSettings(ProxyDefinition settings) {

            // The cast expects a definition produced by this extension's createDefinition; any
            // other ProxyDefinition subclass raises ClassCastException here.
            clusterId = ((K8sPortForwardingProxy) settings).getResourceId();

            if (selectionPanel != null) {
                selectionPanel.setResourceID(clusterId);
            }
        }

        @Override
        public ProxyDefinition getSettings() {
            final K8sPortForwardingProxy settings = new K8sPortForwardingProxy();
            // Builds a fresh definition from the current selection instead of changing the one
            // given to setSettings. This relies on a selection panel having been built by the
            // constructor or by onChanged.
            settings.setClusterId(selectionPanel.getResourceID());

            return settings;
        }

        /**
         * Each "iadaptable" change builds a new panel and adds it at cell "2,0" in place of the
         * previous panel.
         */
        @Override
        public void onChanged(MapChangeListener.Change change) {

            // Changes to any other key in the map are ignored.
            if (change.getKey().equals("iadaptable")) {

                final IAdaptable input = (IAdaptable) change.getMap().get("iadaptable");

                if (selectionPanel != null) {
                    // Removing the old panel before adding the new one keeps cell 2,0 holding a
                    // single component.
                    remove(selectionPanel);
                }
                selectionPanel = createSelectionPanel(input);

                // Reapplies the cluster chosen through setSettings to the newly built panel.
                if (clusterId != null) {
                    selectionPanel.setResourceID(clusterId);
                }

                // This situation occurs when onChanged is called before the proxy panel has been
                // constructed and the call to setOnEditHandler is ignored.
                if (propChangeListener != null && selectionPanel.getPropertyChangeListeners("resourceSelected").length == 0) {
                    selectionPanel.addPropertyChangeListener("resourceSelected", propChangeListener);
                }

                add(selectionPanel, "2,0");
            }
        }

        private ResourceSelectionPanel createSelectionPanel(IAdaptable input) {
            // Each collaborator is taken from the adaptable input, and the builder also receives
            // this panel.
            final ComponentTreeModel treeModel = ComponentTreeModel.class.cast(input.getAdapter(ComponentTreeModel.class));
            final ApplicationModelUIStateModel stateModel = ApplicationModelUIStateModel.class.cast(input.getAdapter(ApplicationModelUIStateModel.class));
            final Project project = Project.class.cast(input.getAdapter(Project.class));

            final ResourceSelectionPanelBuilder builder = new ResourceSelectionPanelBuilder(this, project);

            builder.setUnfilteredModel(treeModel);
            builder.setStateModel(stateModel);
            builder.setPhysicalRoot(true);
            // Restricting the selectable types to "k8s_cluster_resource" means only cluster
            // resources can be picked.
            builder.setSelectableTypes(Collections.singleton("k8s_cluster_resource"));

            return builder.build();
        }
    }

    /**
     * Persisted proxy definition. The cluster ID is saved and restored under the "clusterId" key,
     * and a blank or null ID makes isUseProxy return false.
     */
    static class K8sPortForwardingProxy extends ProxyDefinition {

        private static final String CLUSTER_ID_PROPERTY = "clusterId";
        private String clusterId;

        public K8sPortForwardingProxy() {
            super(PROXY_TYPE);
        }

        public String getResourceId() {
            return clusterId;
        }

        public void setClusterId(String clusterId) {
            this.clusterId = clusterId;
        }

        @Override
        public void restoreState(Config config) {
            clusterId = config.getString(CLUSTER_ID_PROPERTY);
        }

        @Override
        public boolean isUseProxy() {
            return !StringUtils.isBlankOrNull(clusterId);
        }

        @Override
        protected void saveConfiguration(Config config) {
            config.set(CLUSTER_ID_PROPERTY, clusterId);
        }

        @Override
        public String getEndpointDetails() {
            // The cluster is looked up on every call, so an ID that the registry no longer knows
            // shows the placeholder text instead of an address.
            final K8sClusterSettings cluster = K8sClusterRegistry.getInstance().getClusterSettings(clusterId);

            if (cluster == null) {
                return GHMessages.K8sPortForwardingProxyExtension_noClusterDescriptionText;
            }

            return cluster.getAddress();
        }

        @Override
        public HttpProxy createInstance(String host, int port) throws ProxyCreationFailedException {

            try {
                final ApiClient client = K8sClusterRegistry.getInstance().getClientForCluster(clusterId);

                // The registry returns null for an unknown cluster ID, and that case is reported
                // as a creation failure.
                if (client == null) {
                    throw new ProxyCreationFailedException("Cluster not found: " + clusterId);
                }

                // The cluster's configured namespace is handed to the resolver as context for
                // matching the host.
                final String contextNamespace = K8sClusterRegistry.getInstance().getClusterSettings(clusterId).getNamespace();

                final K8sHostToPodResolver podResolver = new K8sHostToPodResolver(client, contextNamespace);

                // Maps the requested host and port to a pod and the port on that pod.
                final PairValue<V1Pod, Integer> podNameAndPort = podResolver.resolve(host, port);
                final V1Pod targetPod = podNameAndPort.getFirst();
                final Integer targetPodPort = podNameAndPort.getSecond();

                // The forward uses the namespace and name from the resolved pod's own metadata.
                // Each proxy instance gets its own cached thread pool for its pump tasks.
                return new K8sProxy(targetPod.getMetadata().getNamespace(), targetPod.getMetadata().getName(), targetPodPort, new PortForward(client),
                    Executors.newCachedThreadPool());
            } catch (IOException | CertificateEncodingException | ApiException e) {
                // Checked failures from the registry, the resolver or the Kubernetes client are
                // wrapped into the extension's creation exception.
                throw new ProxyCreationFailedException("Failed to create Kubernetes proxy", e);
            }
        }

    }

}
