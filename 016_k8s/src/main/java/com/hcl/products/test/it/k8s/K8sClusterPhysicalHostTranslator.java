/*
 * Turns a cluster resource into the host name the network model uses by pulling the host out of
 * its configured server address.
 */
package com.hcl.products.test.it.k8s;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.network.model.EditableResourcePhysicalHostTranslator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class K8sClusterPhysicalHostTranslator implements EditableResourcePhysicalHostTranslator {

    private static final Pattern MATCH_HOSTNAME_PATTERN = Pattern.compile("^https?://([^:/]+)");

    @Override
    public String getHost(final EditableResource editableResource) {
        final K8sClusterEditableResource clusterResource = (K8sClusterEditableResource) editableResource;
        final String server = clusterResource.getSettings().getAddress();
        if (server != null) {
            final Matcher matcher = MATCH_HOSTNAME_PATTERN.matcher(server);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        // Null addresses, and addresses without an http or https scheme, are returned unchanged.
        return server;
    }
}
