package com.hcl.products.test.it.k8s.proxy.http;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.hcl.products.test.it.k8s.K8sClusterRegistry;
import com.hcl.products.test.it.k8s.K8sClusterSettings;
import com.hcl.products.test.it.k8s.nls.GHMessages;
import com.hcl.products.test.it.k8s.proxy.K8sHostToPodResolver;

import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.openapi.ApiException;
import io.kubernetes.client.openapi.models.V1Pod;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;

/**
 * Abstract definition for proxies which port forward to a Kubernetes API.
 * <p>
 * It is the type of proxy that forwards connections to a target host and port
 * via a Kubernetes cluster, using the client API to forward traffic to a target pod port.
 */
public abstract class K8sPortForwardProxyDefinition extends ProxyExtension.ProxyDefinition {
    /**
     * Configuration key under which the chosen cluster id is saved and restored.
     */
    private static final String CLUSTER_ID_PROPERTY = "clusterId";
    private String clusterId;

    protected K8sPortForwardProxyDefinition(String type) {
        super(type);
    }

    @Override
    public String getResourceId() {
        return clusterId;
    }

    public void setClusterId(String clusterId) {
        this.clusterId = clusterId;
    }

    @Override
    public void restoreState(Config config) {
        // Replaces the current cluster id with whatever was stored, even if nothing was stored.
        clusterId = config.getString(CLUSTER_ID_PROPERTY);
    }

    @Override
    public boolean isUseProxy() {
        // A blank or missing cluster id means this definition applies no proxy.
        return !StringUtils.isBlankOrNull(clusterId);
    }

    @Override
    protected void saveConfiguration(Config config) {
        config.set(CLUSTER_ID_PROPERTY, clusterId);
    }

    @Override
    public String getEndpointDetails() {
        // When the cluster id is not in the registry, a fixed text is shown in place of an
        // address.
        K8sClusterSettings cluster = K8sClusterRegistry.getInstance().getClusterSettings(clusterId);
        if (cluster == null) {
            return GHMessages.K8sPortForwardingProxyExtension_noClusterDescriptionText;
        } else {
            return cluster.getAddress();
        }
    }

    @Override
    public final ProxyExtension.ProxyInstance createInstance(String host, Integer port) throws ProxyExtension.ProxyCreationFailedException {
        try {
            ApiClient client = K8sClusterRegistry.getInstance().getClientForCluster(clusterId);
            // A missing client is reported as a creation failure and not left to fail later inside
            // pod resolution.
            if (client == null) {
                throw new ProxyExtension.ProxyCreationFailedException("Cluster not found: " + clusterId);
            }

            // The cluster's namespace is the one used when resolving the host to a pod.
            String contextNamespace = K8sClusterRegistry.getInstance().getClusterSettings(clusterId).getNamespace();
            // Maps the requested host and port to a target pod and a port on that pod.
            PairValue<V1Pod, Integer> podNameAndPort = new K8sHostToPodResolver(client, contextNamespace).resolve(host, port);
            V1Pod targetPod = podNameAndPort.getFirst();
            Integer targetPodPort = podNameAndPort.getSecond();

            return createProxy(client, targetPod, targetPodPort);

        } catch (IOException | CertificateEncodingException | ApiException e) {
            throw new ProxyExtension.ProxyCreationFailedException("Failed to create Kubernetes proxy", e);
        }
    }

    /**
     * Override to construct the proxy instance when the Kubernetes API is known to be available.
     * <p>
     * The ports on the target pod should be forwarded for the proxy to forward connections for.
     *
     * @param client the Kubernetes API client
     * @param targetPod the resolved target pod
     * @param targetPodPort the resolved target port on the pod
     */
    protected abstract ProxyExtension.ProxyInstance createProxy(ApiClient client, V1Pod targetPod, Integer targetPodPort);
}
