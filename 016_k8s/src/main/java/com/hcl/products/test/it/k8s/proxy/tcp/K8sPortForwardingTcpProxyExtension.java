/*
 * Declares a TCP proxy type that forwards to a Kubernetes pod, supplying its fixed ID, display
 * name, definition factory and settings editor panel.
 */
package com.hcl.products.test.it.k8s.proxy.tcp;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.tags.TagSupport;
import com.hcl.products.test.it.k8s.nls.GHMessages;
import com.hcl.products.test.it.k8s.proxy.K8sProxySettingsPanel;

import org.eclipse.core.runtime.IAdaptable;

public class K8sPortForwardingTcpProxyExtension implements ProxyExtension {

	/**
	 * Package-visible so the definition's constructor passes the same ID to its base class.
	 */
	static final String ID = "tcp.proxy.k8s";

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getName() {
		return GHMessages.K8sPortForwardingProxyExtension_proxyName;
	}

	@Override
	public Type getProxyType() {
		return Type.TCP;
	}

	@Override
	public K8sPortForwardingTcpProxyDefinition createDefinition() {
		return new K8sPortForwardingTcpProxyDefinition();
	}

	@Override
	public ProxySettingsPanel createEditorPanel(TagSupport ts, IAdaptable input) {
		// The panel gets the factory as a method reference, so it can build a new definition
		// whenever it needs one.
		return new K8sProxySettingsPanel(input, this::createDefinition);
	}
}
