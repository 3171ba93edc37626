package com.zaldarex.vie.comms.proxy.util;

import com.zaldarex.vie.comms.logger.util.ServerLogger;
import com.zaldarex.vie.comms.observation.ObservationClient;
import com.zaldarex.vie.comms.observation.ObservationRecorder;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.zaldarex.vie.comms.util.ObjectCommunicator;
import com.zaldarex.vie.comms.util.ObjectCommunicatorImpl;
import com.zaldarex.vie.comms.util.ObjectPoller;
import com.zaldarex.vie.comms.util.PlainThreadFactory;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * An object responsible for polling for new or updated configuration.
 * 
 */
public class ServerPoller {

    /**
     * The {space} placeholder is filled by applyTeamSpaceId; the trailing slash matters because
     * the registration id is later resolved against this path, so without it the last segment
     * would be replaced instead of extended.
     */
    private static final String CONFIGURATION_PATH = "rest{space}/virtualization/config/";

    private static final String OBSERVATION_PATH = "rest{space}/virtualization/observation/";

    private static final String REGISTRATION_PATH = "rest{space}/virtualization/register";

    /**
     * Legacy paths carry no {space} placeholder, so a team space id is ignored when talking to a
     * legacy server.
     */
    private static final String LEGACY_CONFIGURATION_PATH = "rest/proxy/config/";

    private static final String LEGACY_OBSERVATION_PATH = "rest/proxy/observation/";

    private static final String LEGACY_REGISTRATION_PATH = "rest/proxy/register";

    private static final int DEFAULT_CONFIGURATION_POLL_INTERVAL = 5;

    private static final int DEFAULT_REGISTRATION_POLL_INTERVAL = 30;

    private static final Logger logger = LoggerFactory
            .getLogger(ServerPoller.class);

    private final ProxyConfigurationChangeHandler configurationChangeHandler;

    private final ObjectCommunicator<Proxy.Configuration> configurationCommunicator;

    /**
     * Written from the registration poller's callback thread and read by stop, addMetrics and
     * clearMetrics, hence volatile.
     */
    private volatile ObjectPoller<Proxy.Configuration> configurationPoller;

    /**
     * Guarded by this; created lazily by addMetrics and dropped by clearMetrics.
     */
    private Proxy.Configuration.Builder configurationBuilder;

    private final URI configurationURI;

    /**
     * Stays null until the first registration reply; once set it is never replaced, so later
     * replies do not restart the configuration poller.
     */
    private volatile String id;

    /**
     * Interface for {@link ServerRegistrationCallback} callbacks
     * 
     */
    public interface ServerRegistrationCallback {

        /**
         * A registration event occurred.
         * <p>
         * Callers should expect that the object provided may be used directly
         * by other entities, and should treat it as read only.
         * </p>
         * 
         * @param details
         *            the registration details provided
         */
        void registered(RegistrationDetails details);
    }

    private final ObjectCommunicator<Proxy.Registration> registrationCommunicator;

    private final ProxyRegistrationFactory registrationFactory;

    private volatile ObjectPoller<Proxy.Registration> registrationPoller;

    private final URL registrationURL;

    private final ServerLogger serverLogger;

    private final List<ServerRegistrationCallback> idCallbacks;

    private final ThreadFactory factory;

    private final ObservationClient observationClient;

    private final URI observationURI;

    /**
     * Create a new server poller.
     * 
     * @param registrationFactory
     *            the registration factory to use
     * @param configurationHandler
     *            the configuration handler change handler to use
     * @param securityToken
     *            the security token
     * @throws ProxyRegistrationException
     *             if a registration exception occurs
     */
    public ServerPoller(ProxyRegistrationFactory registrationFactory,
            ProxyConfigurationChangeHandler configurationHandler,
            ObjectCommunicatorImpl.SecurityToken securityToken) throws ProxyRegistrationException {
        this(new PlainThreadFactory(), registrationFactory,
                configurationHandler, securityToken);
    }

