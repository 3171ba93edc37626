/*
 * Checks whether a transport resource matches the given host, port and SSL properties. It saves
 * the transport state into a fresh config and compares each value; any resource that is not a
 * TransportDefinition never matches.
 */
package com.hcl.products.test.it.kafka.applicationmodel.compare;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.compare.MatcherUtils;
import com.talnoro.ghTester.applicationmodel.compare.PhysicalResourceMatcher;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ssl.SslSettings;
import com.talnoro.utils.net.IDNUtils;

import java.util.Map;

public class KafkaPhysicalResourceMatcher implements PhysicalResourceMatcher {

    @Override
    public boolean matches(EditableResource resource, Map<String, Object> resProps) {

        Config config = new SimpleXMLConfig();
        if (resource instanceof TransportDefinition) {
            // Both hosts go through IDNUtils.encodeHost, so an internationalised name and its
            // encoded form compare equal.
            String host = IDNUtils.encodeHost((String) resProps.get(KafkaMatcherConstants.PROPERTY_HOST));
            String port = (String) resProps.get(KafkaMatcherConstants.PROPERTY_PORT);
            Boolean ssl = (Boolean) resProps.get(KafkaMatcherConstants.PROPERTY_SSL);
            ((TransportDefinition)resource).saveTransportState(config);

            String cHost = IDNUtils.encodeHost(config.getString("Host"));
            String cPort = config.getString("Port");

            SslSettings sslSettings = SslSettings.fromConfig(config);
            boolean useSSL = sslSettings.isUseSsl();

            if (!MatcherUtils.matches(host, cHost)) return false;
            if (!MatcherUtils.matches(port, cPort)) return false;
            // SSL must agree: a TRUE criterion needs an SSL transport, while FALSE or a missing
            // value needs a non-SSL one.
            if ((Boolean.TRUE.equals(ssl) && (useSSL == false)) || (!Boolean.TRUE.equals(ssl) && (useSSL == true))) return false;
            return true;
        }

        return false;
    }
}
