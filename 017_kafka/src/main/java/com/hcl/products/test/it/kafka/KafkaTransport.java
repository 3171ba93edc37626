/*
 * Connects a test tool to Kafka through an Apache Camel context. It publishes message bodies as
 * byte values, receives single exchanges, records monitored traffic and, in proxy stub mode, runs
 * a stub server that listeners attach to by topic. The configuration given to restoreState drives
 * all of this: it feeds the URI helper, the SSL registration and the stub settings. Three parts
 * are built lazily: isAvailable creates the Camel helper, createTransportContext creates the
 * transport context, and ensureServerStarted creates the stub server. publish and receive need the
 * Camel helper and the transport context in place, and delete tears the built parts down.
 */
package com.hcl.products.test.it.kafka;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.DefaultTransport;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.a3utils.TransportAuthenticationManager;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.passthrough.Supervisor;
import com.talnoro.ssl.SSLRegistry;
import com.talnoro.ssl.SSLUtils;
import com.talnoro.ssl.SslSettings;
import com.talnoro.ssl.SslSettingsUtils;
import com.talnoro.ssl.SslSettingsValidation;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;
import com.hcl.products.test.it.kafka.nls.GHMessages;
import com.hcl.products.test.it.kafka.recording.KafkaRecorder;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

import org.apache.camel.ConsumerTemplate;
import org.apache.camel.Exchange;
import org.apache.commons.lang.ArrayUtils;
import org.apache.kafka.common.PartitionInfo;

/**
 * The Kafka transport publishes messages to Kafka topics and receives messages from them,
 * and supports stubbing and recording.
 *
 */
public class KafkaTransport extends DefaultTransport implements TransportAuthenticationManager, MonitorableEventSource, Supervisor {

	/**
	 * Our class logger.
	 */
	static final Logger log = Logger.getLogger(KafkaTransport.class.getName());

	private AuthenticationManager _authManager;
	private Config _transportConfiguration;
	/**
	 * Null until isAvailable builds it, and null again after delete. publish, receive and
	 * monitoring pass it on as it is, so isAvailable must have succeeded before they are called.
	 */
	private KafkaCamelConnectionHelper _camelContext = null;
	/**
	 * Used only in proxy stub mode. ensureServerStarted starts it on demand and delete disposes of
	 * it.
	 */
	private KafkaStubServer _server = null;
	/**
	 * Keeps recordings by monitor id between addMonitor and removeMonitor.
	 */
	private KafkaRecorder recorderSupport = new KafkaRecorder();
	private KafkaCamelURIHelper _uriHelper = null;
	/**
	 * Created only on the first call to createTransportContext, so the mode of that call sticks.
	 * delete stops its templates but keeps the object itself.
	 */
	private KafkaTransportContext _transportContext = null;

	/**
	 * @param config The transport configuration
	 * @throws ConfigException
	 * 	When the configuration cannot be properly interpreted.
	 */
	public KafkaTransport(final Config config) throws ConfigException {
		// The constructor and later reconfiguration share one path. At construction every field is
		// still null, so the delete inside restoreState only reaches super.delete().
		restoreState(config);
	}

	@Override
    public void restoreState(final Config config) throws ConfigException {
		// Releases the server, the templates and the Camel helper built from any earlier
		// configuration, so the next isAvailable rebuilds them against the new settings.
		delete();
		_transportConfiguration = config;
		_uriHelper = new KafkaCamelURIHelper(config);
	}

	@Override
    public Config saveState(final Config factory) {
		if (_transportConfiguration == null) {
			throw new IllegalStateException("Kafka transport created without valid configuration.");
		}

		// The base state is written first and the whole transport configuration is then copied
		// over it, so the saved config can be passed back to restoreState.
		final Config ret = super.saveState(factory);
		_transportConfiguration.copyTo(ret);
		return ret;
	}

