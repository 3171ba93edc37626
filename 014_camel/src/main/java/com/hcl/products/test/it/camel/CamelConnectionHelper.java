package com.hcl.products.test.it.camel;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.config.Config;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;
import com.hcl.products.test.it.camel.nls.GHMessages;

import java.text.MessageFormat;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.camel.ConsumerTemplate;
import org.apache.camel.Endpoint;
import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.ResolveEndpointFailedException;
import org.apache.commons.lang.ArrayUtils;

/**
 * This class contains static methods to receive or to publish a {@link A3Message}
 * using a {@link ConsumerTemplate} or a {@link ProducerTemplate}.
 *
 */
public class CamelConnectionHelper {

    static final Logger log = Logger.getLogger(CamelConnectionHelper.class.getName());

    /**
     * Try to consume a message
     * <br/> Example of Path:
     * <br/> direct:start
     *
     * @param context of the action
     * @param config of the current Camel transport
     * @param rawMessageFormatter message formatter
     * @param maxWait maximum time for consumption
     * @param ritCamelContext used to create a {@link ConsumerTemplate}
     * @param camelURIHelper computes the URI used to consume messages
     * @return a {@link A3Message}, or <code>null</code> if nothing was received
     * @throws GHException
     */
    static A3Message receive(CallingContext context, Config config,
        MessageFormatter rawMessageFormatter, Wait maxWait,
        RITCamelContext ritCamelContext, CamelURIHelper camelURIHelper) throws GHException {
        ConsumerTemplate consumer = null;
        Exchange camelExchange = null;

        try {
            // A missing or forever wait turns into Long.MAX_VALUE, which makes receive block until
            // a message arrives.
            long timeOut = (maxWait == null || maxWait.isForever()) ? Long.MAX_VALUE : maxWait.duration();

            consumer = ritCamelContext.getConsumerTemplate();
            camelExchange = consumer.receive(camelURIHelper.forConsumer(config), timeOut);
            // Null means the timeout ran out with nothing received, and the caller gets null
            // rather than an error.
            if (camelExchange == null) {
                return null;
            }
            return CamelA3MessageBuilder.fromExchange(camelExchange, config.getString("msgType")); //$NON-NLS-1$

        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers further up can still see the interruption.
            Thread.currentThread().interrupt();
            return null;

        } catch (ResolveEndpointFailedException e) {
            // Endpoint resolution errors are rewritten into readable text and are not logged here.
            throw new GHException(format(e.getMessage()), e);

        } catch (Exception e) {
            log.log(Level.SEVERE, GHMessages.CamelTransport_CamelActionFailed, e);
            throw new GHException(GHMessages.CamelTransport_CamelActionFailed + e.getMessage(), e);

        } finally {
            // The unit of work is released only when an exchange was actually received. An error
            // from releasing it is logged so it cannot hide the method's own result.
            if (consumer != null && camelExchange != null) {
                try {
                    consumer.doneUoW(camelExchange);
                } catch (Exception e) {
                    log.log(Level.SEVERE, GHMessages.CamelTransport_CamelActionFailed, e);
                }
            }
        }
    }

    /**
     * Try to publish a message
     * <br/> Example of Path:
     * <br/> direct:start
     *
     * @param context of the action
     * @param ritMessage the {@link A3Message} to publish
     * @param rawMessageFormatter
     * @param trigger the received {@link A3Message}
     * @param ritCamelContext used to create a {@link ProducerTemplate}
     * @param camelURIHelper computes the URI used to publish messages and its parameters
     * @param defaultHeadersFromTransport headers sets in the template
     *
     * @throws Exception
     */
    static void publish(CallingContext context, A3Message ritMessage,
        MessageFormatter rawMessageFormatter, A3Message trigger,
        RITCamelContext ritCamelContext, CamelURIHelper camelURIHelper,
        Map<String, Object> defaultHeadersFromTransport) throws Exception {
        ProducerTemplate producer = ritCamelContext.getProducerTemplate();
        PairValue<String, Map<String, Object>> result = camelURIHelper.forProducer(ritMessage);
        // The URI and headers come from the message itself. Transport default headers are then
        // merged over them, and they win on any key clash.
        Endpoint senderEndpoint = ritCamelContext.getCamelContext().getEndpoint(result.getFirst());
        Map<String, Object> camelMessageHeaders = result.getSecond();
        if (defaultHeadersFromTransport != null && !defaultHeadersFromTransport.isEmpty()) {
            camelMessageHeaders.putAll(defaultHeadersFromTransport);
        }
        Exchange camelExchange = senderEndpoint.createExchange();
        Message camelMessage = camelExchange.getIn();
        // The msgType header picks how the body is read. Anything other than byte array is treated
        // as text.
        if (CamelConstants.BYTE_ARRAY_MSG_TYPE
                .equalsIgnoreCase((String) ritMessage.getHeader().getChildValue("msgType"))) { //$NON-NLS-1$

            byte[] byteArrayFormatMessageBody = CamelTransportMessageFormatter.getBytesFromMessageBody(ritMessage.getBody(), "value");//$NON-NLS-1$
            // A null or zero-length array is rejected before sending.
            if (ArrayUtils.isEmpty(byteArrayFormatMessageBody)) {
                throw new GHException(GHMessages.CamelTransport_IsBodyEmpty);
            }
            camelMessage.setBody(byteArrayFormatMessageBody);

        } else {
            if (StringUtils.isBlankOrNull(ritMessage.getBody().getChildString("text"))) { //$NON-NLS-1$
                throw new GHException(GHMessages.CamelTransport_IsBodyEmpty);
            }
            camelMessage.setBody(ritMessage.getBody().getChildString("text")); //$NON-NLS-1$
        }

        // The exchange must carry at least one header, whether from the message or from the
        // transport defaults, or the send is refused.
        camelMessage.setHeaders(camelMessageHeaders);

        if (camelMessage.getHeaders().isEmpty()) {
            throw new GHException(GHMessages.CamelTransport_HeadersAreEmpty);
        }

        producer.send(senderEndpoint, camelExchange);

        // The producer records failures on the exchange instead of throwing them, so the error is
        // rethrown here.
        if (camelExchange.getException() != null) {
            throw camelExchange.getException();
        }

        // Copy the headers of the sent exchange into the "Headers" field of the message
        MessageField headersField = ritMessage.getHeader().getChild(CamelConstants.CAMEL_HEADERS);
        // Headers from the sent exchange are merged into the message's existing Headers field. A
        // matching name is overwritten and a new name is appended.
        camelExchange.getIn().getHeaders().forEach(
                (key, value) -> {
                    if (headersField.getMessageValue().getChild(key) == null) {
                        headersField.getMessageValue().add(new MessageField(key, value));
                    } else {
                        headersField.getMessageValue().getChild(key).setValue(value);
                    }
                });

    }

    /**
     * @param msg
     * @return a readable message for the endpoint resolution failure.
     */
    private static String format(String msg) {
        // Keeps the text after the last ':' and the character that follows it. For example, "No
        // component found with scheme: foo" gives "foo".
        if (msg.contains("No component found")) { //$NON-NLS-1$
            return MessageFormat.format(GHMessages.CamelTransport_UnableToFindTheProviderForTheComponent, msg.substring(msg.lastIndexOf(':') + 2));
        } else if (msg.contains("Unknown parameters")) { //$NON-NLS-1$
            return (msg.substring(msg.lastIndexOf(':') + 2));
        }
        return msg;
    }

}
