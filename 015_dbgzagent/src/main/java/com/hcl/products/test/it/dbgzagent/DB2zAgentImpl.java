package com.hcl.products.test.it.dbgzagent;

import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.gotno.jdbc.fsm.Scheduler;
import com.zaldarex.jdbc.config.DriverConfigurationFactory;
import com.zaldarex.vie.comms.logger.util.ServerLogger;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.zaldarex.vie.comms.proxy.util.ProxyRegistrationException;
import com.zaldarex.vie.comms.proxy.util.RegistrationDetails;
import com.zaldarex.vie.comms.proxy.util.ServerPoller;
import com.hcl.products.test.it.dbgzagent.dap.DapVariable;
import com.hcl.products.test.it.dbgzagent.nls.GHMessages;
import com.hcl.products.test.it.dbgzagent.sql.Allocate;
import com.hcl.products.test.it.dbgzagent.sql.Associate;
import com.hcl.products.test.it.dbgzagent.sql.COBOLSQLStatementHandler;
import com.hcl.products.test.it.dbgzagent.sql.COBOLSQLStatementHandlerImpl;
import com.hcl.products.test.it.dbgzagent.sql.CallStoredProcedure;
import com.hcl.products.test.it.dbgzagent.sql.CloseCursor;
import com.hcl.products.test.it.dbgzagent.sql.Commit;
import com.hcl.products.test.it.dbgzagent.sql.DDL;
import com.hcl.products.test.it.dbgzagent.sql.Delete;
import com.hcl.products.test.it.dbgzagent.sql.Execute;
import com.hcl.products.test.it.dbgzagent.sql.ExecuteImmediate;
import com.hcl.products.test.it.dbgzagent.sql.Fetch;
import com.hcl.products.test.it.dbgzagent.sql.Insert;
import com.hcl.products.test.it.dbgzagent.sql.Merge;
import com.hcl.products.test.it.dbgzagent.sql.OpenCursor;
import com.hcl.products.test.it.dbgzagent.sql.OtherCommonSQLStatement;
import com.hcl.products.test.it.dbgzagent.sql.Prepare;
import com.hcl.products.test.it.dbgzagent.sql.ReleaseSavepoint;
import com.hcl.products.test.it.dbgzagent.sql.Rollback;
import com.hcl.products.test.it.dbgzagent.sql.RollbackSavepoint;
import com.hcl.products.test.it.dbgzagent.sql.Savepoint;
import com.hcl.products.test.it.dbgzagent.sql.Select;
import com.hcl.products.test.it.dbgzagent.sql.Sequence;
import com.hcl.products.test.it.dbgzagent.sql.Set;
import com.hcl.products.test.it.dbgzagent.sql.Update;
import com.hcl.products.test.it.dbgzagent.sql.ValuesInto;
import com.hcl.products.test.it.dbgzagent.utils.DB2zAgentUtils;
import com.hcl.products.test.it.dbgzagent.utils.SQLCode;
import com.hcl.products.test.it.dbgzagent.visitors.StatementVisitor;
import com.ibm.debug.pdt.daas.DAASApplication;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.systemz.common.editor.execsql.ast.SQLStatement;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;

/**
 * Also acts as the poller's registration callback: startServerPoller() adds this object to the
 * poller so registered() receives the registration details, and cleanup() removes it again.
 */
public class DB2zAgentImpl implements DB2zAgent, ServerPoller.ServerRegistrationCallback {

    private final static Logger log = LoggerFactory.getLogger(DB2zAgentImpl.class.getName());

    private static final String PDTDAAS_CMD = "pdt-daas "; //$NON-NLS-1$

    /**
     * Start parameters for DAASApplication.start(); start() always adds this mode flag first and
     * the no-enforce-user flag second.
     */
    private static final String PDTDAAS_START_PARM_IMODE = "-Imode=RIT"; //$NON-NLS-1$

    /**
     * Exactly one of this flag and the -trace=false flag is added, depending on whether the
     * configuration turns tracing on.
     */
    private static final String PDTDAAS_START_PARM_TRACE = "-trace=true"; //$NON-NLS-1$

    private static final String PDTDAAS_START_PARM_NOTRACE = "-trace=false"; //$NON-NLS-1$

    /**
     * The port is appended as a number, so port 9000 gives "-port=9000"; start() adds it only when
     * the configured port is not 8001.
     */
    private static final String PDTDAAS_START_PARM_PORT = "-port="; //$NON-NLS-1$

    private static final String PDTDAAS_START_PARM_SECUREPORT = "-secureport="; //$NON-NLS-1$

    /**
     * The session and request timeouts are always appended with whatever value the factory returns
     * for the configuration document.
     */
    private static final String PDTDAAS_START_PARM_SESSIONTIMEOUT = "-sessionTimeout="; //$NON-NLS-1$

    private static final String PDTDAAS_START_PARM_REQUESTTIMEOUT = "-requestTimeout="; //$NON-NLS-1$

    /**
     * Added only when the factory returns a non-null log directory.
     */
    private static final String PDTDAAS_START_PARM_LOGDIR = "-logDir="; //$NON-NLS-1$

    private static final String PDTDAAS_START_PARM_KEYSTORE = "-keystore="; //$NON-NLS-1$

    private static final String PDTDAAS_START_PARM_KEYSTOREPASSWORD = "-keystorepassword="; //$NON-NLS-1$

    private static final String PDTDAAS_START_PARM_LOCALONLY = "-localonly"; //$NON-NLS-1$

    private static final String PDTDAAS_START_PARM_PRINTPARMS = "-printparms"; //$NON-NLS-1$

    /**
     * Added unconditionally in start(), right after the mode flag.
     */
    private static final String PDTDAAS_START_PARM_NO_ENFORCE_USER = "-IenforceUser=false"; //$NON-NLS-1$

    private static final String PDTDAAS_STOP_PARMS = "-shutdown="; //$NON-NLS-1$

    /**
     * Host name used in the no-listener warning when the session host variable is missing or
     * blank.
     */
    private static final String UNKNOWN_HOST = "unknown"; //$NON-NLS-1$

    /**
     * Static cache shared by every instance, keyed by the already reformed SQL text. Only
     * successful parses are stored and the shown code never removes entries. Because equal text
     * returns the same SQLStatement object, the per-connection handler cache can find earlier
     * handlers.
     */
    private static Map<String, SQLStatement> parsedSQLStatements = new HashMap<String, SQLStatement>();

    /**
     * The factory providing the registration configuration
     */
    private final DB2zAgentRegistrationFactoryImpl registrationFactory;

    /**
     * Source of the controllers and recorders for each key, ritId, program and user. It is null
     * until start() or the test constructor builds it, so statement methods need one of those to
     * have run first.
     */
    private DB2zAgentRules rules;

    /**
     * Driver configuration agent fetched in start(); it stays null in test mode, so connect() then
     * creates no NotificationChecker.
     */
    private DB2zDriverConfigurationAgent agent;

    /**
     * Only created by the test constructor; execute() appends every data array to it when no
     * server poller exists.
     */
    private List<DapVariable[]> executionDataTrace;

    /**
     * Server poller is responsible for fetching the configuration
     * from the web service
     */
    private ServerPoller serverPoller;

    /**
     * Scheduler is responsible for dispatching received interactions
     * to controllers etc, and executing callback when responses have been
     * received
     */
    private Scheduler scheduler;

    /**
     * Remote logger for sending debug statements back to RTCP
     */
    private ServerLogger remoteLogger;

    /**
     * Only logged by start() and exposed through the getter and setter; the shown code does not
     * otherwise branch on it.
     */
    private boolean skipProcessing = false;

