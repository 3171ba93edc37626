package com.talnoro.gotno.jdbc.fsm.handlers;

import com.talnoro.ghv.jdbc.common.DriverConstants;
import com.talnoro.ghv.jdbc.common.JDBCReport;
import com.zaldarex.jdbc.config.DriverConfigurationFactory;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.concurrent.Callable;

/**
 * One recorded statement event of a connection, with the learning it needs before it is sent.
 */
public class SQLSingleEvent implements Callable<Object> {

    private static final Logger log = LoggerFactory.getLogger(SQLSingleEvent.class.getName());

    private final String connectionURI;
    private final Proxy.JDBCRecordedEvent.Builder event;
    private final Callable<JDBCReport> learnAction;
    /**
     * Not final because it is set after the delegated constructor has run.
     */
    private String targetRecordURL;

    public SQLSingleEvent(String connectionURI, Proxy.JDBCRecordedEvent.Builder event) {
        // The cast picks this constructor over the String one, for which a bare null would be
        // ambiguous.
        this(connectionURI, event, (Callable<JDBCReport>) null);
    }

    /**
     * @param learnAction what learns the statement, or null when nothing is learned
     */
    public SQLSingleEvent(String connectionURI, Proxy.JDBCRecordedEvent.Builder event, Callable<JDBCReport> learnAction) {
        this.connectionURI = connectionURI;
        this.event = event;
        this.learnAction = learnAction;
    }

    /** An event for the recorder at targetRecordURL. */
    public SQLSingleEvent(String connectionURI, Proxy.JDBCRecordedEvent.Builder event, String targetRecordURL) {
        this(connectionURI, event, null, targetRecordURL);
    }

    /** An event for the recorder at targetRecordURL, learned first by learnAction when it is not null. */
    public SQLSingleEvent(String connectionURI, Proxy.JDBCRecordedEvent.Builder event, StatementLearnAction learnAction,
            String targetRecordURL) {
        // The StatementLearnAction is kept as the plain learn callable.
        this(connectionURI, event, learnAction);
        this.targetRecordURL = targetRecordURL;
    }

    public Callable<JDBCReport> getLearnAction() {
        return learnAction;
    }

    public Proxy.JDBCRecordedEvent.Builder getBuilder() {
        return event;
    }

    /** The recording URL of the recorder the event is for, or null for every recorder. */
    public String getTargetRecordURL() {
        return targetRecordURL;
    }

    public String getConnectionURI() {
        return connectionURI;
    }

    /**
     * Runs the learn action, if any, and gives the event to send. A failed learn action is reported
     * and the event is still sent.
     */
    @Override
    public Object call() throws Exception {
        if (learnAction != null) {
            try {
                learnAction.call();
            } catch (Exception e) {
                log.log(Level.WARNING, e, "Failed to learn statement %s", event.getSqlStatement());
                DriverConfigurationFactory.getAgent().log(connectionURI, DriverConstants.LOG_ERROR_TYPE,
                        "Failed to learn statement", e, event.getSqlStatement(), null);
            }
        }
        // The builder itself is returned. SQLNotification casts each result back to it.
        return event;
    }
}
