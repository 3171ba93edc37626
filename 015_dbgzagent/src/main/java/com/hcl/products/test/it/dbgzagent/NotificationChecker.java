package com.hcl.products.test.it.dbgzagent;

import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.hcl.products.test.it.dbgzagent.nls.GHMessages;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Helper implementation to map an expected notification with an actual, performing timing and correlation.
 */
public class NotificationChecker {

    private final static Logger log = LoggerFactory.getLogger(NotificationChecker.class);

    private final JDBCListener listener;
    /**
     * Index into the listener's event list of the next event to examine; it only grows, so every
     * event is inspected at most once across successive calls, and events skipped while waiting
     * for a match are never revisited.
     */
    private int notificationIndex = 0;
    private final DB2zDriverConfigurationAgent agent;

    public NotificationChecker(DB2zDriverConfigurationAgent agent, String connectionURI) {
        // The URI is made canonical before the listener is set up, so different spellings of the
        // same connection reach the same rule listener.
        connectionURI = VendorSupport.getCanonicalConnectionURL(connectionURI);

        listener = agent.setupRuleListener(connectionURI);
        this.agent = agent;
    }

    public JDBCListener getListener() {
        return listener;
    }

    /**
     * Awaits for a particular notification to fire within a given time period.
     *
     * @param statementId
     *              the statement ID to match
     *
     * @param targetRecordURL
     *              the record target to match
     *
     * @return the matching notification.
     */
    public Proxy.JDBCRecordedEvent awaitNotification(final String statementId, String targetRecordURL) throws TimeoutException {
        Proxy.JDBCRecordedEvent result;
        String actualStatementId;
        int sleepCount = 0;
        long start = System.currentTimeMillis();
        // Waits for the next unseen event whose statement ID and record target both match,
        // skipping and consuming any event that does not; the event list is fetched again after
        // each sleep so that later events are seen.
        List<Proxy.JDBCRecordedEvent> events = listener.getEvents();
        do{
            actualStatementId = null;
            // wait for the message - dont want to clog host... about 1 minute
            while (events.size() <= notificationIndex){
                // 1200 polls of 50 ms is about one minute; the counter is shared across all
                // skipped events, so the limit covers the whole call, not each event.
                if (sleepCount++ > 1200) {
                    throw new TimeoutException(GHMessages.NotificationChecker_0);
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // swallow this
                    log.log(Level.DEBUG, e, e.getMessage());
                }
                events = listener.getEvents();
            }

            actualStatementId = events.get(notificationIndex).getStatementId();
            result = events.get(notificationIndex);
            notificationIndex++;
            // Check to see if this is the statement we are waiting for...
        } while (actualStatementId == null || !actualStatementId.equals(statementId) || targetRecordURL == null || !targetRecordURL.equals(agent.getRecordedEventTarget(result)));
        long end = System.currentTimeMillis();
        log.log(Level.INFO, MessageFormat.format(GHMessages.NotificationChecker_1, (end-start)));
        // The matched event's recorded-event mapping is consumed here, so it is not returned again
        // by a later call.
        agent.consumeRecordedEventMapping(result);
        return result;
    }
}
