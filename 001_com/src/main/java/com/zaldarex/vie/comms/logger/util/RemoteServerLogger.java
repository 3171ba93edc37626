/*
 * Sends log events to a remote log service over HTTP or HTTPS. The caller's thread builds a
 * protobuf LogEvent in logImplementation and queues a LogTask on a single-thread executor. That
 * task posts the event and retries once with a forced new token if the token handler reports the
 * token was rejected. If a post fails with an IOException, the time of that failure is kept in
 * firstFailure. Later events carry it as the failureTime property until a post succeeds. stop()
 * shuts the executor down, after which no further events can be queued.
 */
package com.zaldarex.vie.comms.logger.util;

import com.zaldarex.vie.comms.logger.Logger.LogEvent;
import com.zaldarex.vie.comms.logger.Logger.Property;
import com.zaldarex.vie.comms.proxy.util.ServerPoller;
import com.zaldarex.vie.comms.util.TokenHandler;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class RemoteServerLogger extends AbstractServerLogger {

    /**
     * Context key for events sent while posts are failing. Its value is the epoch-millisecond time
     * of the first failure in the current run of failures, written as a decimal string.
     */
    public static final String FAILURE_TIME_PROPERTY = "failureTime";

    private static final Logger logger = LoggerFactory.getLogger(RemoteServerLogger.class);

    private static final String LOG_PATH = "rest{space}/virtualization/container/log";
    private static final String LEGACY_LOG_PATH = "rest/container/log/";

    private final ExecutorService executor;

    private final LogEvent.SourceType sourceType;

    private final String sourceHost;

    private TokenHandler tokenHandler;

    /**
     * -1 means no failure since the last successful post; any other value is the
     * System.currentTimeMillis() of the first failed post. It is read and written only inside
     * LogTask, which runs on the single executor thread.
     */
    private long firstFailure = -1;

    private final URL serverURL;
    private final SSLSocketFactory sslSocketFactory;
    private final HostnameVerifier hostnameVerifier;

    public RemoteServerLogger(ThreadFactory factory, LogEvent.Level logLevel, LogEvent.SourceType sourceType, String sourceHost, URI serverBaseURI, SSLSocketFactory sslSocketFactory,
            HostnameVerifier hostnameVerifier,
            TokenHandler tokenHandler, boolean legacyServer, String teamSpaceId) throws MalformedURLException, URISyntaxException {
        super(logLevel);

        this.sourceType = sourceType;
        this.sourceHost = sourceHost;

        this.sslSocketFactory = sslSocketFactory;
        this.hostnameVerifier = hostnameVerifier;
        this.tokenHandler = tokenHandler;

        // Legacy servers get the fixed path; otherwise the team-space path is used. The URL is
        // built once here and reused for every post.
        serverURL = serverBaseURI.resolve(legacyServer ? LEGACY_LOG_PATH : ServerPoller.applyTeamSpaceId(LOG_PATH, teamSpaceId)).toURL();

        ThreadFactory threadFactory = new LoggerThreadFactory(factory);

        // One worker thread means events are posted one at a time in the order they were queued.
        // That is why firstFailure needs no synchronisation.
        executor = Executors.newSingleThreadExecutor(threadFactory);
    }

    @Override
    public void stop() {
        // shutdownNow interrupts a post in progress and discards queued events that have not
        // started, so unsent events are lost.
        executor.shutdownNow();
    }

    private boolean previouslyFailed() {
        return firstFailure != -1;
    }

    /**
     * One queued event. The builder is finished on the worker thread so that the failure time
     * known at send time can still be added.
     */
    private class LogTask implements Runnable {

        private final LogEvent.Builder builder;

        public LogTask(LogEvent.Builder builder) {
            this.builder = builder;
        }

        /**
         * Posts the log event to the log service.
         */
        @Override
        public void run() {
            // any previous failure?
            if (previouslyFailed()) {
                // yes, add failure time
                builder.addContext(Property.newBuilder().setKey(FAILURE_TIME_PROPERTY).setValue(String.valueOf(firstFailure)));
            }

            // Sent first without forcing a token refresh; post itself decides whether a second
            // attempt is needed.
            post(builder.build(), false);
        }

        /**
         * forceNewToken is false on the first attempt and true on the retry. The retry never
         * retries again, so the recursion is at most two deep.
         */
        private void post(LogEvent update, boolean forceNewToken) {
            HttpURLConnection connection = null;
            boolean succeeded = true;

            try {
                connection = (HttpURLConnection) serverURL.openConnection();
                connection.setRequestMethod("POST");
                connection.setUseCaches(false);
                connection.setDoInput(true); // we must read the response
                connection.setDoOutput(true); // we write to the output

                // The body is the binary protobuf encoding written by update.writeTo, not text.
                connection.setRequestProperty("Content-Type", "application/x-protobuf");

                // configure TLS for secure connections
                if (connection instanceof HttpsURLConnection) {
                    HttpsURLConnection httpsConn = (HttpsURLConnection) connection;
                    httpsConn.setSSLSocketFactory(sslSocketFactory);
                    httpsConn.setHostnameVerifier(hostnameVerifier);
                }
                // The token handler adds authorisation to the request; with forceNewToken true it
                // is asked to obtain a fresh token.
                tokenHandler.configureConnection(connection, forceNewToken);

                OutputStream os = connection.getOutputStream();
                try {
                    update.writeTo(os);
                    os.flush();
                } finally {
                    os.close();
                }

                boolean resendWithNewToken = false;

                // getResponseCode is what actually sends the request and waits for the status
                // line.
                int statusCode = connection.getResponseCode();

                // Token rejection is only checked on the first attempt, which limits the resend to
                // one.
                if (!forceNewToken) {

                    if (tokenHandler.accessTokenRejected(statusCode)) {
                        resendWithNewToken = true;
                    }
                }

                BufferedReader reader = null;
                try {
                    // HttpURLConnection throws IOException from getInputStream for 4xx/5xx
                    // statuses. That exception is caught just below, so a rejected-token response
                    // still reaches the resend step.
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                        response.append('\n');
                    }

                    logger.log(Level.TRACE, "Log service response: " + response.toString());
                } catch (IOException e) {
                    logger.log(Level.WARNING, "Failed to get response from log service");
                } finally {
                    if (reader != null) {
                        // An IOException from close is not caught here; it goes to the outer catch
                        // and counts as a failed post.
                        reader.close();
                    }
                }

                if (resendWithNewToken) {
                    // Resends the same built event with a fresh token.
                    post(update, true);
                }
            } catch (IOException e) {
                succeeded = false;

                // Only the first failure is timestamped, so consecutive failures keep reporting
                // when the outage began.
                if (!previouslyFailed()) {
                    // keep track of the first failure
                    firstFailure = System.currentTimeMillis();
                }

                logger.log(Level.WARNING, "Failed to post log event to: " + serverURL);
            } finally {
                // reset failure detection
                if (succeeded) {
                    // Any post that finishes without an IOException clears the failure state. The
                    // next event then carries no failureTime.
                    firstFailure = -1;
                }

                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

    }

    /**
     * Wraps the caller's ThreadFactory so that every worker thread is a daemon, is named, and logs
     * uncaught exceptions instead of failing silently.
     */
    private static class LoggerThreadFactory implements ThreadFactory {

        /**
         * Static, so numbering is shared by all loggers: logger-thread-1, logger-thread-2, and so
         * on.
         */
        private static final AtomicLong threadId = new AtomicLong(0);

        private final Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread t, Throwable e) {
                logger.log(Level.ERROR, e, "Un-caught exception from scheduled task thread: " + t.getName());
            }
        };

        private final ThreadFactory factory;

        public LoggerThreadFactory(ThreadFactory factory) {
            this.factory = factory;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = factory.newThread(r);
            // Daemon threads do not keep the JVM alive, so a shutdown can drop events still
            // waiting in the queue.
            thread.setDaemon(true);

            try {
                // A SecurityManager may refuse the handler or the name change. In that case the
                // thread is still returned and runs unnamed or without the handler.
                thread.setUncaughtExceptionHandler(handler);

                thread.setName("logger-thread-" + threadId.incrementAndGet());
            } catch (SecurityException ignore) {

            }

            return thread;
        }

    }

    @Override
    protected void logImplementation(LogEvent.Level level, String message, Map<String, String> contextProperties) {

        long created = System.currentTimeMillis();

        LogEvent.Builder builder = LogEvent.newBuilder();
        builder.setCreated(created);
        builder.setLevel(level);
        builder.setSourceType(sourceType);
        builder.setSourceHost(sourceHost);
        // The source id is optional and is set only when the superclass supplies one.
        if (getSourceId() != null) {
            builder.setSourceId(getSourceId());
        }

        if (contextProperties != null) {

            // Each caller-supplied property becomes one context entry, in the map's iteration
            // order.
            for (Entry<String, String> property : contextProperties.entrySet()) {
                builder.addContext(Property.newBuilder().setKey(property.getKey()).setValue(property.getValue()));
            }
        }

        // Protobuf builders reject null strings, so a null message is sent as an empty one.
        if (message == null) {
            builder.setMessage("");
        } else {
            builder.setMessage(message);
        }

        // After stop(), the executor rejects new tasks, and execute throws
        // RejectedExecutionException to the caller.
        executor.execute(new LogTask(builder));
    }

}
