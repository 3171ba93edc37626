/*
 * Finds the capture host of a Kafka transport resource. It saves the resource's transport state
 * into a fresh XML config, prefers the host of ProducerURI, and falls back to the Host setting.
 */
package com.hcl.products.test.it.kafka;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.network.model.EditableResourcePhysicalHostTranslator;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Translate Kafka transports into physical capture hosts
 *
 */
public class KafkaTransportPhysicalHostTranslator implements EditableResourcePhysicalHostTranslator {

    @Override
    public String getHost(EditableResource resource) {
        Config config = new SimpleXMLConfig();
        ((TransportDefinition)resource).saveTransportState(config);

        String producerUri = config.getString("ProducerURI", null);
        
        if (producerUri != null) {
			try {
				final URI uri = new URI(producerUri);
				final String hostname = uri.getHost();
				return (hostname == null) ? "" : hostname;
			} catch (URISyntaxException ex) {
				// An unparseable producer URI yields no host
				return "";
			}
        }
        
        // When no ProducerURI is set, Host is read without a default.
        return config.getString("Host");
    }
}
