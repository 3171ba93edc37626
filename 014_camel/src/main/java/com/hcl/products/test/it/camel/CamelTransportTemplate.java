/*
 * Describes the Camel transport to the host tool and creates CamelTransport instances from saved
 * configuration. It supplies the names, the icon, the supported features and one compiled message
 * type, camel_msg, which CamelTransportMessageFormatter also uses. The string constants are the
 * configuration keys read by CamelTransport, CamelURIHelper and
 * CamelTransportPhysicalHostTranslator. Every description comes from the static getDescription,
 * which builds a label from the producer URI and the SSL flag. The endpoint-describer methods
 * return null.
 */
package com.hcl.products.test.it.camel;

import com.talnoro.a3.a3core.BaseTransportTemplate;
import com.talnoro.a3.a3core.EndpointTechnicalDescriber;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportSettings;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.config.Config;
import com.talnoro.ssl.SslSettings;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.throwable.GHException;
import com.hcl.products.test.it.camel.nls.GHMessages;

import java.util.Collections;
import java.util.Iterator;

public class CamelTransportTemplate extends BaseTransportTemplate implements EndpointTechnicalDescriber{

    public static final String TEMPLATE_ID = CamelTransportTemplate.class.getName();

    /**
     * Configuration keys: the URI keys feed CamelURIHelper, and the host and port keys feed SSL
     * registration in CamelTransport.
     */
    public static final String CAMEL_TRANSPORT_PROD_HOST = "prodHost";

    public static final String CAMEL_TRANSPORT_CONS_HOST = "consumerHost";

    public static final String CAMEL_TRANSPORT_CONS_PORT = "consumerPort";

    public static final String CAMEL_TRANSPORT_PROD_PORT = "prodPort";

    public static final String CAMEL_TRANSPORT_PROD_URI = "prodURI";

    public static final String CAMEL_TRANSPORT_CONSUMER_URI = "consumerURI";

    @Override
    public Iterator<String> getCompiledType() {
        return Collections.singletonList("camel_msg").iterator();
    }

    @Override
    public String getName() {
        return "camel";
    }

    @Override
    public String getIconURL() {
        return "camel/camel.png";
    }

    @Override
    public boolean isSupported(TransportTemplate.Feature feature) {
        // Consumer, producer and publish-to-Docker are supported; every other feature reports
        // false.
        switch(feature) {
            case CONSUMER:
            case PRODUCER:
            case PUBLISH_TO_DOCKER:

                return true;
            default:
                return false;
        }
    }

    @Override
    public String getTransportSchema() {
        return null;
    }

    @Override
    public Transport create(Config config) throws GHException {

        try {
            return new CamelTransport(config);
        }catch(NoClassDefFoundError e){
            throw new GHException(GHMessages.CamelTransportTemplate_testTransportError);
        }
    }

    @Override
    public String getTransportDescription() {
        return GHMessages.CamelTransportTemplate_transportDescription;
    }

    @Override
    public String getPhysicalName() {
        return GHMessages.CamelTransportTemplate_physicalName;
    }

    @Override
    public String getLogicalName() {
        return GHMessages.CamelTransportTemplate_logicalName;
    }

    @Override
    public String getLogicalTransportDescription() {
        return GHMessages.CamelTransportTemplate_logicalTransportDescription;
    }

    @Override
    public String getShortDescription(Config config) {
        // Short and long descriptions are the same text, both built by the static getDescription.
        return getLongDescription(config);
    }

    @Override
    public String getLongDescription(Config config) {
        return getDescription(config);
    }

    @Override
    public TransportSettings getSettings(TransportTemplate.Feature feature, Object settings, Transport transport) {
        // The settings object has no fields of its own; its toString shows the transport's current
        // description.
        return new TransportSettings() {
            @Override
            public String toString() {
                return transport.getDescription();
            }
        };
    }

    @Override
    public String getPhysicalNameNewText() {
        return GHMessages.CamelTransportTemplate_physicalNameNewText;
    }

    @Override
    public String getLogicalNameNewText() {
        return GHMessages.CamelTransportTemplate_logicalNameNewText;
    }

    @Override
    public String getEndpointForPublisher(MessageFieldNode header) {
        return null;
    }

    @Override
    public String getEndpointDefaultValue() {
        return null;
    }

    @Override
    public String getEndpointForSubscriber(Config subscriberConfig) {
        return null;
    }

    @Override
    public String getEndpointMessageFormatPattern() {
        return null;
    }

    @Override
    public void mapPubToSub(MessageFieldNode source, Config sourceConfig) {

        // Delegates to the three-argument overload, passing this template as the first argument.
        mapPubToSub(this, source, sourceConfig);
    }

    /**
     * Builds "<physical name> [uri]" and adds "/?securityProtocol=SSL" only when the producer URI
     * is not blank and SSL is on. For example, prodURI "timer:tick" with SSL gives "...
     * [timer:tick/?securityProtocol=SSL]". A missing URI gives "... []", and a blank one is copied
     * in as-is without the suffix.
     */
    public static String getDescription(Config config) {
        SslSettings sslSettings = SslSettings.fromConfig(config);
        StringBuilder sb = new StringBuilder(GHMessages.CamelTransportTemplate_physicalName)
        .append(" [");
        String uri = config.getString(CAMEL_TRANSPORT_PROD_URI, "");
        if(!StringUtils.isBlankOrNull(uri)){
            sb.append(uri)
            .append(sslSettings.isUseSsl() ? "/?securityProtocol=SSL" : "");
        }else{
            sb.append(uri);
        }

        return sb.append("]").toString();
    }
}
