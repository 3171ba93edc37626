/*
 * Loads an inline kubeconfig whose current context points at a local API server requiring basic
 * authentication, turns it into K8sClusterSettings, and checks the auth type, TLS flag and
 * namespace. It then calls the version endpoint with a client built from those settings. The
 * server listens on a system-chosen port and is stopped in finally even when an assertion fails.
 */
package com.hcl.products.test.it.k8s;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hcl.products.test.it.k8s.K8sClusterSettings.K8sAuthType;
import com.hcl.products.test.it.k8s.ui.wizard.KubeConfigUtils;
import com.talnoro.identity.AuthenticationManager;

import io.kubernetes.client.openapi.apis.VersionApi;
import io.kubernetes.client.util.KubeConfig;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

import stubs.servers.k8s.K8sApiServer;

/** A kubeconfig context made into cluster settings, which reach the stand-in API server with its user's password. */
class KubeConfigImportTest {

    @Test
    void kubeconfigUserAndPasswordReachTheApiServer() throws Exception {
        K8sApiServer server = new K8sApiServer(K8sApiServer.basic("alice", "s3cret"));
        // start(0) returns the bound port, which goes into the cluster's server URL.
        int port = server.start(0);
        try {
            // The lines are joined with newlines into YAML; user u carries a username and
            // password, which is why the import gives BASIC.
            KubeConfig kubeconfig = KubeConfig.loadKubeConfig(new StringReader(String.join("\n", "current-context: dev",
                    "clusters:", "- name: c", "  cluster:", "    server: http://127.0.0.1:" + port, "    insecure-skip-tls-verify: true",
                    "users:", "- name: u", "  user:", "    username: alice", "    password: s3cret",
                    "contexts:", "- name: dev", "  context:", "    cluster: c", "    user: u")));
            K8sClusterSettings settings = KubeConfigUtils.createSettings(kubeconfig, null, null, null);
            assertEquals(K8sAuthType.BASIC, settings.getAuthType());
            assertTrue(settings.isSkipTlsVerify());
            // The context names no namespace, so the settings use default.
            assertEquals("default", settings.getNamespace());
            VersionApi version = new VersionApi(K8sClusterUtils.buildApiClient(settings, AuthenticationManager.getInstance()));
            // The server answers with its git version only after the basic credentials pass.
            assertEquals("v1.27.0-stand-in", version.getCode().getGitVersion());
        } finally {
            server.stop();
        }
    }
}