	@Override
    public boolean isAvailable() {
		// The lock keeps concurrent callers from building more than one helper.
		// ensureServerStarted locks on the same object.
		synchronized (this) {
			if (_camelContext == null) {
				try {
					_camelContext = new KafkaCamelConnectionHelper();

					// Registers the broker endpoint's SSL settings under this transport's ID. When
					// a proxy host is set, the proxy endpoint is registered too, with the same
					// settings.
					SSLRegistry.INSTANCE.registerConnection(getHost(), getPort(), SslSettings.fromConfig(_transportConfiguration),  getID());

					if (!StringUtils.isEmptyOrNull(getProxyHost())) {
						SSLRegistry.INSTANCE.registerConnection(getProxyHost(), getProxyPort(), SslSettings.fromConfig(_transportConfiguration),  getID());
					}

				} catch (final Exception e) {
					// Clearing the field makes isAvailable return false and try creation again on
					// the next call. The error text is kept for getAvailabilityError.
					_camelContext = null;

					final String message = GHMessages.KafkaTransport_camelNotStarted + e.getMessage();
					setAvailabilityError(message);
					log.log(Level.SEVERE, message, e);
				}
			}
		}

		if (_camelContext != null) {
			return true;
		}
		return false;
	}

	@Override
    public void delete() {
		// Server teardown has its own try, so a failure there still lets the Camel side be
		// stopped.
		try {
			if (_server != null) {
				_server.dispose();
			}
		} catch (final Exception e) {
			log.log(Level.SEVERE, GHMessages.KafkaTransport_FailedToStopServer, e);
		} finally {
			_server = null;
		}
		try {
			// The templates are stopped before the Camel helper they were created from is
			// disposed. The finally then clears the helper even if either step throws, so
			// isAvailable starts fresh.
			if (_transportContext != null) {
				_transportContext.stop();
			}

			if (_camelContext != null) {
				_camelContext.dispose();
			}
		} catch (final Exception e) {
			log.log(Level.SEVERE, GHMessages.KafkaTransport_FailedToStopCamelContext, e);
		} finally {
			_camelContext = null;
		}
		super.delete();
	}

	@Override
    public String getDescription() {
		return KafkaTransportTemplate.getDescription(_transportConfiguration);
	}

	@Override
    public boolean testTransport(final StringBuilder errorBuilder) {
		// Ends true only if the Camel connection test passes and both the client and the server
		// SSL settings validate. An unavailable transport adds its availability error instead.
		boolean result = false;
		try {
			if (isAvailable()) {
				result = _camelContext.testTransport(_transportConfiguration, errorBuilder);
			} else {
				errorBuilder.append(getAvailabilityError());
			}

			final SslSettingsValidation sslValidation = SslSettingsValidation.validate(getAuthenticationManager(), SslSettings.fromConfig(_transportConfiguration));

			sslValidation.reportServerAndClientMessages(errorBuilder);
			final boolean sslSettingsValid = sslValidation.clientSettingsValid() && sslValidation.serverSettingsValid();

			final String proxyHost = _transportConfiguration.getString("ProxyHost", null);
			final String proxyPort = _transportConfiguration.getString("ProxyPort", null);

			// Diagnostics run only when SSL validation fails. They target the broker when neither
			// proxy value is set.
			if (!sslSettingsValid) {
				if (StringUtils.isEmptyOrNull(proxyHost) && StringUtils.isEmptyOrNull(proxyPort)) {
					/*Without a proxy, run the SSL diagnostics against the broker host and port*/
					SSLUtils.carryOutDiagnostics(_transportConfiguration.getString("Host"), _transportConfiguration.getString("Port"), SslSettings.fromConfig(_transportConfiguration), errorBuilder);
				} else {
					// If either ProxyHost or ProxyPort is set, diagnostics target the proxy
					// values, even when only one of the two is present.
					SSLUtils.carryOutDiagnostics(proxyHost, proxyPort, SslSettings.fromConfig(_transportConfiguration), errorBuilder);
				}
			}

			result = result && sslSettingsValid;
		} catch (final Throwable t) {
			// Any throwable, runtime errors included, is written into the builder. The cause's
			// message follows on its own line when there is a cause.
			errorBuilder.append(GHMessages.KafkaTransport_kafkaTransportConnectionFailed).
			append(t.getMessage()).append(System.lineSeparator());
			if (t.getCause() != null) {
				errorBuilder.append(GHMessages.KafkaTransport_causedBby).append(t.getCause().getMessage()).append('\n');
			}
			log.log(Level.SEVERE, GHMessages.KafkaTransport_kafkaTransportConnectionFailed, t);
			result = false;
		} finally {
			// Tears down whatever the test built, so after a test the transport is left unstarted
			// and the next isAvailable builds everything again.
			delete();
		}
		return result;
	}

