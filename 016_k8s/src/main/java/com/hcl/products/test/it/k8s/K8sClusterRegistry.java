/*
 * Keeps a process-wide map from resource ID to cluster resource, and a cache of Kubernetes API
 * clients built from those clusters' settings. The model listener adds, updates and removes
 * entries. Callers then ask for a client by ID; it is built on first use and dropped after ten
 * seconds without access, or as soon as its cluster is updated or removed. Map access, client
 * lookups and cache invalidation all happen while holding the lock on the map.
 */
package com.hcl.products.test.it.k8s;

import com.talnoro.identity.AuthenticationManager;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import io.kubernetes.client.openapi.ApiClient;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

public class K8sClusterRegistry {

    private static final K8sClusterRegistry instance = new K8sClusterRegistry(Duration.ofSeconds(10).toMillis());

    private final Map<String, K8sClusterEditableResource> clusters = new HashMap<>();

    /**
     * Optional lets an unknown ID be cached as empty, since Guava caches refuse null values;
     * getClientForCluster turns empty back into null.
     */
    private final Cache<String, Optional<ApiClient>> clientCache;
    private final AuthenticationManager authenticationManager = AuthenticationManager.getInstance();

    public static K8sClusterRegistry getInstance() {
        return instance;
    }

    /**
     * Package-private, so an expiry other than the ten-second default can be set; e.g. 500 makes
     * clients expire half a second after last access.
     */
    K8sClusterRegistry(final long clientExpiryMillies) {
        clientCache = CacheBuilder.newBuilder().expireAfterAccess(Duration.ofMillis(clientExpiryMillies)).build();
    }

    public ApiClient getClientForCluster(final String id) throws CertificateEncodingException, IOException {
        try {
            synchronized (clusters) {
                // The load runs under the map lock, so it cannot interleave with add, update or
                // remove.
                return clientCache.get(id, () -> createApiClient(id)).orElse(null);
            }
        } catch (final ExecutionException e) {
            // Unwraps the loader's checked exceptions so callers see the original IOException or
            // CertificateEncodingException; any other cause is wrapped in an
            // IllegalStateException.
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            } else if (e.getCause() instanceof CertificateEncodingException) {
                throw (CertificateEncodingException) e.getCause();
            } else {
                throw new IllegalStateException("Failed to build Kuberentes client", e);
            }
        }
    }

    private Optional<ApiClient> createApiClient(final String id) throws CertificateEncodingException, IOException {
        // A null or unknown ID yields an empty Optional rather than an error.
        final K8sClusterSettings settings = getClusterSettings(id);
        ApiClient client = null;
        if (settings != null) {
            client = K8sClusterUtils.buildApiClient(settings, authenticationManager);
        }
        return Optional.ofNullable(client);
    }

    public K8sClusterSettings getClusterSettings(final String id) {
        if (id == null) {
            return null;
        }
        K8sClusterEditableResource resource;
        synchronized (clusters) {
            resource = clusters.get(id);
        }
        if (resource == null) {
            return null;
        }
        return resource.getSettings();
    }

    public void addCluster(final K8sClusterEditableResource cluster) {
        synchronized (clusters) {
            // Keyed by the resource's ID. An existing entry with the same ID is replaced, but its
            // cached client stays in place, unlike in updateCluster.
            clusters.put(cluster.getID(), cluster);
        }
    }

    public void removeCluster(final String clusterId) {
        synchronized (clusters) {
            clusters.remove(clusterId);
            // Invalidating makes the next lookup rebuild the client from current settings, or
            // report it as absent.
            clientCache.invalidate(clusterId);
        }
    }

    public void updateCluster(final K8sClusterEditableResource cluster) {
        synchronized (clusters) {
            clusters.put(cluster.getID(), cluster);
            clientCache.invalidate(cluster.getID());
        }
    }

}