    /**
     * Create a new server poller.
     * 
     * @param factory
     *            the thread factory to use
     * @param registrationFactory
     *            the registration factory to use
     * @param configurationHandler
     *            the configuration handler change handler to use
     * @param securityToken
     *            the security token
     * @throws ProxyRegistrationException
     *             if a registration exception occurs
     */
    public ServerPoller(ThreadFactory factory,
            ProxyRegistrationFactory registrationFactory,
            ProxyConfigurationChangeHandler configurationHandler,
            ObjectCommunicatorImpl.SecurityToken securityToken) throws ProxyRegistrationException {

        // Server communication
        this.factory = factory;
        this.registrationFactory = registrationFactory;

        final URI serverBaseURI = registrationFactory.getServerBaseURI();

        final String teamSpaceId = registrationFactory.getTeamSpaceId();

        try {
            // Resolution failures are only possible here for the registration URL; configuration
            // and observation URLs are checked later, when the id is appended.
            this.registrationURL = getRegistrationURI(serverBaseURI,
                    teamSpaceId).toURL();
        } catch (MalformedURLException e) {
            throw new ProxyRegistrationException(
                    "Failed to resolve registration URL", e);
        }

        this.registrationCommunicator = new ObjectCommunicatorImpl<>(
                new ProxySerializationHelpers.RegistrationSerializer(),
                registrationFactory.getSslSocketFactory(),
                registrationFactory.getHostnameVerifier(),
                registrationFactory.getTokenHandler());

        this.configurationURI = getConfigurationURI(serverBaseURI, teamSpaceId);

        this.configurationCommunicator = new ObjectCommunicatorImpl<>(
                new ProxySerializationHelpers.ConfigurationSerializer(),
                registrationFactory.getSslSocketFactory(),
                registrationFactory.getHostnameVerifier(),
                registrationFactory.getTokenHandler());

        this.configurationChangeHandler = configurationHandler;

        this.observationClient = new ObservationClient(factory,
                registrationFactory, serverBaseURI,
                registrationFactory.getSslSocketFactory(),
                registrationFactory.getHostnameVerifier(),
                registrationFactory.getTokenHandler());

        this.observationURI = getObservationURI(serverBaseURI, teamSpaceId);

        this.serverLogger = registrationFactory.getServerLogger();

        // Registration callback
        this.idCallbacks = new ArrayList<>();

    }

    /**
     * Example: "rest{space}/virtualization/register" with "abc" gives
     * "rest/spaces/abc/virtualization/register"; with null or "" it gives
     * "rest/virtualization/register".
     */
    public static String applyTeamSpaceId(String path, String teamSpaceId) {
        return path.replace("{space}",
                (teamSpaceId == null || teamSpaceId.isEmpty()) ? "" : "/spaces/"
                        + teamSpaceId);
    }

