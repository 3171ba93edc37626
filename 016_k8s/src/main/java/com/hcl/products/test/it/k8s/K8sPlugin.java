/*
 * Declares seven extensions by ID and, when the host asks for one, creates the matching object.
 * These are the cluster item and physical-only domain registrations keyed by the cluster type key,
 * the editable resource template with its type descriptor, and the network model with the host
 * translator. The rest are the registry listener factory and the two proxies. The IDs in the
 * extensions array must match the cases in getInstance exactly, since an unknown ID returns null.
 */
package com.hcl.products.test.it.k8s;

import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelPlugin;
import com.talnoro.ghTester.applicationmodel.extensions.IApplicationModelListenerFactory;
import com.talnoro.ghTester.domainmodel.extensions.DomainModelPhysicalItemPlugin;
import com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin;
import com.talnoro.ghTester.gui.EditStrategy;
import com.talnoro.ghTester.network.extensions.NetworkModelPlugin;
import com.hcl.products.test.it.k8s.nls.GHMessages;
import com.hcl.products.test.it.k8s.proxy.http.K8sPortForwardingHttpProxyExtension;
import com.hcl.products.test.it.k8s.proxy.tcp.K8sPortForwardingTcpProxyExtension;

import java.util.Arrays;

/**
 * Plugin entry point registering the cluster resource with the application, domain, editable
 * resource and network models, the listener that keeps the cluster registry filled, and the HTTP
 * and TCP port-forwarding proxies.
 */
public class K8sPlugin extends A3Plugin {

    /**
     * Each ID pairs an extension point with a case in getInstance; two entries share the proxy
     * extension point and differ only in their IDs.
     */
    private static final A3Extension[] extensions = new A3Extension[] {
            new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "item.k8s.cluster"),
            new A3Extension(DomainModelPhysicalItemPlugin.EXTENSION_POINT_ID, "physical.k8s.cluster"),
            new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "resource.k8s.cluster"),
            new A3Extension(NetworkModelPlugin.EXTENSION_POINT_ID, "net.model.k8s.cluster"),
            new A3Extension(IApplicationModelListenerFactory.EXTENSION_POINT_ID, "listener.k8s.cluster"),
            new A3Extension(ProxyExtension.EXTENSION_POINT_ID, "http.proxy.k8s"),
            new A3Extension(ProxyExtension.EXTENSION_POINT_ID, "tcp.proxy.k8s") };

    @Override
    public Iterable<A3Extension> getExtensions() {
        // Arrays.asList returns a fixed-size list view over the static array.
        return Arrays.asList(extensions);
    }

    @Override
    public Object getInstance(final String extensionId) {
        switch (extensionId) {
        case "item.k8s.cluster":
            return new ApplicationModelPlugin(K8sClusterEditableResource.TEMPLATE_TYPE, ApplicationModelRoot.PHYSICAL);
        case "physical.k8s.cluster":
            return DomainModelPhysicalItemPlugin.createPhysicalOnly(K8sClusterEditableResource.TEMPLATE_TYPE);
        case "resource.k8s.cluster":
            // Passed with a null project; its create method yields new instances bound to a given
            // project.
            return new EditableResourcePlugin(new K8sClusterEditableResource(null),
                    new K8sClusterEditableResourceTypeDescriptor(), "k8s", EditStrategy.PHYSICAL_VIEW);
        case "net.model.k8s.cluster":
            return new NetworkModelPlugin(K8sClusterEditableResource.TEMPLATE_TYPE,
                    new K8sClusterPhysicalHostTranslator());
        case "listener.k8s.cluster":
            return new K8sClusterResourceListenerFactory();
        case "http.proxy.k8s":
            return new K8sPortForwardingHttpProxyExtension();
        case "tcp.proxy.k8s":
            return new K8sPortForwardingTcpProxyExtension();
        default:
            return null;
        }
    }

    @Override
    public String getUniqueIdentifier() {
        // The fully qualified class name serves as the plugin's unique identifier, so moving or
        // renaming the class changes it.
        return getClass().getName();
    }

    @Override
    public String getDescription() {
        return GHMessages.K8sPlugin_pluginDescription;
    }

}
