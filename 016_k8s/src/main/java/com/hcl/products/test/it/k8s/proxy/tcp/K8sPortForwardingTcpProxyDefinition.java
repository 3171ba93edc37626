/*
 * Proxy definition for the TCP port-forward extension: it registers the extension's ID with the
 * shared base and turns a chosen pod and port into a TCP proxy instance.
 */
package com.hcl.products.test.it.k8s.proxy.tcp;

import com.hcl.products.test.it.k8s.proxy.http.K8sPortForwardProxyDefinition;

import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.openapi.models.V1ObjectMeta;
import io.kubernetes.client.openapi.models.V1Pod;

class K8sPortForwardingTcpProxyDefinition extends K8sPortForwardProxyDefinition {

	protected K8sPortForwardingTcpProxyDefinition() {
		super(K8sPortForwardingTcpProxyExtension.ID);
	}

	@Override
	protected final K8sTcpProxyInstance createProxy(final ApiClient client, final V1Pod targetPod, final Integer targetPodPort) {
		// Namespace and name come from the pod's metadata, and the port is unboxed into the
		// instance's int.
		final V1ObjectMeta metadata = targetPod.getMetadata();
		return new K8sTcpProxyInstance(client, metadata.getNamespace(), metadata.getName(), targetPodPort);
	}

}