    /**
     * Set only to true, from the configuration in start(); it also selects which trace flag goes
     * into the launch parameters.
     */
    private boolean isPdtdaasTrace = false;

    /**
     * Set only to true, from the configuration in start(); otherwise it stays false.
     */
    private boolean isPdtdaasLaunchTrace = false;

    /**
     * Default of 100 is replaced by the configured value in start().
     */
    private int statusMessageInterval = 100;

    /**
     * Created at the end of start() and closed first in cleanup().
     */
    private PdtdaasClient pdtdaasClient = null;

    /**
     * Filled by connect() with a key built from host name and database name; every other method
     * looks up the key here, so a connection id never passed to connect() yields a null key.
     */
    private Map<String /* connectionId */, DatabaseKey> connectionMap = new HashMap<String, DatabaseKey>();

    // connectionId : databasekey : cursor name : cursor declaration
    private Map<String /* connectionId */, Map<DatabaseKey, Map<String /* cursorName */, CursorDeclaration>>> cursorMap = new HashMap<String, Map<DatabaseKey, Map<String, CursorDeclaration>>>();

    // connectionId : databasekey : stmt name: prepared statement
    private Map<String /* connectionId */, Map<DatabaseKey, Map<String /* stmt */, PreparedStatement>>> preparedStmtMap = new HashMap<String, Map<DatabaseKey, Map<String, PreparedStatement>>>();

    // connectionId : databasekey : svpt name: savepoint
    private Map<String /* connectionId */, Map<DatabaseKey, Map<String /* svpt */, SavepointRecord>>> savepointMap = new HashMap<String, Map<DatabaseKey, Map<String, SavepointRecord>>>();

    // connectionId : execution result
    private Map<String /* connectionId */, Boolean> executionResultMap = new HashMap<String, Boolean>();

    // connectionId : databasekey : cursorDeclaration1, cursorDeclaration2 : WITH RETURN
    private Map<String /* connectionId */, Map<DatabaseKey, Map<CursorDeclaration, String /* cursorDeclaration */>>> cursorLocatorMap = new HashMap<String, Map<DatabaseKey, Map<CursorDeclaration, String>>>();

    // connectionId : NotificationChecker
    private Map<String /* connectionId */, NotificationChecker> notificationCheckerMap = new HashMap<String, NotificationChecker>();

    // connectionId : databaseKey : statement : index of SET statement
    private Map<String /* connectionId */, Map<DatabaseKey, Map<String, Integer>>> setStatementHostVariableIndexMap = new HashMap<String, Map<DatabaseKey, Map<String, Integer>>>();

    /**
     * Keyed by the upper-cased concatenation of a recorder's URL, user and password. Each real
     * connection is opened once per key and reused, and disconnect() closes and clears all of
     * them.
     */
    private Map<String /* rhcdUrl, rhcdUser, rhcdPassword */, ConnectionParamsFromRITPhysicalView /* realDBConnection, Userid */> realDBConnectionParamMap = new HashMap<String, ConnectionParamsFromRITPhysicalView>();

    /**
     * Upper-cased schema id to backend job user name; only non-null lookups are stored, so a
     * failed lookup is retried on the next call.
     */
    private Map<String, String> schemaIdJobUserMap = new HashMap<String, String>();

    /**
     * Per connection and key, each stored-procedure handler seen by a CALL mapped to its locator
     * strings; ASSOCIATE and ALLOCATE read it and disconnect() closes the handlers.
     */
    private Map<String /* connectionId */, Map<DatabaseKey, Map<CallStoredProcedure, List<String /* locators */>>>> storeProcedureLocatorMap = new HashMap<String, Map<DatabaseKey, Map<CallStoredProcedure, List<String>>>>();

    /**
     * Per connection, parsed statement to the handler built for it; because parsed statements come
     * from the static cache, repeating the same SQL on a connection reuses the same handler and
     * its state.
     */
    private Map<String /* connectionId */, Map<SQLStatement, COBOLSQLStatementHandler>> statementHandlers = new HashMap<String, Map<SQLStatement, COBOLSQLStatementHandler>>();

    /**
     * Wrapped with Collections.synchronizedList, so single add and remove calls are serialized;
     * callers iterating the returned list still have to lock on it.
     */
    private List<PdtdaasParkedSessionHandler> parkedSessionHandlers = Collections
        .synchronizedList(new ArrayList<PdtdaasParkedSessionHandler>());

    /**
     * Holds the most recent Select handler seen by execute(), across all connections; null until
     * execute() has processed a SELECT.
     */
    private Select select = null;

    // connectionId : most recent Select handler seen by execute() on that connection
    private Map<String /* connectionId */, Select> selectHandlersByConnection = new HashMap<String, Select>();

    /**
     * Stays -1 until start() reads it; it feeds both the -port parameter and the PdtdaasClient.
     */
    private int pdtdaasPort = -1;

    private int pdtdaasSecurePort = -1;

    /**
     * Runs DAASApplication.start(); cleanup() interrupts it after stopping the application.
     */
    private Thread pdtdaasThread;

    /**
     * Read from the configuration in start() and exposed through the getter.
     */
    private String pdtdaasAddress;

    @Override
    public DB2zAgentRules getRules() {
        return rules;
    }

    @Override
    public int getPdtdaasPort() {
        return pdtdaasPort;
    }

    @Override
    public String getPdtdaasAddress() {
        return pdtdaasAddress;
    }

    @Override
    public boolean getIsPdtdaasTrace() {
        return isPdtdaasTrace;
    }

    @Override
    public int getStatusMessageInterval() {
        return statusMessageInterval;
    }

    @Override
    public boolean getIsPdtdaasLaunchTrace() {
        return isPdtdaasLaunchTrace;
    }

    /**
     * Null unless the test constructor created it.
     */
    public List<DapVariable[]> getExecutionDataTrace() {
        return executionDataTrace;
    }

    @Override
    public List<PdtdaasParkedSessionHandler> getParkedSessionHandlers() {
        return parkedSessionHandlers;
    }

    @Override
    public void addParkedSessionHandler(PdtdaasParkedSessionHandler sessionHandler) {
        this.parkedSessionHandlers.add(sessionHandler);
    }

    @Override
    public void removeParkedSessionHandler(PdtdaasParkedSessionHandler sessionHandler) {
        this.parkedSessionHandlers.remove(sessionHandler);
    }

    @Override
    public boolean getSkipProcessing() {
        return skipProcessing;
    }

    public void setSkipProcessing(boolean skipProcessing) {
        this.skipProcessing = skipProcessing;
    }

    /**
     * Returns the cursors recorded for the key this connection was connected with. The result is
     * null when the id is null, the connection was never connected, no cursor map exists for it,
     * or no inner map exists for that key.
     */
    @Override
    public Map<String, CursorDeclaration> getCursorsForConnection(String connectionId) {
        if (connectionId != null && connectionMap.get(connectionId) != null && cursorMap.get(connectionId) != null) {
            return cursorMap.get(connectionId).get(connectionMap.get(connectionId));
        }
        return null;
    }

    /**
     * Live constructor: it only creates the registration factory, and start() must run before the
     * statement methods because rules and the scheduler are still null.
     */
    public DB2zAgentImpl(String registrationConfigurationLocation) {
        log.log(Level.INFO, MessageFormat.format(GHMessages.DB2zAgentImpl_0, registrationConfigurationLocation));
        registrationFactory = new DB2zAgentRegistrationFactoryImpl(registrationConfigurationLocation);
    }