	@Override
    public boolean publish(final CallingContext context, final A3Message message,
			final MessageFormatter messageFormatter, final A3Message trigger) throws GHException {
		// Delegates with goDirect false. Only the DELAY branch of passThrough publishes with
		// goDirect true.
		return publish(context, message, false);
	}

	private boolean publish(final CallingContext context, final A3Message message, final boolean goDirect) throws GHException {
		// A null or empty topic map fails with the plain connection-failed message. This check
		// sits outside the try, so its exception is not wrapped.
		final Map<String, List<PartitionInfo>> kafkaTopic = _uriHelper.topicDetails(_transportConfiguration);
		if (kafkaTopic == null || kafkaTopic.isEmpty()) {
			throw new GHException(GHMessages.KafkaTransport_kafkaTransportConnectionFailed);
		}

		try {
			// The pair holds the endpoint URI first and the message headers second, and both go
			// straight to sendBodyAndHeaders.
			final PairValue<String, Map<String, Object>> params = _uriHelper.forProducer(message,goDirect);

			final byte[] kafkaMessageValue = KafkaFormatter.getBytesFromMessageBody(message.getBody(),
					"value");
			// A null or zero-length value is rejected.
			if (kafkaMessageValue == null || ArrayUtils.isEmpty(kafkaMessageValue)) {
				throw new GHException(GHMessages.KafkaTransport_ValueIsEmpty);
			}
			// Both the transport context and the Camel helper are dereferenced here, so
			// createTransportContext and isAvailable must have run first.
			_transportContext.getProducerTemplate(_camelContext).sendBodyAndHeaders(params.getFirst(), kafkaMessageValue, params.getSecond());

			log.log(Level.FINE, GHMessages.KafkaTransport_bodySent);
			return true;
		} catch (final Throwable t) {
			// Every failure in the try is logged and rethrown with the action-failed prefix,
			// including the empty-value GHException above.
			log.log(Level.SEVERE, GHMessages.KafkaTransport_camelKafkaActionFailed, t);
			throw new GHException(GHMessages.KafkaTransport_camelKafkaActionFailed + t.getMessage(), t);
		}
	}

	@Override
    public A3Message receive(final CallingContext context, final Config configuration,
			final MessageFormatter messageFormatter, final Wait maxWait) throws GHException {
		// Topic may be absent, in which case null is handed to the URI helper as it is.
		final String topic = configuration.getString("Topic", null);
		String groupId = configuration.getString("GroupId");
		// A blank or missing GroupId falls back to ClientId, and then to "API Tester".
		if ((groupId == null) || groupId.trim().length() == 0) {
			groupId = configuration.getString("ClientId", "API Tester");
		}
		final String autoOffsetReset = configuration.getString("auto.offset.reset", null);

		ConsumerTemplate consumer = null;
		Exchange exchange = null;
		try {
			consumer = _transportContext.getConsumerTemplate(_camelContext);
			long timeOut ;
			// A null wait or a forever wait becomes Long.MAX_VALUE, so the call blocks until a
			// message arrives. Any other wait uses its duration as the receive timeout.
			if(maxWait != null && !maxWait.isForever()){
				timeOut = maxWait.duration();
			}else{
				timeOut = Long.MAX_VALUE;
			}
			final String uri = _uriHelper.forConsumer(topic, groupId, autoOffsetReset, false);
			exchange =  consumer.receive(uri, timeOut);
			// A null exchange means the timeout passed, and it is returned as a null message.
			return exchange == null ? null :  KafkaA3MessageBuilder.fromExchange(exchange);
		} catch (final InterruptedException e){
			// Restores the interrupt flag so callers can still see it, and returns null just as a
			// timeout does.
			Thread.currentThread().interrupt();
			return null;
		} catch (final Exception e) {
			log.log(Level.SEVERE, GHMessages.KafkaTransport_camelKafkaActionFailed, e);
			throw new GHException(GHMessages.KafkaTransport_camelKafkaActionFailed + e.getMessage(), e);
		} finally {
			// The unit of work is completed only when an exchange was actually received.
			if (consumer != null && exchange != null) {
				consumer.doneUoW(exchange);
			}
		}
	}