    /**
     * Starts the polling services.
     */
    public void start() {
        try {
            // The system property chooses the blocking mode; the default of -1 means start returns
            // without waiting for rules.
            start(Long.getLong("zaldarex.serverpoller.waitForRules", -1));
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers of the non-throwing start can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Starts the polling services and, if the given time is not negative,
     * blocks the caller until the first rule update has been provided by the
     * server (indefinitely when it is zero).
     * 
     * @param msBlockingMax
     *            the maximum number of milliseconds to wait for
     * @throws InterruptedException
     *             if the thread is interrupted during wait
     */
    public void start(long msBlockingMax) throws InterruptedException {

        // A latch exists only when the caller wants to block; a negative time leaves it null and
        // the change handler unwrapped.
        CountDownLatch latch = (msBlockingMax >= 0) ? new CountDownLatch(1)
                : null;

        registrationPoller = new ObjectPoller<>(this.factory,
                registrationCommunicator, DEFAULT_REGISTRATION_POLL_INTERVAL,
                TimeUnit.SECONDS,
                new ObjectPoller.Callback<Proxy.Registration>() {

                    @Override
                    public void onReceived(Proxy.Registration registration) {
                        // Post the received registration on subsequent polls
                        registrationPoller.setPostMessage(registration);
                        // Set the logging level
                        serverLogger.setLevel(registration.getLogLevel());
                        // Notify registrations callbacks
                        if (id == null) {
                            // The id must be set before the callbacks run and before pollServer,
                            // because both read it and the configuration and observation URLs are
                            // built from it.
                            id = registration.getId();
                            notifyRegistrationCallbacks();
                            serverLogger.setSourceId(id);
                            // Start the configuration poller
                            pollServer(DEFAULT_CONFIGURATION_POLL_INTERVAL);
                        }
                    }

                    @SuppressWarnings("synthetic-access")
                    private void pollServer(int interval) {
                        try {
                            configurationPoller = new ObjectPoller<>(factory,
                                    configurationCommunicator, interval,
                                    TimeUnit.SECONDS,
                                    new ProxyConfigurationChangeCallback(
                                            getLatchedProxyConfigurationChangeHandler(latch),
                                            ServerPoller.this, serverLogger));

                            // Resolving the id against the configuration URI appends it, for
                            // example ".../config/" plus "p1" gives ".../config/p1".
                            configurationPoller.setURL(configurationURI
                                    .resolve(id).toURL());

                            // If the URL cannot be built the configuration poller is never
                            // started, so a blocking start would wait for its full timeout or,
                            // with zero, forever.
                            configurationPoller.start();
                        } catch (MalformedURLException e) {
                            logger.log(Level.ERROR, e,
                                    "Failed to resolve configuration URL");
                        }

                        try {
                            observationClient.setURL(observationURI
                                    .resolve(id).toURL());
                            observationClient.start();
                        } catch (MalformedURLException e) {
                            // The message names the configuration URL although this failure
                            // concerns the observation URL.
                            logger.log(Level.ERROR, e,
                                    "Failed to resolve configuration URL");
                        }

                    }

                });

        // The first poll posts a freshly created registration; the server's reply then replaces it
        // in onReceived.
        registrationPoller.setPostMessage(registrationFactory
                .createRegistration());
        registrationPoller.setURL(registrationURL);
        registrationPoller.start();
        this.serverLogger.debug("Started polling server with registration");

        if (latch != null) {
            // Zero means wait with no limit; a positive value waits that many milliseconds and
            // only logs a debug line on timeout, so start still returns normally.
            if (msBlockingMax == 0) {
                latch.await();
            } else {
                if (!latch.await(msBlockingMax, TimeUnit.MILLISECONDS)) {
                    serverLogger
                            .debug(MessageFormat
                                    .format("The server did not return rules within {0}ms",
                                            msBlockingMax));
                }
            }
        }
    }

    /**
     * Synchronized so the callback list cannot change while it is being walked; callbacks run on
     * the poller's thread under this lock.
     */
    private synchronized void notifyRegistrationCallbacks() {
        URI serverBaseURI = registrationFactory.getServerBaseURI();
        RegistrationDetails details = new RegistrationDetails(id,
                serverBaseURI.toString());
        for (ServerRegistrationCallback next : idCallbacks) {
            next.registered(details);
        }
    }

    /**
     * Every configuration change counts the latch down, but only the first has an effect, which is
     * what releases a blocked start.
     */
    private ProxyConfigurationChangeHandler getLatchedProxyConfigurationChangeHandler(
            final CountDownLatch latch) {
        if (latch == null) {
            return configurationChangeHandler;
        }
        return new ProxyConfigurationChangeHandler() {
            @Override
            public void changed(Proxy.Configuration configuration) {
                configurationChangeHandler.changed(configuration);
                latch.countDown();
            }
        };
    }

    /**
     * Stops the polling services.
     */
    public void stop() {
        if (registrationPoller != null) {
            registrationPoller.stop();
            debug("Stopped polling server with registration");
        }
        if (configurationPoller != null) {
            configurationPoller.stop();
            debug("Stopped polling server for configuration");
        }
        // The observation client is stopped unconditionally, even when start was never called.
        observationClient.stop();
        debug("Stopped observation handling");
        if (this.serverLogger != null) {
            this.serverLogger.stop();
        }
    }

    private void debug(String message) {
        if (this.serverLogger != null) {
            this.serverLogger.debug(message);
        }
    }

    /**
     * Adds a registration callback.
     * 
     * @param callback
     *            the callback
     * @return <code>true</code> if the callback was added
     */
    public synchronized boolean addRegistrationCallback(
            ServerRegistrationCallback callback) {
        if (callback != null) {
            return this.idCallbacks.add(callback);
        }
        return false;
    }

    /**
     * Removes a registration callback.
     * 
     * @param callback
     *            the callback
     * @return <code>true</code> if the callback was removed
     */
    public synchronized boolean removeRegistrationCallback(
            ServerRegistrationCallback callback) {
        if (callback != null) {
            return this.idCallbacks.remove(callback);
        }
        return false;
    }

    /**
     * Merge metrics data into the outgoing configuration information
     * 
     * @param activityId
     * @param invocationCount
     */
    public synchronized void addMetrics(String activityId, int invocationCount) {
        addMetrics(activityId, invocationCount, 0);
    }

    /**
     * Merge metrics data into the outgoing configuration information
     * 
     * @param activityId
     * @param invocationCount
     * @param passthroughCount
     */
    public synchronized void addMetrics(String activityId,
            int invocationCount, int passthroughCount) {

        // Make data access to the shared builders is synchronized

        synchronized (this) {
            // Metrics accumulate in one builder across calls until clearMetrics discards it.
            if (configurationBuilder == null) {
                configurationBuilder = Proxy.Configuration.newBuilder();
            }

            // Attempt to find and existing metrics entry from the outgoing
            // message
            List<Proxy.Metrics.Builder> metricsList = configurationBuilder
                    .getMetricsBuilderList();
            Proxy.Metrics.Builder metricsBuilder = null;
            for (Proxy.Metrics.Builder candidate : metricsList) {
                // If several entries share the activity id, the last one wins; new entries are
                // only added when none match.
                if (activityId.equals(candidate.getActivityId())) {
                    metricsBuilder = candidate;
                }
            }
            if (metricsBuilder == null) {
                // create a new metrics entry
                metricsBuilder = configurationBuilder.addMetricsBuilder();
                metricsBuilder.setActivityId(activityId);
            }

            // Add count information if any

            if (invocationCount > 0) {
                metricsBuilder
                        .setInvocationCount(metricsBuilder.getInvocationCount()
                                + invocationCount);
            }
            if (passthroughCount > 0) {
                metricsBuilder
                        .setPassthroughCount(metricsBuilder
                                .getPassthroughCount() + passthroughCount);
            }

            // Send the merged metrics to the message poller, once there is one
            if (configurationPoller != null) {
                configurationPoller.setPostMessage(configurationBuilder.build());
            }
        }

    }

    /**
     * Clear metrics in the outgoing message
     */
    public void clearMetrics() {

        // Keep access to the builders thread safe
        synchronized (this) {
            configurationBuilder = null;
            if (configurationPoller != null) {
                configurationPoller.setPostMessage(null);
            }
        }
    }

    void setObservationLevel(int level) {
        observationClient.setObservationLevel(level);
    }

    /**
     * The returned recorder is the shared observation client itself.
     */
    public ObservationRecorder getObservationRecorder() {
        return observationClient;
    }

    private URI getRegistrationURI(URI serverBaseURI, String teamSpaceId) {
        return serverBaseURI
                .resolve(registrationFactory.isConnectionToLegacyServer() ? LEGACY_REGISTRATION_PATH
                        : applyTeamSpaceId(REGISTRATION_PATH, teamSpaceId));
    }

    private URI getConfigurationURI(URI serverBaseURI, String teamSpaceId) {
        return serverBaseURI
                .resolve(registrationFactory.isConnectionToLegacyServer() ? LEGACY_CONFIGURATION_PATH
                        : applyTeamSpaceId(CONFIGURATION_PATH, teamSpaceId));
    }

    private URI getObservationURI(URI serverBaseURI, String teamSpaceId) {
        return serverBaseURI
                .resolve(registrationFactory.isConnectionToLegacyServer() ? LEGACY_OBSERVATION_PATH
                        : applyTeamSpaceId(OBSERVATION_PATH, teamSpaceId));
    }
}