    /**
     * Test constructor: registrationFactory is null here, and the instance is ready once
     * startInTestMode() returns, using the supplied scheduler and configuration.
     */
    public DB2zAgentImpl(Scheduler testScheduler,
            Proxy.Configuration configuration,
            String defaultSchemaId4JUnit) {
        log.log(Level.INFO, GHMessages.DB2zAgentImpl_1);
        registrationFactory = null;
        startInTestMode(testScheduler, configuration, defaultSchemaId4JUnit);
    }

    @Override
    public void start() throws ProxyRegistrationException, IOException, InterruptedException {
        log.log(Level.INFO, GHMessages.DB2zAgentImpl_2);
        if (skipProcessing) {
            log.log(Level.INFO, GHMessages.DB2zAgentImpl_3);
        }
        // The factory must be initialised before any of the getters below read the server logger,
        // configuration document or timeouts from it.
        registrationFactory.init();

        remoteLogger = registrationFactory.getServerLogger();
        remoteLogger.debug(GHMessages.DB2zAgentImpl_4);
        // The property must be set before DriverConfigurationFactory.getAgent(), so the factory
        // creates a DB2zDriverConfigurationAgent; the cast on the next line depends on that.
        System.setProperty("com.zaldarex.jdbc.agent", DB2zDriverConfigurationAgent.class.getName());

        // Casting through Object lets the compiler accept a cast from the factory's declared
        // return type.
        agent = (DB2zDriverConfigurationAgent) (Object) DriverConfigurationFactory.getAgent();
        Document configDoc = registrationFactory.getConfigurationDocument();

        // The scheduler's event queue depth comes from the configuration document.
        scheduler = new DB2zScheduler(agent, registrationFactory.getEventQueueDepth(configDoc));

        agent.preventRegistration();
        // Gives the shared connection handler the remote logger; this must happen before rules
        // create any debug profiles that use it.
        DB2ConnectionHandler.setServerLogger(remoteLogger);

        // Rules get both the driver agent and this agent, so they can drive handlers on the
        // agent's behalf.
        rules = new DB2zAgentRules(agent, this);

        // The debug profiles the rules make name this address and port, so they are read first.
        pdtdaasAddress = registrationFactory.getPdtdaasAddress(configDoc);

        pdtdaasPort = registrationFactory.getPdtdaasPort(configDoc);

        // The poller uses the factory, the rules and the security token; startServerPoller() hooks
        // up the callback and starts polling.
        ServerPoller newServerPoller = new ServerPoller(registrationFactory, rules,
            registrationFactory.getSecurityToken());
        startServerPoller(newServerPoller);

        // not used yet
        pdtdaasSecurePort = registrationFactory.getPdtdaasSecurePort(configDoc);

        // Parameter order: mode, no-enforce-user, optional port, session timeout, request timeout,
        // optional log directory, then one trace flag.
        ArrayList<String> pdtdaasParms = new ArrayList<String>();
        pdtdaasParms.add(PDTDAAS_START_PARM_IMODE);

        pdtdaasParms.add(PDTDAAS_START_PARM_NO_ENFORCE_USER);

        // The -port parameter is added only for ports other than 8001.
        if (pdtdaasPort != 8001) {
            pdtdaasParms.add(PDTDAAS_START_PARM_PORT + pdtdaasPort);
        }

        pdtdaasParms
            .add(PDTDAAS_START_PARM_SESSIONTIMEOUT + registrationFactory.getPdtdaasServerSessionTimeout(configDoc));

        pdtdaasParms.add(
            PDTDAAS_START_PARM_REQUESTTIMEOUT + registrationFactory.getPdtdaasServerRequestTimeout(configDoc));

        String logDir = registrationFactory.getPdtdaasLogdir(configDoc);
        if (logDir != null) {
            pdtdaasParms.add(PDTDAAS_START_PARM_LOGDIR + logDir);
        }

        // Only switches the flag on; when the configuration says no, the field keeps its earlier
        // value.
        if (registrationFactory.isPdtdaasLaunchTrace(configDoc)) {
            isPdtdaasLaunchTrace = true;
        }

        String logMsg;
        // Trace choice sets both the field returned by getIsPdtdaasTrace() and the parameter
        // passed to the application, and picks the matching log message with the port.
        if (registrationFactory.isPdtdaasTrace(configDoc)) {
            isPdtdaasTrace = true;
            pdtdaasParms.add(PDTDAAS_START_PARM_TRACE);
            logMsg = MessageFormat.format(GHMessages.DB2zAgentImpl_5, pdtdaasPort);
        } else {
            pdtdaasParms.add(PDTDAAS_START_PARM_NOTRACE);
            logMsg = MessageFormat.format(GHMessages.DB2zAgentImpl_6, pdtdaasPort);
        }

        log.log(Level.INFO, logMsg);

        // Replaces the default of 100 with the configured interval.
        statusMessageInterval = registrationFactory.getStatusMessageIntreval(configDoc);

        // The application runs on its own thread so start() can go on to create the client.
        // Exceptions are only printed, so start() never sees a launch failure; failing client
        // connect attempts are the visible sign.
        Runnable pdtdaas = new Runnable() {
            @Override
            public void run() {
                try {

                    // Copies the parameter list into a presized array, the form
                    // DAASApplication.start() takes.
                    String[] pdtdaasParmsArray = new String[pdtdaasParms.size()];
                    pdtdaasParmsArray = pdtdaasParms.toArray(pdtdaasParmsArray);

                    DAASApplication.getInstance().start(pdtdaasParmsArray);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        pdtdaasThread = new Thread(pdtdaas);
        pdtdaasThread.start();

        // The application was only just started on another thread, so the connect timeout, attempt
        // count and read timeout are set before createConnection() tries to reach it.
        pdtdaasClient = new PdtdaasClient(pdtdaasPort, null, this);
        pdtdaasClient.setConnectTimeoutMillisec(registrationFactory.getPdtdaasClientConnectTimeout(configDoc));
        pdtdaasClient.setMaxConnectAttempts(registrationFactory.getPdtdaasClientConnectAttempts(configDoc));
        pdtdaasClient.setReadTimeoutMillisec(registrationFactory.getPdtdaasClientReadTimeout(configDoc));
        pdtdaasClient.createConnection(ConnectionType.MASTER);
    }

    /**
     * Builds rules with a null driver agent and applies the configuration directly through
     * changed(). Static logger and poller on DB2ConnectionHandler are cleared, and the trace list
     * is created. Any exception is logged and swallowed, which can leave the instance only partly
     * set up.
     */
    private void startInTestMode(Scheduler scheduler,
            Proxy.Configuration configuration,
            String defaultSchemaId4JUnit) {
        try {
            this.scheduler = scheduler;

            rules = new DB2zAgentRules(null, this);
            rules.changed(configuration);

            DB2ConnectionHandler.setServerLogger(null);
            DB2ConnectionHandler.setPoller(null);

            executionDataTrace = new ArrayList<DapVariable[]>();
        } catch (Exception e) {
            log.log(Level.ERROR, e, GHMessages.DB2zAgentImpl_12);
        }
    }

    /**
     * Stops and drops any running poller first, so only one poller runs. The callback is added
     * before start(), so it is in place when polling begins. DB2ConnectionHandler then gets the
     * new poller.
     */
    private void startServerPoller(ServerPoller newServerPoller) throws ProxyRegistrationException {
        if (serverPoller != null) {
            serverPoller.stop();
            serverPoller = null;
        }
        serverPoller = newServerPoller;
        serverPoller.addRegistrationCallback(this);
        serverPoller.start();
        DB2ConnectionHandler.setPoller(serverPoller);
    }

    /**
     * Logs locally and remotely, then delegates to cleanup().
     */
    @Override
    public void stop() {
        log.log(Level.INFO, GHMessages.DB2zAgentImpl_13);
        remoteLogger.debug(GHMessages.DB2zAgentImpl_14);
        cleanup();
    }

    /**
     * Closes the client, stops the debug application and interrupts its thread in one try block,
     * so an exception skips the remaining steps. Afterwards this object is removed as the poller
     * callback; the poller itself is not stopped here.
     */
    public void cleanup() {

        String msg = GHMessages.DB2zAgentImpl_15;
        log.log(Level.INFO, msg);

        try {

            if (pdtdaasClient != null) {
                pdtdaasClient.closeConnection();
            }

            if (DAASApplication.getInstance() != null) {
                DAASApplication.getInstance().stop();
            }
            pdtdaasThread.interrupt();

        } catch (Exception exception) {
            log.log(Level.ERROR, exception, GHMessages.DB2zAgentImpl_18);
            exception.printStackTrace();
        }

        msg = GHMessages.DB2zAgentImpl_16;
        log.log(Level.INFO, msg);

        if (serverPoller != null) {
            serverPoller.removeRegistrationCallback(this);
        }
    }

    /**
     * Passes the UUID and URL from the registration to LoggerFactory for later log output.
     */
    public void registered(RegistrationDetails details) {
        LoggerFactory.setUUID(details.getUUID());
        LoggerFactory.setRTCPUrl(details.getRTCPUrl());
    }

    /**
     * Completes a SELECT using the Select handler cached by the last execute() on this connection,
     * not the handler for this SQL. Nothing is done if no SELECT went through execute() on it.
     */
    @Override
    public void selectPost(String SQL,
            String connectionId, String statementId,
            String schemaId, DapVariable[] data, String ritId,
            String programName, String userId, Map<String, DapVariable> variablesByName) {

        // Controllers and recorders are looked up again for the connection's key, which is null if
        // connect() was not called for this id.
        DatabaseKey key = connectionMap.get(connectionId);
        List<DatabaseController> controllers = rules.getControllers(key, ritId, programName, userId);
        List<DatabaseRecorder> recorders = rules.getRecorders(key, ritId, programName, userId);

        // Uses the handler stored by the last SELECT that execute() processed on this connection.
        Select select = selectHandlersByConnection.get(connectionId);
        if (select != null) {
            select.postCall(controllers, recorders, data, variablesByName);
        }
    }

    /**
     * Returns the handler's preCall result, or true for the early exits and for any SQLException.
     * The finally block restores the data array and, in test mode, records it in every case.
     */
    @Override
    public boolean execute(String SQL,
            String connectionId, String statementId,
            String schemaId, DapVariable[] data, String ritId,
            String programName, String userId, PdtdaasParkedSessionHandler sessionHandler, String message,
            Map<String, DapVariable> variablesByName) {

        // SQL is reformed before parsing, so the parse cache is keyed by the reformed text rather
        // than the raw statement.
        SQL = DB2zAgentUtils.reformSQLStatementToFitParser(SQL, data);

        // Lists start empty so the catch block can still notify listeners if the lookups below
        // throw.
        List<DatabaseController> controllers = new ArrayList<DatabaseController>();
        List<DatabaseRecorder> recorders = new ArrayList<DatabaseRecorder>();
        try {
            // datasource, statementId
            DatabaseKey key = connectionMap.get(connectionId);

            controllers = rules.getControllers(key, ritId, programName, userId);
            recorders = rules.getRecorders(key, ritId, programName, userId);

            // A statement the parser cannot handle throws SQLException with the
            // unacceptable-statement state, which the catch block turns into a warning.
            SQLStatement sqlStatement = getSQLStatement(SQL);

            // Runs only when a session handler is given, it has not yet been flagged, and neither
            // controllers nor recorders exist. Setting the flag keeps the warning to once per
            // session handler.
            if ((sessionHandler != null && !sessionHandler.isNoRecordersOrStubsListening()) && controllers.isEmpty()
                    && recorders.isEmpty()) {
                sessionHandler.setNoRecordersOrStubsListening(true);

                // Take the host name from the session's host variable, if it is set
                String hostname = null;
                String hostVariable = PdtdaasParkedSessionHandler.getHostnameVariableName();
                // The host name comes from the session's host variable when present and not blank,
                // for example "SYSA", and is UNKNOWN_HOST otherwise.
                if (variablesByName != null && variablesByName.containsKey(hostVariable)
                        && StringUtils.isNotBlank(variablesByName.get(hostVariable).getValue())) {
                    hostname = variablesByName.get(hostVariable).getValue();
                } else {
                    hostname = UNKNOWN_HOST;
                }

                // Warn everyone that nothing is listening for this session
                rules.emitNotificationAll(com.zaldarex.vie.comms.logger.Logger.LogEvent.Level.WARN,
                    MessageFormat.format(GHMessages.DB2zAgentImpl_22, hostname),
                    null);

                // Nothing is listening, so the statement is not processed and the program
                // continues.
                return true;
            }

            // A non-null message is sent as a warning to the current listeners, and the statement
            // itself is not processed.
            if (message != null) {
                emitMessageToImpactedRecordersAndControllers(recorders, controllers,
                    com.zaldarex.vie.comms.logger.Logger.LogEvent.Level.WARN, message,
                    null);
                return true;
            }

            // for open cursor
            Map<DatabaseKey, Map<String, CursorDeclaration>> curConCursorMap = cursorMap.get(connectionId);
            // Per-connection outer maps are created on demand. The cursor map for the key can
            // still be null here because only the Allocate branch and declareCursor() create it.
            if (curConCursorMap == null) {
                curConCursorMap = new HashMap<DatabaseKey, Map<String, CursorDeclaration>>();
                cursorMap.put(connectionId, curConCursorMap);
            }
            Map<String, CursorDeclaration> cursors = curConCursorMap.get(key);

            // for prepare
            Map<DatabaseKey, Map<String, PreparedStatement>> curConStmtMap = preparedStmtMap.get(connectionId);
            if (curConStmtMap == null) {
                curConStmtMap = new HashMap<DatabaseKey, Map<String, PreparedStatement>>();
                preparedStmtMap.put(connectionId, curConStmtMap);
            }
            Map<String, PreparedStatement> stmts = curConStmtMap.get(key);

            // for savepoint
            Map<DatabaseKey, Map<String, SavepointRecord>> curConSvptMap = savepointMap.get(connectionId);
            if (curConSvptMap == null) {
                curConSvptMap = new HashMap<DatabaseKey, Map<String, SavepointRecord>>();
                savepointMap.put(connectionId, curConSvptMap);
            }
            Map<String, SavepointRecord> svpts = curConSvptMap.get(key);
            // Savepoints always get a non-null map, so SAVEPOINT can add its first record.
            if (svpts == null) {
                svpts = new HashMap<String, SavepointRecord>();
                curConSvptMap.put(key, svpts);
            }

            // for stored procedure
            Map<CallStoredProcedure, List<String>> spLocs = initStoredProcedureLocatorMap(connectionId, key);

            // for WITH Return Cursor
            Map<CursorDeclaration, String> curLocMap = initCursorLocatorMap(connectionId, key);

            // Null when a simulation controller exists; otherwise it is the first recorder's real
            // connection, used for column lookups.
            ConnectionParamsFromRITPhysicalView conParam = getRealConnectionForRetrieveColumnInfo(controllers,
                recorders);
            String backendUserName = getBackendJobUserName(schemaId, conParam != null ? conParam.getConnection() : null);

            // Passing true gives a reused handler a fresh random statement id; postExecute()
            // passes false so it keeps the id set here.
            COBOLSQLStatementHandler stmtHandler = getStatementHandler(sqlStatement, connectionId, true);

            boolean retVal = true;

            // A null handler means the visitor produced none; the dispatch is skipped but the
            // execution result below is still tracked.
            if (stmtHandler != null) {
                // set scheduler
                setScheduler(stmtHandler);

                // The first matching instanceof wins, so if a handler type extends one checked
                // later, only the earlier branch runs.
                if (stmtHandler instanceof OpenCursor) {
                    OpenCursor open = (OpenCursor) stmtHandler;
                    retVal = open.preCall(controllers, schemaId, recorders, cursors, data, variablesByName);
                } else if (stmtHandler instanceof CloseCursor) {
                    CloseCursor close = (CloseCursor) stmtHandler;
                    retVal = close.preCall(controllers, schemaId, recorders, cursors, data, variablesByName);
                } else if (stmtHandler instanceof Fetch) {
                    Fetch fetch = (Fetch) stmtHandler;
                    retVal = fetch.preCall(recorders, schemaId, cursors, data, variablesByName);
                } else if (stmtHandler instanceof Select) {
                    Select select = (Select) stmtHandler;
                    // Stored both in the field and per connection, so selectPost() can finish this
                    // SELECT later.
                    this.select = select;
                    selectHandlersByConnection.put(connectionId, select);
                    retVal = select.preCall(controllers, schemaId, recorders, data, conParam, backendUserName,
                        variablesByName);
                } else if (stmtHandler instanceof Update) {
                    Update update = (Update) stmtHandler;
                    retVal = update.preCall(controllers, schemaId, cursors, recorders, data,
                        notificationCheckerMap.get(connectionId), variablesByName);
                } else if (stmtHandler instanceof Merge) {
                    Merge merge = (Merge) stmtHandler;
                    retVal = merge.preCall(controllers, schemaId, recorders, data,
                        notificationCheckerMap.get(connectionId), variablesByName);
                } else if (stmtHandler instanceof Delete) {
                    Delete delete = (Delete) stmtHandler;
                    retVal = delete.preCall(controllers, schemaId, cursors, recorders, data,
                        notificationCheckerMap.get(connectionId), variablesByName);
                } else if (stmtHandler instanceof Prepare) {
                    Prepare prepare = (Prepare) stmtHandler;
                    retVal = prepare.preCall(controllers, schemaId, recorders, data, variablesByName);
                    PreparedStatement ps = prepare.getPrepStmt();
                    if (ps != null) {
                        // The statement map is created only when PREPARE yields a statement.
                        // Storing it by name lets a later EXECUTE of that name find it, and a
                        // repeated name replaces the earlier one.
                        if (stmts == null) {
                            stmts = new HashMap<String, PreparedStatement>();
                            curConStmtMap.put(key, stmts);
                        }
                        stmts.put(ps.getStmtName(), ps);
                    }
                } else if (stmtHandler instanceof Execute) {
                    Execute execute = (Execute) stmtHandler;
                    // EXECUTE gets this agent, the ids and the prepared statements, so it can run
                    // the prepared SQL through the same machinery.
                    retVal = execute.preCall(controllers, schemaId, recorders, stmts, connectionId, statementId, this,
                        data, ritId, programName, userId, variablesByName);
                } else if (stmtHandler instanceof ExecuteImmediate) {
                    ExecuteImmediate execImm = (ExecuteImmediate) stmtHandler;
                    retVal = execImm.preCall(controllers, schemaId, recorders, connectionId, statementId, this, data,
                        ritId, programName, userId, variablesByName);
                } else if (stmtHandler instanceof CallStoredProcedure) {
                    CallStoredProcedure callStoredProcedure = (CallStoredProcedure) stmtHandler;
                    retVal = callStoredProcedure.preCall(controllers, schemaId, recorders, data, variablesByName);
                    // Adds the handler with an empty locator list only once; since the same
                    // handler is reused for the same SQL, a repeat CALL keeps the locators already
                    // collected.
                    if (!spLocs.containsKey(callStoredProcedure)) {
                        spLocs.put(callStoredProcedure, new ArrayList<String>());
                    }
                } else if (stmtHandler instanceof Sequence) {
                    Sequence sequence = (Sequence) stmtHandler;
                    retVal = sequence.preCall(controllers, schemaId, recorders, data,
                        notificationCheckerMap.get(connectionId), variablesByName);
                } else if (stmtHandler instanceof Insert) {
                    Insert commonSQL = (Insert) stmtHandler;
                    retVal = commonSQL.preCall(controllers, schemaId, recorders, data, variablesByName);
                } else if (stmtHandler instanceof Commit) {
                    Commit commit = (Commit) stmtHandler;
                    retVal = commit.preCall(controllers, schemaId, recorders, data, variablesByName);
                } else if (stmtHandler instanceof Rollback) {
                    Rollback rollback = (Rollback) stmtHandler;
                    retVal = rollback.preCall(controllers, schemaId, recorders, data, variablesByName);
                } else if (stmtHandler instanceof Savepoint) {
                    Savepoint savepoint = (Savepoint) stmtHandler;
                    retVal = savepoint.preCall(controllers, schemaId, recorders, svpts, data, variablesByName);
                } else if (stmtHandler instanceof ReleaseSavepoint) {
                    ReleaseSavepoint relSavepoint = (ReleaseSavepoint) stmtHandler;
                    retVal = relSavepoint.preCall(controllers, schemaId, recorders, svpts, data, variablesByName);
                } else if (stmtHandler instanceof RollbackSavepoint) {
                    RollbackSavepoint rollbackSavepoint = (RollbackSavepoint) stmtHandler;
                    // setScheduler() above sets a scheduler only when one is missing; this branch
                    // always sets the agent's scheduler before preCall.
                    rollbackSavepoint.setScheduler(scheduler);
                    retVal = rollbackSavepoint.preCall(controllers, schemaId, recorders, svpts, data, variablesByName);
                } else if (stmtHandler instanceof OtherCommonSQLStatement) {
                    OtherCommonSQLStatement commonSQL = (OtherCommonSQLStatement) stmtHandler;
                    retVal = commonSQL.preCall(controllers, schemaId, recorders, data, variablesByName);
                } else if (stmtHandler instanceof DDL) {
                    DDL ddl = (DDL) stmtHandler;
                    retVal = ddl.preCall(controllers, schemaId, cursors, recorders, data,
                        notificationCheckerMap.get(connectionId), variablesByName);
                } else if (stmtHandler instanceof Associate) {
                    Associate associate = (Associate) stmtHandler;
                    retVal = associate.preCall(controllers, schemaId, recorders, data, spLocs, variablesByName);
                } else if (stmtHandler instanceof Allocate) {
                    Allocate allocate = (Allocate) stmtHandler;
                    // ALLOCATE adds cursors for result-set locators, so the cursor map for the key
                    // is created here if no declaration made one.
                    if (cursors == null) {
                        cursors = new HashMap<String, CursorDeclaration>();
                        curConCursorMap.put(key, cursors);
                    }

                    retVal = allocate.preCall(controllers, schemaId, recorders, data, cursors, curLocMap, spLocs,
                        variablesByName);
                } else if (stmtHandler instanceof Set) {
                    // The host-variable index map is passed only when the first simulation
                    // controller is in SIMULATE mode and connect() created an index map for this
                    // key; otherwise it stays null.
                    Map<String, Integer> hostVariableCountMap = null;

                    DatabaseController simulationController = DB2zAgentUtils
                        .getFirstAvilableControllerInSimulationNode(controllers);
                    if (simulationController != null
                            && Proxy.JDBCActivity.Mode.SIMULATE == simulationController.getActivity().getMode()) {
                        if (setStatementHostVariableIndexMap.containsKey(connectionId)) {
                            Map<DatabaseKey, Map<String, Integer>> keyHostVariableCountMap = setStatementHostVariableIndexMap
                                .get(connectionId);
                            if (keyHostVariableCountMap != null && keyHostVariableCountMap.containsKey(key)) {
                                hostVariableCountMap = keyHostVariableCountMap.get(key);
                            }
                        }
                    }

                    retVal = ((Set) stmtHandler).preCall(controllers, schemaId, recorders, data, hostVariableCountMap,
                        variablesByName);
                } else if (stmtHandler instanceof ValuesInto) {
                    retVal = ((ValuesInto) stmtHandler).preCall(controllers, schemaId, recorders, data, conParam,
                        backendUserName,
                        variablesByName);
                }
            }

            // Tracked only when a simulation controller exists. A negative SQLCODE stores false,
            // and true is stored only when no entry exists yet, so false is never overwritten
            // here; codes 0, -803, 0 give true, false, false.
            DatabaseController controller = DB2zAgentUtils.getFirstAvilableControllerInSimulationNode(controllers);
            if (controller != null) {
                Integer sqlCode = DB2zAgentUtils.getSQLCode(data);
                if (sqlCode != null && sqlCode.intValue() < 0) {
                    executionResultMap.put(connectionId, false);
                }

                if (!executionResultMap.containsKey(connectionId)) {
                    executionResultMap.put(connectionId, true);
                }
            }

            return retVal;
        } catch (SQLException e) {
            // Only the unacceptable-statement state warns listeners. Every SQLException is logged,
            // its SQLCODE is written into data, and true is returned so the program continues.
            if (e.getSQLState().equals(SQLCode.UNACCEPTABLE_SQL_STATEMENT.getState())) {
                emitMessageToImpactedRecordersAndControllers(recorders, controllers,
                    com.zaldarex.vie.comms.logger.Logger.LogEvent.Level.WARN,
                    GHMessages.DB2zAgentImpl_7, e);
            }
            log.log(Level.ERROR, e, e.getMessage());
            // Set the sql code value back to the data structure
            DB2zAgentUtils.setSQLCode(e, data);
            return true;
        } finally {
            // Runs after every path, including the early returns and the catch, so data always
            // gets its host variable names and null values restored.
            DB2zAgentUtils.restoreHostVarNames(data);
            try {
                DB2zAgentUtils.restoreNullValueForDebuggerVariables(data);
            } catch (Exception e1) {
                log.log(Level.ERROR, e1, e1.getMessage());
            }
            // No poller means the test constructor was used, so the data is appended to the trace.
            if (serverPoller == null) {
                // tests running, not live agent, so save to our data trace
                executionDataTrace.add(data);
            }
        }
    }

    /**
     * Sends the same notification to every recorder first, then to every controller.
     */
    private void emitMessageToImpactedRecordersAndControllers(List<DatabaseRecorder> recorders,
            List<DatabaseController> controllers, com.zaldarex.vie.comms.logger.Logger.LogEvent.Level level,
            String message, Throwable e) {
        for (DatabaseRecorder recorder : recorders) {
            recorder.emitNotification(level, message, e);
        }

        for (DatabaseController controller : controllers) {
            controller.emitNotification(level, message, e);
        }
    }

    /**
     * A null SQL is not parsed and yields null, because no null key is ever stored.
     */
    private SQLStatement getSQLStatement(String SQL) throws SQLException {
        if (SQL != null && !parsedSQLStatements.containsKey(SQL)) {
            SQLStatement sqlStatement = DB2zAgentUtils.parseSQL(SQL);
            if (sqlStatement == null) {
                // Failed parses are not cached, so the same bad text is reparsed and throws again
                // on each call.
                SQLCode sqlCode = SQLCode.UNACCEPTABLE_SQL_STATEMENT;
                throw new SQLException(sqlCode.getReason(), sqlCode.getState(), sqlCode.getValue());
            }
            parsedSQLStatements.put(SQL, sqlStatement);
        }

        SQLStatement sqlStatement = parsedSQLStatements.get(SQL);

        return sqlStatement;
    }

    /**
     * Gets or creates both levels, so the returned map is never null and later changes persist for
     * this connection and key.
     */
    private Map<CursorDeclaration, String> initCursorLocatorMap(String connectionId, DatabaseKey key) {
        Map<DatabaseKey, Map<CursorDeclaration, String>> curLocatorMap = cursorLocatorMap.get(connectionId);
        if (curLocatorMap == null) {
            curLocatorMap = new HashMap<DatabaseKey, Map<CursorDeclaration, String>>();
            cursorLocatorMap.put(connectionId, curLocatorMap);
        }

        Map<CursorDeclaration, String> curLocMap = curLocatorMap.get(key);
        if (curLocMap == null) {
            curLocMap = new HashMap<CursorDeclaration, String>();
            curLocatorMap.put(key, curLocMap);
        }
        return curLocMap;
    }

    /**
     * Pairs a real database connection with the upper-cased user it was opened for. As a
     * non-static inner class, each instance holds a reference to its agent.
     */
    public class ConnectionParamsFromRITPhysicalView {

        private Connection connection;

        private String userName;

        public ConnectionParamsFromRITPhysicalView(Connection connection, String userName) {
            this.connection = connection;
            this.userName = userName;
        }

        public Connection getConnection() {
            return connection;
        }

        public String getUserName() {
            return userName;
        }
    }

    /**
     * Returns null if any simulation controller exists or no recorder does. Otherwise only the
     * first recorder is used: a driver connection is opened once per key and cached. On failure
     * the error is logged and the recorder notified, null is returned, and the next call tries
     * again.
     */
    private ConnectionParamsFromRITPhysicalView getRealConnectionForRetrieveColumnInfo(
            List<DatabaseController> controllers,
            List<DatabaseRecorder> recorders) {
        if (controllers != null) {
            DatabaseController simulationController = DB2zAgentUtils
                .getFirstAvilableControllerInSimulationNode(controllers);
            if (simulationController != null) {
                return null;
            }
        }
        if (recorders != null) {
            // only the first recorder is used
            for (DatabaseRecorder recorder : recorders) {
                // The key is URL, user and password joined then upper-cased: URL "x", user "u",
                // password "p" gives "XUP". Recorders differing only in case therefore share one
                // connection.
                String conKey = recorder.getDatabaseURL() + recorder.getDatabaseUser() + recorder.getDatabasePassword();
                conKey = conKey.toUpperCase();
                if (!realDBConnectionParamMap.containsKey(conKey)) {
                    Class<?> driverClass = null;
                    try {
                        // The driver is loaded by the class name VendorSupport gives for DB2 and
                        // instantiated directly rather than through DriverManager.
                        driverClass = Class.forName(VendorSupport.DB2.getDriverClassName());
                        Driver db2Driver = (Driver) driverClass.newInstance();
                        Properties props = new Properties();
                        String user = recorder.getDatabaseUser();
                        // Empty or null user and password are left out of the connection
                        // properties.
                        if (user != null && user.length() > 0) {
                            props.setProperty("user", user);
                        }
                        String pass = recorder.getDatabasePassword();
                        if (pass != null && pass.length() > 0) {
                            props.setProperty("password", pass);
                        }
                        Connection realDBCon = db2Driver.connect(recorder.getDatabaseURL(), props);

                        ConnectionParamsFromRITPhysicalView param = new ConnectionParamsFromRITPhysicalView(realDBCon,
                            user != null ? user.toUpperCase() : null);
                        realDBConnectionParamMap.put(conKey, param);
                    } catch (ClassNotFoundException e) {
                        log.log(Level.ERROR, e, e.getMessage());
                    } catch (IllegalAccessException e) {
                        log.log(Level.ERROR, e, e.getMessage());
                    } catch (InstantiationException e) {
                        log.log(Level.ERROR, e, e.getMessage());
                    } catch (SQLException e) {
                        log.log(Level.ERROR, e, GHMessages.DB2zAgentImpl_25, e.getLocalizedMessage());
                        recorder.emitNotification(com.zaldarex.vie.comms.logger.Logger.LogEvent.Level.ERROR,
                            MessageFormat.format(GHMessages.DB2zAgentImpl_25, e.getLocalizedMessage()), null);
                    }
                }
                // Returned inside the loop, so no later recorder is examined.
                return realDBConnectionParamMap.get(conKey);
            }
        }
        return null;
    }

    /**
     * Looks up the job user once per upper-cased schema id on the real connection. It returns null
     * when either input is null or the lookup found nothing.
     */
    private String getBackendJobUserName(String schemaId, Connection realConn) {
        if (schemaId != null && realConn != null) {
            schemaId = schemaId.toUpperCase();
            if (!schemaIdJobUserMap.containsKey(schemaId)) {
                String backendJobUserName = DB2zAgentUtils.getBackendRunJobUserName(schemaId, realConn);
                if (backendJobUserName != null) {
                    schemaIdJobUserMap.put(schemaId, backendJobUserName);
                }
            }

            return schemaIdJobUserMap.get(schemaId);
        }

        return null;
    }

    /**
     * Caches one handler per connection and parsed statement. A reused handler asked to regenerate
     * gets a new random UUID statement id, but only if it is a COBOLSQLStatementHandlerImpl.
     */
    private COBOLSQLStatementHandler getStatementHandler(SQLStatement statement, String connectionId,
            boolean reGenerateStatementId) {
        boolean isNew = false;
        if (statement != null
                && (!statementHandlers.containsKey(connectionId)
                        || !statementHandlers.get(connectionId).containsKey(statement))) {
            // Build and cache a handler for a statement not yet seen on this connection
            StatementVisitor stmtVisitor = new StatementVisitor();

            // The visitor walks the parsed statement and picks the handler type; it may leave
            // none, and that null is cached too.
            statement.accept(stmtVisitor);

            COBOLSQLStatementHandler stmtHandler = stmtVisitor.getStatementHandler();

            Map<SQLStatement, COBOLSQLStatementHandler> curConStatementHandlers = statementHandlers.get(connectionId);
            if (curConStatementHandlers == null) {
                curConStatementHandlers = new HashMap<SQLStatement, COBOLSQLStatementHandler>();
                statementHandlers.put(connectionId, curConStatementHandlers);
            }
            curConStatementHandlers.put(statement, stmtHandler);

            isNew = true;
        }

        COBOLSQLStatementHandler stmtHandler = statementHandlers.get(connectionId).get(statement);

        if (!isNew && reGenerateStatementId) {
            // enable this statement to have a new UUID
            if (stmtHandler instanceof COBOLSQLStatementHandlerImpl) {
                ((COBOLSQLStatementHandlerImpl) stmtHandler).setStatementId(UUID.randomUUID().toString());
            }
        }

        return stmtHandler;
    }

    /**
     * Sets the agent's scheduler only when the handler has none, so a handler keeps the first
     * scheduler it received.
     */
    private void setScheduler(COBOLSQLStatementHandler stmtHandler) {
        if (stmtHandler instanceof COBOLSQLStatementHandlerImpl) {
            if (((COBOLSQLStatementHandlerImpl) stmtHandler).getScheduler() == null) {
                ((COBOLSQLStatementHandlerImpl) stmtHandler).setScheduler(scheduler);
            }
        }
    }

    /**
     * Any earlier key for the same connection id is replaced.
     */
    @Override
    public void connect(String hostname, String databaseName, String schemaId, String connectionId, String ritId,
            String programName, String userId) {
        DatabaseKey key = new DatabaseKeyImpl(hostname, databaseName);
        connectionMap.put(connectionId, key);

        List<DatabaseController> controllers = rules.getControllers(key, ritId, programName, userId);

        // Mixed controller modes are only logged as a warning; processing continues.
        boolean inHybridMode = DB2zAgentUtils.hasHybridControllerModes(controllers);
        if (inHybridMode) {
            DB2zAgentUtils.logWarningMessageForHybridControllerModes(log, "DatabaseAgentImpl.connect", controllers);
        }

        // A NotificationChecker exists only in live mode with at least one controller, using the
        // first controller's URL. UPDATE, MERGE, DELETE, SEQUENCE and DDL receive it, or null.
        if (agent != null && controllers.size() > 0) {
            notificationCheckerMap.put(connectionId,
                new NotificationChecker(agent, controllers.get(0).getDatabaseURL()));
        }

        // With a simulation controller, the virtual connection is switched to manual commit, so
        // changes are held until a COMMIT statement or disconnect().
        DatabaseController controller = DB2zAgentUtils.getFirstAvilableControllerInSimulationNode(controllers);
        if (controller != null) {
            try {
                DB2ConnectionHandler handler = DB2ConnectionHandler.getHandler(controller, schemaId);
                Connection conn = handler.getVirtualConnection();
                conn.setAutoCommit(false);
            } catch (SQLException e) {
                log.log(Level.ERROR, e, e.getMessage());
            }

            // A connection seen for the first time gets an index map holding this key with an
            // empty map. For a known connection, only an entry already present for this key is
            // reset to empty; a new key is not added here.
            if (!setStatementHostVariableIndexMap.containsKey(connectionId)) {
                // Anonymous HashMap subclass filled in an instance initializer; serialVersionUID
                // is declared because HashMap is Serializable.
                setStatementHostVariableIndexMap.put(connectionId, new HashMap<DatabaseKey, Map<String, Integer>>() {
                    private static final long serialVersionUID = 1L;

                    {
                        put(key, new HashMap<String, Integer>());
                    }
                });
            } else {
                Map<DatabaseKey, Map<String, Integer>> keyHostVariableCountmap = setStatementHostVariableIndexMap
                    .get(connectionId);
                if (keyHostVariableCountmap != null && keyHostVariableCountmap.containsKey(key)) {
                    keyHostVariableCountmap.put(key, new HashMap<String, Integer>());
                }
            }
        }
    }

    /**
     * Gets or creates both levels, so callers always receive a live, non-null locator map for this
     * connection and key.
     */
    private Map<CallStoredProcedure, List<String>> initStoredProcedureLocatorMap(String connectionId, DatabaseKey key) {
        Map<DatabaseKey, Map<CallStoredProcedure, List<String>>> spLocatorMap = storeProcedureLocatorMap
            .get(connectionId);
        if (spLocatorMap == null) {
            spLocatorMap = new HashMap<DatabaseKey, Map<CallStoredProcedure, List<String>>>();
            storeProcedureLocatorMap.put(connectionId, spLocatorMap);
        }

        Map<CallStoredProcedure, List<String>> spLocs = spLocatorMap.get(key);
        if (spLocs == null) {
            spLocs = new HashMap<CallStoredProcedure, List<String>>();
            spLocatorMap.put(key, spLocs);
        }
        return spLocs;
    }

    /**
     * Parses the declaration with an empty data array, and a parse failure reaches the caller as
     * SQLException. A declaration the visitor yields no cursor for is ignored. A cursor with the
     * same name replaces the earlier one, then gets the real connection and backend user for
     * column lookups.
     */
    @Override
    public void declareCursor(String declaration,
            String connectionId, String statementId,
            String schemaId, String cursorId,
            String ritId, String programName, String userId) throws SQLException {
        declaration = DB2zAgentUtils.reformSQLStatementToFitParser(declaration, new DapVariable[0]);

        SQLStatement sqlStatement = getSQLStatement(declaration);

        StatementVisitor stmtVisitor = new StatementVisitor();
        sqlStatement.accept(stmtVisitor);

        CursorDeclaration cursor = stmtVisitor.getCurosr();

        if (cursor != null) {
            DatabaseKey key = connectionMap.get(connectionId);

            Map<DatabaseKey, Map<String, CursorDeclaration>> curConCursorMap = cursorMap.get(connectionId);
            if (curConCursorMap == null) {
                curConCursorMap = new HashMap<DatabaseKey, Map<String, CursorDeclaration>>();
                cursorMap.put(connectionId, curConCursorMap);
            }
            Map<String, CursorDeclaration> map = curConCursorMap.get(key);
            if (map == null) {
                map = new HashMap<String, CursorDeclaration>();
                curConCursorMap.put(key, map);
            }
            map.put(cursor.getName(), cursor);

            List<DatabaseRecorder> recorders = rules.getRecorders(key, ritId, programName, userId);
            List<DatabaseController> controllers = rules.getControllers(key, ritId, programName, userId);
            ConnectionParamsFromRITPhysicalView conParam = getRealConnectionForRetrieveColumnInfo(controllers,
                recorders);
            cursor.setRealDBConnectionAndBackendUserInfo(controllers, schemaId, conParam,
                getBackendJobUserName(schemaId, conParam != null ? conParam.getConnection() : null));
        }
    }

    /**
     * Looks up the handler without regenerating its id, so it matches the one execute() used. Only
     * FETCH, SELECT, CALL, SET and VALUES INTO have a post step here; other statements do nothing.
     */
    @Override
    public void postExecute(String SQL,
            String connectionId,
            String statementId, String schemaId, DapVariable[] data,
            String ritId, String programName, String userId, Map<String, DapVariable> variablesByName) {
        SQL = DB2zAgentUtils.reformSQLStatementToFitParser(SQL, data);
        try {
            SQLStatement sqlStatement = getSQLStatement(SQL);
            COBOLSQLStatementHandler stmtHandler = getStatementHandler(sqlStatement, connectionId, false);

            DatabaseKey key = null;
            List<DatabaseRecorder> recorders = null;
            List<DatabaseController> controllers = null;

            // Key and listener lookups happen only when a handler exists; otherwise they stay
            // null.
            if (stmtHandler != null) {
                key = connectionMap.get(connectionId);
                recorders = rules.getRecorders(key, ritId, programName, userId);
                controllers = rules.getControllers(key, ritId, programName, userId);
            }

            // set scheduler
            setScheduler(stmtHandler);

            if (stmtHandler instanceof Fetch) {
                Fetch fetch = (Fetch) stmtHandler;

                if (fetch != null) {
                    // FETCH needs the cursors declared for the connection's key to map the fetched
                    // row back into data.
                    Map<DatabaseKey, Map<String, CursorDeclaration>> curConCursorMap = cursorMap.get(connectionId);
                    Map<String, CursorDeclaration> cursors = curConCursorMap.get(key);

                    fetch.postCall(controllers, recorders, cursors, data, variablesByName);
                }
            } else if (stmtHandler instanceof Select) {
                Select select = (Select) stmtHandler;
                if (select != null) {
                    // Unlike selectPost(), this uses the handler for this statement's own SQL.
                    select.postCall(controllers, recorders, data, variablesByName);
                }
            } else if (stmtHandler instanceof CallStoredProcedure) {
                CallStoredProcedure callStoredProcedure = (CallStoredProcedure) stmtHandler;
                if (callStoredProcedure != null) {
                    callStoredProcedure.postCall(controllers, schemaId, recorders, data, variablesByName);
                }
            } else if (stmtHandler instanceof Set) {
                Set set = (Set) stmtHandler;
                if (set != null) {
                    set.postCall(controllers, schemaId, recorders, data, variablesByName);
                }
            } else if (stmtHandler instanceof ValuesInto) {
                ((ValuesInto) stmtHandler).postCall(controllers, recorders, data, variablesByName);
            }

        } catch (SQLException e) {
            // Set the sql code value back to the data structure
            DB2zAgentUtils.setSQLCode(e, data);
        } finally {
            // As in execute(), data is restored on every path, including after an SQLException.
            DB2zAgentUtils.restoreHostVarNames(data);
            try {
                DB2zAgentUtils.restoreNullValueForDebuggerVariables(data);
            } catch (Exception e1) {
                log.log(Level.ERROR, e1, e1.getMessage());
            }
        }
    }

    /**
     * Commits the simulated connection and closes stored-procedure handlers. In learn mode without
     * mixed modes, it first builds their result-set tables. Finally it closes every cached real
     * connection.
     */
    @Override
    public void disconnect(String connectionId, String ritID, String programName, String userId) {
        DatabaseKey key = connectionMap.get(connectionId);

        List<DatabaseController> controllers = rules.getControllers(key, ritID, programName, userId);

        // Ensures both locator maps exist even if no CALL or ALLOCATE ran on this connection.
        Map<CallStoredProcedure, List<String>> spLocs = initStoredProcedureLocatorMap(connectionId, key);

        Map<CursorDeclaration, String> curLocMap = initCursorLocatorMap(connectionId, key);

        DatabaseController controller = DB2zAgentUtils.getFirstAvilableControllerInSimulationNode(controllers);

        boolean inHybridMode = DB2zAgentUtils.hasHybridControllerModes(controllers);
        if (inHybridMode) {
            DB2zAgentUtils.logWarningMessageForHybridControllerModes(log, "DB2zAgentImpl.disconnect", controllers);
        }

        if (controller != null) {
            try {
                // Commits only an open virtual connection, so work held back by manual commit is
                // kept when the program disconnects.
                Connection conn = DB2ConnectionHandler.getVirtualConnection(controller);
                if (conn != null && !conn.isClosed()) {
                    conn.commit();
                }
            } catch (SQLException e) {
                log.log(Level.ERROR, e, e.getMessage());
            }

            for (CallStoredProcedure s : spLocs.keySet()) {
                s.close();
            }
        }

        // in case the connection for simulate is closed and callStoredProcedure.postCall() is not called
        if (!inHybridMode && DB2zAgentUtils.hasControllerInLearnMode(controllers)) {
            for (CallStoredProcedure s : spLocs.keySet()) {
                s.createResultSetTable(spLocs.get(s), curLocMap);
                s.close();
            }
        }

        // Closes the real connections of all connections, not only this one; a later execute()
        // opens them again as needed.
        for (ConnectionParamsFromRITPhysicalView connParams : realDBConnectionParamMap.values()) {
            try {
                if (!connParams.getConnection().isClosed()) {
                    connParams.getConnection().close();
                }
            } catch (SQLException e) {
                log.log(Level.ERROR, e, e.getMessage());
            }
        }
        realDBConnectionParamMap.clear();
    }
}