	@Override
    public Supervisor getSupervisor(){
		return this;
	}

	@Override
    public TransportContext createTransportContext(final TransportContext.Mode mode) throws GHException {
		// Later calls return the same object whatever mode they pass.
		if (_transportContext == null) {
			_transportContext = new KafkaTransportContext(mode);
		}
		return _transportContext;
	}

	@Override
    public boolean hasQueueSemantics(final TransportContext context, final Config subscribeConfig) {
		if (context instanceof KafkaTransportContext) {
			// In messaging mode the answer is always true. In any other mode it is true only in
			// DIRECT stub mode, and an unset StubMode counts as DIRECT. A context that is not a
			// KafkaTransportContext gets true.
			if (((KafkaTransportContext)context).getMode() == TransportContext.Mode.MESSAGING) {
				return true;
			}
			return StubbingType.DIRECT.equals(_transportConfiguration.getEnum(StubbingType.class, "StubMode", StubbingType.DIRECT));
		}

		return true;
	}

	@Override
    public AuthenticationManager getAuthenticationManager() {
		return _authManager;
	}

	@Override
    public void setAuthenticationManager(final AuthenticationManager authenticationManager) {
		_authManager = authenticationManager;
	}

	@Override
	public String getMonitorSourceType() {
		return "_com.hcl.products.test.it.kafka";
	}

	@Override
	public void addMonitor(final String monitorId, final Config configuration, final MonitorEventListener listener, final DirectionType direction, final SecurityContext context)
			throws EventMonitorException {

		// The availability check also builds the Camel helper that the recorder is handed below.
		if ( ! isAvailable()) {
			throw new EventMonitorException(monitorId, MessageFormat.format(GHMessages.KafkaTransport_transportNotAvailable, getAvailabilityError()), null);
		}

		// Any one of the three topic keys is enough. The monitor is rejected only when all three
		// are blank.
		if (StringUtils.isEmptyOrNull(configuration.getString("Topic")) &&
				StringUtils.isEmptyOrNull(configuration.getString("SubscribeTopic")) &&
				StringUtils.isEmptyOrNull(configuration.getString("PublishTopic"))) {
			throw new EventMonitorException(GHMessages.KafkaTransport_noTopicSpecified);
		}


		try {
			// An unset StubMode (always so in advanced mode) counts as DIRECT, as in
			// supportsPassThrough.
			if(StubbingType.DIRECT.equals(_transportConfiguration.getEnum(StubbingType.class, "StubMode", StubbingType.DIRECT))) {
				// recording is only started in direct stub mode
				recorderSupport.startRecording(monitorId, configuration, _transportConfiguration, listener, _camelContext);
			}

		} catch (final Exception ex) {
			// Any recorder failure is rethrown tied to the monitor id.
			throw new EventMonitorException(monitorId, GHMessages.KafkaTransport_couldNotStartMonitorKafka, ex);
		}
	}

	@Override
    public boolean removeMonitor(final String monitorId) throws EventMonitorException {
		try {
			// Returns whatever the recorder reports for this monitor id.
			return recorderSupport.stopRecording(monitorId, _camelContext);
		} catch (final Exception e) {
			throw new EventMonitorException(e.getMessage());
		}
	}

	public String getHost() {
		return _transportConfiguration.getString("Host", null);
	}

	public int getPort() {
		return getValidPort(_transportConfiguration.getString("Port"));
	}

	public String getProxyHost() {
		return _transportConfiguration.getString("ProxyHost", null);
	}

	public int getProxyPort() {
		return getValidPort(_transportConfiguration.getString("ProxyPort"));
	}

	public String getTopic() {
		return _transportConfiguration.getString("Topic", null);
	}

	public int getStubPort() {
		return getValidPort(_transportConfiguration.getString("StubPort"));
	}

	public String getStubMode() {
		return _transportConfiguration.getString("StubMode", null);
	}

