/*
 * Registers the Kubernetes port-forwarding HTTP proxy type. It provides the ID used by the
 * definitions, a display name, HTTP as the proxy type, fresh definitions, and a settings panel
 * that builds its definitions through createDefinition.
 */
package com.hcl.products.test.it.k8s.proxy.http;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.tags.TagSupport;
import com.hcl.products.test.it.k8s.nls.GHMessages;
import com.hcl.products.test.it.k8s.proxy.K8sProxySettingsPanel;

import org.eclipse.core.runtime.IAdaptable;

/**
 * HTTP proxy extension that forwards connections to a pod in a Kubernetes cluster.
 */
public class K8sPortForwardingHttpProxyExtension implements ProxyExtension {
    /**
     * This is package-visible so that K8sPortForwardingHttpProxyDefinition can pass the same ID to
     * its super constructor.
     */
    final static String ID = "http.proxy.k8s";

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getName() {
        return GHMessages.K8sPortForwardingProxyExtension_proxyName;
    }

    public Type getProxyType() {
        return Type.HTTP;
    }

    public K8sPortForwardingHttpProxyDefinition createDefinition() {
        return new K8sPortForwardingHttpProxyDefinition();
    }

    public ProxySettingsPanel createEditorPanel(TagSupport ts, IAdaptable input) {
        return new K8sProxySettingsPanel(input, this::createDefinition);
    }
}
