package com.hcl.products.test.it.camel;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.config.Config;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.throwable.GHException;
import com.hcl.products.test.it.camel.nls.GHMessages;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the producer and consumer base URIs read once from the transport configuration; either may
 * be null or blank.
 */
public class CamelURIHelper {

    private final String endPointPublishURI;

    private final String endPointSubscribeURI;


    public CamelURIHelper(Config configuration) {

        this.endPointPublishURI = configuration.getString(CamelTransportTemplate.CAMEL_TRANSPORT_PROD_URI);

        this.endPointSubscribeURI = configuration.getString(CamelTransportTemplate.CAMEL_TRANSPORT_CONSUMER_URI);
    }


    public String getEndPointPublishURI() {
        return endPointPublishURI;
    }


    public String getEndPointSubscribeURI() {
        return endPointSubscribeURI;
    }

    /**
     *  Appends the message parameters to the producer base uri and collects the message headers
     * @param ritMessage message whose header holds the parameters and headers
     * @return the endpoint uri paired with the headers
     * @throws GHException if the producer base uri is blank
     */
    public PairValue<String, Map<String, Object>> forProducer(A3Message ritMessage) throws GHException {

        if (StringUtils.isBlankOrNull(endPointPublishURI)) {
            throw new GHException(GHMessages.CamelTransport_ProducerBaseURIIsBlank);
        }

        StringBuilder endPointURI = new StringBuilder(endPointPublishURI);

        // Each parameter is appended with "?" if the URI has none yet, else "&". Example: "jms:q"
        // plus a=1 and b=2 gives "jms:q?a=1&b=2". Values are not URL-encoded.
        if (ritMessage.getHeader().getChildValue("Parameters") != null) {
            for (MessageField msgField : ((DefaultMessage) ritMessage.getHeader().getChildValue("Parameters"))) {
                endPointURI.append(
                        new StringBuilder(String.valueOf(endPointURI.indexOf("?") == -1 ? "?" : "&"))
                        .append(msgField.getName()).append("=").append(msgField.getValue()).toString());
            }
        }

        Map<String, Object> headers = new HashMap<String, Object>();

        // Per-message headers only; transport-level default headers are not merged here.
        if (ritMessage.getHeader().getChildValue("Headers") != null) {
            for (MessageField msgField : ((DefaultMessage) ritMessage.getHeader().getChildValue("Headers"))) {
                headers.put(msgField.getName(), msgField.getValue());
            }
        } 

        return PairValue.of(endPointURI.toString(), headers);
    }

    /**
     *  Append consumer base uri with parameters
     * @param subscribeConfiguration configuration holding the parameters
     * @return the endpoint uri
     * @throws GHException if the consumer base uri is blank
     */
    public String forConsumer(Config subscribeConfiguration) throws GHException {

        if (StringUtils.isBlankOrNull(endPointSubscribeURI)) {
            throw new GHException(GHMessages.CamelTransport_ConsumerBaseURIIsBlank);
        }

        StringBuilder endPointUri = new StringBuilder(endPointSubscribeURI);

        // Same "?"/"&" rule as forProducer, reading name and value from each child of the
        // "Parameters" config.
        if (subscribeConfiguration.getChild("Parameters") != null) {
            for (Config childConfig : subscribeConfiguration.getChild("Parameters")
                    .getChildren()) {

                endPointUri.append(
                        new StringBuilder(String.valueOf(endPointUri.indexOf("?") == -1 ? "?" : "&"))
                        .append(childConfig.getString("name")).append("=")
                        .append(childConfig.getString("value")).toString());
            }
        }
        return endPointUri.toString();
    }
}
