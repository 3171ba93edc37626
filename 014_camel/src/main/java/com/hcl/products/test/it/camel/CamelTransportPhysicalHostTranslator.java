/*
 * Finds the host to show for a Camel transport by saving the resource's state into a fresh config
 * and reading it back. It uses the host of the producer URI when one is saved, and otherwise the
 * producer host setting.
 */
package com.hcl.products.test.it.camel;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.network.model.EditableResourcePhysicalHostTranslator;

import java.net.URI;
import java.net.URISyntaxException;

public class CamelTransportPhysicalHostTranslator implements EditableResourcePhysicalHostTranslator{

    @Override
    public String getHost(EditableResource editableResource) {
        Config config = new SimpleXMLConfig();
        ((TransportDefinition) editableResource).saveTransportState(config);
        
        // The null default tells an absent producer URI apart from a present one.
        String uriString = config.getString(CamelTransportTemplate.CAMEL_TRANSPORT_PROD_URI, null);
        
        if (uriString == null) {
            // Falls back to the plain producer host key only when no producer URI is saved.
            return config.getString(CamelTransportTemplate.CAMEL_TRANSPORT_PROD_HOST);
        } else {
            try {
                URI uri = new URI(uriString);
                String hostname = uri.getHost();
                // URIs without an authority part, such as direct:start, have no host, so the
                // result is an empty string.
                return hostname == null ? "" : hostname;
            } catch (URISyntaxException e) {
                // an unparsable uri yields an empty host
            }
        }
      // Reached only when the producer URI cannot be parsed.
      return "";
    }
}
