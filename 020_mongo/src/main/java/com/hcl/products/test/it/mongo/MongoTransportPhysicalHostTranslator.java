package com.hcl.products.test.it.mongo;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.network.model.EditableResourcePhysicalHostTranslator;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Resolves the host a Mongo transport resource points at, preferring the URI setting over Host.
 */
public class MongoTransportPhysicalHostTranslator implements EditableResourcePhysicalHostTranslator {

    @Override
    public String getHost(final EditableResource editableResource) {
        final Config config = new SimpleXMLConfig();
        ((TransportDefinition) editableResource).saveTransportState(config);

        // A URI, when set, takes precedence over the separate Host field.
        final String uriString = config.getString("URI", null);
        if (uriString == null) {
            // there is no URI so just return the HOST
            return config.getString("Host");
        } else {
            // grab the hostname from the URI and return it
            try {
                final URI uri = new URI(uriString);
                final String hostname = uri.getHost();
                // host name might be null if it's not in the correct format
                return hostname == null ? "" : hostname;
            } catch (final URISyntaxException e) {
                return "";
            }
        }
    }

}
