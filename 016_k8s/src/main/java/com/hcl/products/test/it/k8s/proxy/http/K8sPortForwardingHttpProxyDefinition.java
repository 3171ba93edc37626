package com.hcl.products.test.it.k8s.proxy.http;

import io.kubernetes.client.PortForward;
import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.openapi.models.V1Pod;

import java.util.concurrent.Executors;

/**
 * Uses common Kubernetes pod resolution and cluster management from
 * {@link K8sPortForwardProxyDefinition} and adds the HTTP specific part for forwarding to the
 * pod using the API.
 */
class K8sPortForwardingHttpProxyDefinition extends K8sPortForwardProxyDefinition {
    protected K8sPortForwardingHttpProxyDefinition() {
        super(K8sPortForwardingHttpProxyExtension.ID);
    }

    @Override
    protected final K8sHttpProxyInstance createProxy(ApiClient client, V1Pod targetPod, Integer targetPodPort) {
        // Namespace and name come from the resolved pod's metadata, not from the requested host.
        return new K8sHttpProxyInstance(
                targetPod.getMetadata().getNamespace(),
                targetPod.getMetadata().getName(),
                targetPodPort,
                new PortForward(client),
                Executors.newCachedThreadPool());
    }
}