	private int getValidPort(final String portAsString) {
		// An unset or empty port gives 0. Text that is not a number makes Integer.valueOf throw
		// NumberFormatException.
		return StringUtils.isEmptyOrNull(portAsString) ? 0 : Integer.valueOf(portAsString);
	}

	/**
	 * Starts the stub server if needed and returns its port. -1 means the start failed, and the
	 * reason is only logged.
	 */
	int getStubServerPort() {
		try {
			ensureServerStarted();
		} catch (final GHException e) {
			log.log(Level.WARNING, "Error starting stub server: " + e.getMessage());
			return -1;
		}
		return _server.getPort();
	}

	private void ensureServerStarted() throws GHException {
		synchronized (this) {
			try {
				if (_server == null) {
					final SslSettings settings = SslSettings.fromConfig(_transportConfiguration);
					// StubPort defaults to 0 and passes through getTransportPortOverride before it
					// is used.
					final int port = getTransportPortOverride(_transportConfiguration.getInt("StubPort", 0));

					// With SSL, a server context built from the authentication manager and the SSL
					// settings supplies the socket factory. Without SSL the server opens with
					// null.
					if (settings.isUseSsl()) {
						final SSLContext context = SslSettingsUtils.createServerContext(_authManager, settings);
						_server = new KafkaStubServer(port, null, getID(), settings);
						_server.open(context.getServerSocketFactory());
					} else {
						_server = new KafkaStubServer(port, null, getID());
						_server.open(null);
					}
				}
			} catch (final Exception e) {
				// Clearing the half-built server lets the next call try again.
				_server = null;
				throw new GHException("Unable to start stub server on configured port: " + e.getMessage());
			}
		}
	}

	@Override
	public void addRequestMessageListener(final CallingContext context, final TransportListener listener, final Config configuration, final MessageFormatter messageFormatter) throws GHException {

		// In proxy stub mode, listeners attach to the stub server by topic and the server is
		// started if needed. Otherwise the base class handles them.
		if (supportsPassThrough().equals(Transport.PassThroughConfiguration.PASS_THROUGH_ENABLED)) {
			final String topic = configuration.getString("Topic");
			if (StringUtils.isBlankOrNull(topic)) {
				throw new GHException(GHMessages.KafkaTransport_noTopicSpecified);
			}
			ensureServerStarted();
			_server.addListener(listener, topic);
		} else {
			super.addRequestMessageListener(context, listener, configuration, messageFormatter);
		}

	}

	@Override
	public void removeRequestMessageListener(final CallingContext context, final TransportListener listener) throws GHException {
		// The check is the same as in addRequestMessageListener, so removal goes to wherever the
		// listener was added.
		if (supportsPassThrough().equals(Transport.PassThroughConfiguration.PASS_THROUGH_ENABLED)) {
			_server.removeListener(listener);
		} else {
			super.removeMessageListener(context, listener);
		}

	}

	@Override
	public Transport.PassThroughConfiguration supportsPassThrough() throws GHException {
		// Only PROXY enables pass-through. An unset StubMode defaults to DIRECT, which leaves it
		// disabled.
		if (StubbingType.PROXY.equals(_transportConfiguration.getEnum(StubbingType.class, "StubMode",
				StubbingType.DIRECT))) {
			return Transport.PassThroughConfiguration.PASS_THROUGH_ENABLED;
		}

		return Transport.PassThroughConfiguration.PASS_THROUGH_DISABLED;

	}

	@Override
	public void passThrough(final CallingContext context, final A3Message origMsg,
			final MessageFormatter messageFormatter, final PassThroughProperties passThroughProperties) throws GHException {
		try {
			// DISCARD drops the message, DELAY publishes it with goDirect true, and any other
			// behaviour is rejected.
			switch (passThroughProperties.getBehaviour()) {
			case DISCARD:
				break;
			case DELAY:
				publish(context, origMsg,true);
				break;
			default:
				throw new GHException("Not supported");
			}
		} catch (final Exception e) {
			// Every failure, the unsupported behaviour included, is rethrown with only its
			// localized message in the text.
			throw new GHException(MessageFormat.format("Unable to pass message through! : {0}", e.getLocalizedMessage()));
		}
	}

}
