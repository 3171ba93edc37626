/*
 * Adapts an Apache Camel context to the host tool's transport interface. The configuration is read
 * into a URI helper and a map of default headers. isAvailable starts a Camel context lazily, and
 * publish and receive hand that context, the helper and the headers to CamelConnectionHelper.
 * testTransport checks that the configured producer and consumer URIs resolve to Camel endpoints,
 * then disposes of the context, so the next isAvailable call starts a new one. restoreState and
 * delete both drop the current context. The monitoring, pass-through and authentication hooks are
 * empty or return null or false.
 */
package com.hcl.products.test.it.camel;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.DefaultTransport;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3utils.TransportAuthenticationManager;
import com.talnoro.config.Config;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.passthrough.Supervisor;
import com.talnoro.ssl.SSLRegistry;
import com.talnoro.ssl.SslSettings;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;
import com.hcl.products.test.it.camel.nls.GHMessages;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CamelTransport extends DefaultTransport implements TransportAuthenticationManager,
MonitorableEventSource, Supervisor {

    static final Logger log = Logger.getLogger(CamelTransport.class.getName());

    /**
     * Null until isAvailable starts a context, and set back to null by delete; publish, receive
     * and testTransport use whatever it holds at the time.
     */
    private RITCamelContext ritCamelContext;

    private Config transportConfiguration;

    private CamelURIHelper uriHelper;

    /**
     * Built from the transport's Headers configuration and passed to every publish call.
     */
    private Map<String, Object> defaultHeadersFromTransport;

    private String mId;

    public String getM_id() {
        return this.mId;
    }

    public void setM_id(String mId) {
        this.mId = mId;
    }

    /**
     * restoreState reads everything from config; its delete call finds no context yet, so only the
     * superclass delete does any work.
     */
    public CamelTransport(Config config) {
        restoreState(config);
    }

    @Override
    public boolean isAvailable() {

        // Creation and SSL registration happen under the lock, so two callers entering together do
        // not both build a context.
        synchronized(this) {
            if (ritCamelContext == null) {
                try {
                    // The SSL registrations run inside the same try as creation. A failure there,
                    // such as a port string that Integer.valueOf cannot parse, also reaches the
                    // catch and leaves the transport unavailable.
                    ritCamelContext = new RITCamelContext();
                    //Register Producer Connection with SSL settings
                    SSLRegistry.INSTANCE.registerConnection(getProducerHost(), getProducerPort(),
                            SslSettings.fromConfig(transportConfiguration), getID());
                    //Register Consumer Connection with SSL settings
                    SSLRegistry.INSTANCE.registerConnection(getConsumerHost(), getConsumerPort(),
                            SslSettings.fromConfig(transportConfiguration), getID());

                } catch (Exception e) {
                    // Clearing the field makes the next call retry from the start, and the stored
                    // availability error is what testTransport later reports.
                    ritCamelContext = null;
                    final String message = GHMessages.CamelTransport_CamelNotStarted + e.getMessage();
                    setAvailabilityError(message);
                    log.log(Level.SEVERE, message, e);
                }

            }

        }

        if (ritCamelContext != null) {
            return true;
        }
        return false;
    }

    @Override
    public void restoreState(Config configuration) {
        // Stops any context built from the old configuration before the new URIs and headers
        // replace it, so the next isAvailable builds a fresh context for the new settings.
        delete();
        uriHelper = new CamelURIHelper(configuration);
        defaultHeadersFromTransport = getDefaultHeadersFromTransport(configuration);
        transportConfiguration = configuration;
    }

    private Map<String, Object> getDefaultHeadersFromTransport(Config transportConfiguration) {

        // Each child of Headers supplies one name/value pair, and a later duplicate name
        // overwrites an earlier one; with no Headers child the map stays empty.
        Map<String, Object> headers = new HashMap<String, Object>();

        if (transportConfiguration.getChild("Headers") != null) {
            for (Config childConfig : transportConfiguration.getChild("Headers").getChildren()) {

                Map<String, String> param = childConfig.getParameters();
                headers.put(param.get("name"), param.get("value"));
            }

            return headers;
        }

        return headers;
    }

    @Override
    public boolean publish(CallingContext context, A3Message ritMessage, MessageFormatter formatter, A3Message resultReference)
            throws GHException {
        try {
            // Building the endpoint URI, merging headers and sending are all done by the helper,
            // using the shared context, URI helper and default headers.
            CamelConnectionHelper.publish(context, ritMessage, formatter, resultReference, ritCamelContext, 
                    uriHelper, defaultHeadersFromTransport);
            log.fine(GHMessages.CamelTransport_CamelMessagePublishedSuccesfully);
            return true;
        } catch (RuntimeException e){
            // Runtime failures, such as Camel rejecting an endpoint URI, are rewritten by format
            // and not logged here. Checked exceptions are logged and prefixed with a generic
            // failure text instead.
            throw new GHException(format(e.getMessage()), e);
        }catch (Exception e) {
            log.log(Level.SEVERE, GHMessages.CamelTransport_CamelActionFailed, e);
            throw new GHException(GHMessages.CamelTransport_CamelActionFailed + e.getMessage(), e);
        }
    }

    @Override
    public A3Message receive(CallingContext context, Config configuration, MessageFormatter formatter, Wait maxWait)
            throws GHException {
        return CamelConnectionHelper.receive(context, configuration, formatter, maxWait, ritCamelContext, uriHelper);
    }

    /**
     * Shortens a Camel error to the text after its last colon, skipping the colon and the
     * following character. A message such as "No component found with scheme: foo" yields "foo",
     * which goes into the provider-not-found text. For "Unknown parameters" messages the tail is
     * returned alone, and any other message passes through unchanged.
     */
    private String format(String msg){
        if (msg.contains("No component found")) {
            return MessageFormat.format(GHMessages.CamelTransport_UnableToFindTheProviderForTheComponent, msg.substring(msg.lastIndexOf(':') + 2));
        }else if (msg.contains("Unknown parameters")) {
            return msg.substring(msg.lastIndexOf(':') + 2);
        }
        return msg;
    }
    @Override
    public boolean testTransport(StringBuilder buffer) {

        try {
            // isAvailable may start the context here; the finally block disposes of it again
            // whatever the outcome.
            if (!isAvailable()) {
                buffer.append(getAvailabilityError());
                log.log(Level.SEVERE, getAvailabilityError());
                return false;
            } else {

                //Checks that producer or consumer base uri is not null or blank 
                if (StringUtils.isBlankOrNull(uriHelper.getEndPointPublishURI())
                        && StringUtils.isBlankOrNull(uriHelper.getEndPointSubscribeURI())) {
                    // Fails only when both URIs are blank; one configured side is enough to go on.
                    buffer.append(GHMessages.CamelTransport_ProducerAndSubscribeBaseURIAreEmpty);
                    log.log(Level.SEVERE, GHMessages.CamelTransport_ProducerAndSubscribeBaseURIAreEmpty);
                    return false;

                } else {


                    // Each non-blank URI must contain a colon to count as scheme-prefixed.
                    // getEndpoint then makes Camel resolve the component and its parameters, and a
                    // RuntimeException it throws is handled by the first catch below.
                    if (!StringUtils.isBlankOrNull(uriHelper.getEndPointPublishURI())) {
                        //Checks for uri for format for producers 
                        if (uriHelper.getEndPointPublishURI().contains(":")) {

                            //Tries to find the endpoint for the producer uri
                            ritCamelContext.getCamelContext().getEndpoint(uriHelper.getEndPointPublishURI());
                        }
                        else {
                            buffer.append(MessageFormat.format(GHMessages.CamelTransport_InvalidProducerBaseURI, uriHelper.getEndPointPublishURI()));
                            log.log(Level.SEVERE, MessageFormat.format(GHMessages.CamelTransport_InvalidProducerBaseURI, uriHelper.getEndPointPublishURI()));
                            return false;
                        }
                    }

                    if (!StringUtils.isBlankOrNull(uriHelper.getEndPointSubscribeURI())) {
                        //Checks for uri format for consumers 
                        if (uriHelper.getEndPointSubscribeURI().contains(":")) {

                            //Tries to find the endpoint for the consumer uri
                            ritCamelContext.getCamelContext().getEndpoint(uriHelper.getEndPointSubscribeURI());
                        }
                        else {

                            buffer.append(MessageFormat.format(GHMessages.CamelTransport_InvalidConsumerBaseURI, uriHelper.getEndPointSubscribeURI()));
                            log.log(Level.SEVERE, MessageFormat.format(GHMessages.CamelTransport_InvalidConsumerBaseURI, uriHelper.getEndPointSubscribeURI()));
                            return false;
                        }
                    }

                    // Reached only when every configured URI resolved to an endpoint.
                    buffer.append(GHMessages.CamelTransport_ProvidersForTheSpecifiedComponentsWereFound);
                    log.log(Level.INFO, GHMessages.CamelTransport_ProvidersForTheSpecifiedComponentsWereFound);
                }
            }

        } catch (RuntimeException e) {
            // Uses the same trimming as format: the text after the last colon and one more
            // character becomes the reported detail.
            if (e.getMessage().contains("No component found")) {
                buffer.append(MessageFormat.format(GHMessages.CamelTransport_UnableToFindTheProviderForTheComponent, e.getMessage().substring(e.getMessage().lastIndexOf(':') + 2)));
                log.log(Level.SEVERE, MessageFormat.format(GHMessages.CamelTransport_UnableToFindTheProviderForTheComponent, e.getMessage().substring(e.getMessage().lastIndexOf(':') + 2)));
                return false;
            }else if (e.getMessage().contains("Unknown parameters")) {
                buffer.append(e.getMessage().substring(e.getMessage().lastIndexOf(':') + 2));
                log.log(Level.SEVERE, e.getMessage().substring(e.getMessage().lastIndexOf(':') + 2));
                return false;
            }
            buffer.append(e.getMessage());
            log.log(Level.SEVERE, e.getMessage());
            return false;
        } catch (Exception ex) {
            // Checked exceptions, such as one from getCamelContext, report a generic connection
            // failure; the exception text goes only to the log.
            buffer.append(GHMessages.CamelTransport_CamelTransportConnectionFailed);
            log.log(Level.SEVERE, GHMessages.CamelTransport_CamelTransportConnectionFailed + ex.getMessage());
            return false;
        } finally {
            // Runs on success too, so a connection test does not leave its context running.
            delete();
        }

        return true;
    }

    @Override
    public void delete() {
        try {
            // The field is cleared in finally even when stopping fails, so a failed stop still
            // lets the next isAvailable start a new context.
            if (ritCamelContext != null) {
                ritCamelContext.dispose();
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, GHMessages.CamelTransport_FailedToStopCamelContext, e);
        } finally {
            ritCamelContext = null;
        }
        super.delete();
    }

    @Override
    public boolean hasQueueSemantics(TransportContext context, Config subscribeConfig) {
        //returns always true.
        return true;
    }

    @Override
    public String getDescription() {

        return CamelTransportTemplate.getDescription(transportConfiguration);
    }

    @Override
    public void passThrough(CallingContext context, A3Message message,
            MessageFormatter messageFormatter, PassThroughProperties passThroughProperties)
            throws GHException {
    }

    @Override
    public void addMonitor(String id, Config settings, MonitorEventListener listener,
            DirectionType direction, SecurityContext securityContext) throws EventMonitorException {
    }

    @Override
    public boolean removeMonitor(String id) throws EventMonitorException {
        return false;
    }

    @Override
    public String getMonitorSourceType() {
        return null;
    }

    public String getProducerHost() {
        // Defaults to localhost when unset; this host and port pair is what isAvailable registers
        // with the SSL registry.
        return transportConfiguration.getString(CamelTransportTemplate.CAMEL_TRANSPORT_PROD_HOST, "localhost");
    }

    public int getProducerPort() {
        return getValidPort(transportConfiguration.getString(CamelTransportTemplate.CAMEL_TRANSPORT_PROD_PORT));
    }

    public String getConsumerHost() {
        return transportConfiguration.getString(CamelTransportTemplate.CAMEL_TRANSPORT_CONS_HOST, "localhost");
    }

    public int getConsumerPort() {
        return getValidPort(transportConfiguration.getString(CamelTransportTemplate.CAMEL_TRANSPORT_CONS_PORT));
    }

    /**
     * A null or empty value gives 0; any other text must parse as an integer, e.g. "8443" gives
     * 8443.
     */
    private int getValidPort(String port) {
        return StringUtils.isEmptyOrNull(port) ? 0 : Integer.valueOf(port);
    }

    @Override
    public void setAuthenticationManager(AuthenticationManager authenticationManager) {
    }

    @Override
    public AuthenticationManager getAuthenticationManager() {
        return null;
    }
}
