/*
 * Handles an embedded SQL SELECT ... INTO statement from a host program for the agent: it strips
 * the INTO host-variable part, binds the remaining host variables as placeholders, and then
 * learns, simulates or records the query depending on the controllers supplied. preCall first
 * parses and prepares the SQL (initVariable), resolves column names, and builds learn actions for
 * learn-mode controllers. It then runs the query against a simulation controller's virtual
 * connection and copies the first row into the INTO variables, setting SQL codes for missing rows,
 * truncation or extra rows. Finally it schedules the statement event and, through postCall,
 * result-set metadata and value events to every recorder, all sharing one statementId.
 */
package com.hcl.products.test.it.dbgzagent.sql;

import com.talnoro.gotno.jdbc.fsm.Scheduler;
import com.talnoro.gotno.jdbc.fsm.handlers.RecordedInvocation;
import com.talnoro.gotno.jdbc.fsm.handlers.SQLSingleEvent;
import com.talnoro.gotno.jdbc.fsm.handlers.StatementLearnAction;
import com.talnoro.gotno.jdbc.fsm.reflect.PreparedStatement;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.hcl.products.test.it.dbgzagent.DB2ConnectionHandler;
import com.hcl.products.test.it.dbgzagent.DB2zAgentException;
import com.hcl.products.test.it.dbgzagent.DB2zAgentImpl;
import com.hcl.products.test.it.dbgzagent.DB2zPassthruHelper;
import com.hcl.products.test.it.dbgzagent.DatabaseController;
import com.hcl.products.test.it.dbgzagent.DatabaseRecorder;
import com.hcl.products.test.it.dbgzagent.ParameterHandler;
import com.hcl.products.test.it.dbgzagent.dap.DapVariable;
import com.hcl.products.test.it.dbgzagent.nls.GHMessages;
import com.hcl.products.test.it.dbgzagent.utils.DB2zAgentUtils;
import com.hcl.products.test.it.dbgzagent.utils.NullValue;
import com.hcl.products.test.it.dbgzagent.utils.SQLCode;
import com.hcl.products.test.it.dbgzagent.utils.SQLType4HostProgram;
import com.hcl.products.test.it.dbgzagent.visitors.IntoFromVisitor;
import com.hcl.products.test.it.dbgzagent.visitors.SelectVisitor;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast.IntoFrom;
import com.ibm.systemz.common.editor.execsql.ast.SQLStatement;
import com.ibm.systemz.common.editor.execsql.ast.SelectStatement;
import com.ibm.systemz.common.editor.execsql.ast.SubSelect;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Each instance is bound to one SelectStatement; the parse results from initVariable are kept in
 * fields that preCall and postCall read later.
 */
public class Select
    extends
        COBOLSQLStatementHandlerImpl {
    private static final Logger LOG = LoggerFactory.getLogger(Select.class);
    /**
     * Name of the host variable whose value, when set, is passed as the encoding for converting
     * result-set values.
     */
    private static final String CCSID_VARIABLE_NAME = "WRAPPER_CCSID";
    /**
     * Parsed statement this handler was built for; every rewrite below starts from its text.
     */
    private SelectStatement selectStatement;
    /**
     * New random id created on each recording pass of postCall, shared by the metadata event and
     * the values event it sends.
     */
    private String resultSetId;
    /**
     * Statement text with each INTO host-variable part turned back into a plain FROM list,
     * produced by removeIntoFrom.
     */
    private String sqlWithoutIntoHost;
    /**
     * Result column names; set from the constructor when transformed, otherwise looked up by
     * getColumnNamesByMode.
     */
    private List<String> columnNameList;
    /**
     * Rewrite of the INTO-free query whose WHERE clauses are forced false, used only to read
     * column names; null when no sub-selects were found.
     */
    private String sqlForRetrieveResultSetColumns;
    private Connection realDBCon; // used for get column names
    private String realDBUserName;
    private String backendJobUserName;
    /**
     * Parameter handler over the INTO-free statement; its parameter names drive placeholder
     * binding and recorded parameter info.
     */
    private ParameterHandler helper;
    /**
     * Host-variable names from the INTO clause, in the order values are assigned from result
     * columns.
     */
    private List<String> intoColumnList;
    private List<SubSelect> subSelects;
    /**
     * Re-parsed form of sqlWithoutIntoHost; getPreparedSQL and the sub-select lookup read its
     * statement node.
     */
    private SQLStatement sqlStatementRemoveInto;

    /**
     * When true, displaySQL and inputParamaterHandler are shown in recordings instead of this
     * statement's own text and parameters, and postCall records nothing.
     */
    private boolean isTransformedFromOtherStatement;
    private String displaySQL; // only used when transformed from another statement
    private ParameterHandler inputParamaterHandler; // only used when transformed
                                                    // from another statement

    public Select(
        SelectStatement selectStatement) {
        this.selectStatement = selectStatement;
        // The random id is stamped on every recorded event of this handler so the statement event
        // and its result-set events can be matched.
        this.statementId = UUID.randomUUID().toString();
    }

    /**
     * Used when a SELECT is built from another statement type, supplying the display text, column
     * names, scheduler and input parameter handler of that statement.
     */
    public Select(
        SelectStatement selectStatement,
        String displaySQL,
        List<String> columnNameList,
        Scheduler scheduler,
        ParameterHandler inputParamaterHandler,
        boolean isTransformedFromOtherStatement) {
        this(selectStatement);
        this.isTransformedFromOtherStatement = true;
        this.displaySQL = displaySQL;
        this.columnNameList = columnNameList;
        this.scheduler = scheduler;
        this.inputParamaterHandler = inputParamaterHandler;
    }

    /**
     * Returns true when the caller should still run the statement itself, and false when a
     * simulation controller supplied the results; passthrough cases also return true.
     */
    public boolean preCall(
        List<DatabaseController> controllers,
        String schemaId,
        List<DatabaseRecorder> recorders,
        DapVariable[] variables,
        DB2zAgentImpl.ConnectionParamsFromRITPhysicalView conParam,
        String backendJobUserName,
        Map<String, DapVariable> variablesByName) {
        // Both flags are reset on every call, including the recursive auto-learn call, so state
        // from an earlier run does not leak in.
        super.simulating = false;
        super.processed = false;

        if (conParam != null) {
            realDBCon = conParam.getConnection();
            realDBUserName = conParam.getUserName();
        }

        this.backendJobUserName = backendJobUserName;
        // Must run before anything that reads helper, intoColumnList, sqlWithoutIntoHost or
        // sqlForRetrieveResultSetColumns; if parsing fails there, those fields keep their earlier
        // values.
        initVariable(recorders);
        processVariablesDataWithIndicators(
            super.processed,
            selectStatement,
            variables,
            null);
        super.processed = true;

        boolean inHybridMode = checkIfControllersInBybridMode(
            "Select.preCall",
            controllers);

        // Learn controllers receive recorded invocations, while at most one simulation controller,
        // the first available, answers the query.
        List<DatabaseController> learnControllers = DB2zAgentUtils.getAvilableControllersInLearnNode(controllers);
        DatabaseController simulationController = DB2zAgentUtils.getFirstAvilableControllerInSimulationNode(controllers);
        super.curDatabaseController = simulationController;

        // Runs after initVariable because the column lookup uses the column-retrieval SQL it
        // built.
        getColumnNamesByMode(schemaId, inHybridMode, simulationController);

        Map<DatabaseController, StatementLearnAction> learnActionMap = new HashMap<>();
        // Learn actions are built only outside hybrid mode; an exception stops the loop, so
        // controllers after the failing one get no entry in learnActionMap.
        if (!inHybridMode && learnControllers.size() > 0) {
            try {
                for (DatabaseController curController : learnControllers) {
                    DB2ConnectionHandler handler = DB2ConnectionHandler.getHandler(
                        curController,
                        schemaId);
                    String preparedSQLStatement = getPreparedSQL();
                    if (!this.isTransformedFromOtherStatement) {
                        // The XML column rewrite applies only to this statement's own SQL, not to
                        // text transformed from another statement.
                        preparedSQLStatement = rewriteSQLWithXMLColumnType(
                            preparedSQLStatement,
                            handler);
                    }
                    RecordedInvocation constructor = new RecordedInvocation(
                        com.talnoro.gotno.jdbc.fsm.reflect.Connection.prepareCall_String,
                        new Object[] { preparedSQLStatement });

                    List<RecordedInvocation> calls = new ArrayList<>();
                    // Placeholder index counts bound parameters only; a name that repeats gets a
                    // new index each time, so names A, B, A bind indexes 1, 2, 3, and a name with
                    // no matching variable is skipped without using an index.
                    int index = 1;
                    if (helper.getParameterNames() != null) {
                        for (String parameterName : helper.getParameterNames()) {
                            RecordedInvocation invocation = null;
                            for (int i = 0; i < variables.length; i++) {
                                if (parameterName.equals(
                                    variables[i].getName())) {
                                    invocation = DB2zAgentUtils.setTypedValueToReflectedPreparedStatement(
                                        index++,
                                        variables[i]);
                                    break;
                                }
                            }
                            if (invocation != null) {
                                calls.add(invocation);
                            }
                        }
                    }
                    // Execute is always the last recorded call, after all parameter setters.
                    calls.add(new RecordedInvocation(
                        PreparedStatement.execute,
                        null));
                    // Keyed by controller so the recording step below can attach the right learn
                    // action to each recorder's event.
                    learnActionMap.put(
                        curController,
                        new StatementLearnAction(
                            handler,
                            constructor,
                            calls));
                }
            } catch (DB2zAgentException e) {
                LOG.log(
                    Level.ERROR,
                    e,
                    e.getMessage());
            } catch (SQLException e) {
                DB2zAgentUtils.setSQLCode(
                    e,
                    variables);
                LOG.log(
                    Level.ERROR,
                    e,
                    e.getMessage());
            }
        }

        if (simulationController != null) {
            super.simulating = true;
            // SQLCA is initialized before the simulated run so codes set below start from a fresh
            // state.
            DB2zAgentUtils.initializeSQLCA(variablesByName);
            try {
                DB2ConnectionHandler handler = DB2ConnectionHandler.getHandler(
                    simulationController,
                    schemaId);
                String preparedSQLStatement = getPreparedSQL();
                DB2zPassthruHelper passthru = new DB2zPassthruHelper(
                    simulationController.getActivity(),
                    handler,
                    preparedSQLStatement,
                    1);
                // Passthrough is forced when the controller allows passthrough for empty results
                // and the virtual query returns nothing.
                boolean forcePassthru = false;
                if (passthru.isPassthruEmptyResults()
                    && areVirtualResultsEmpty(
                        passthru,
                        handler,
                        handler.getVirtualConnection(),
                        variables,
                        helper,
                        preparedSQLStatement)) {
                    forcePassthru = true;
                }
                if (forcePassthru || passthru.isPassthru()) {
                    // With auto-learn, the statement is re-run through preCall with a recorder
                    // built from the simulation controller while that controller is in LEARN mode,
                    // then SIMULATE mode is restored.
                    if (passthru.isAutoLearn()) {
                        List<DatabaseRecorder> recorderList = new ArrayList<>();
                        recorderList.add(DB2zAgentUtils.createRecorderFromController(
                            handler,
                            simulationController));
                        DB2zAgentUtils.setActivityModeOnController(
                            simulationController,
                            Proxy.JDBCActivity.Mode.LEARN);
                        preCall(
                            controllers,
                            schemaId,
                            recorderList,
                            variables,
                            conParam,
                            backendJobUserName,
                            variablesByName);
                        DB2zAgentUtils.setActivityModeOnController(
                            simulationController,
                            Proxy.JDBCActivity.Mode.SIMULATE);
                        handler.addPassthroughInvocation();
                    } else {
                        handler.addPassthroughInvocation();
                        // Without auto-learn the statement is left unprocessed so the caller runs
                        // it against the real database.
                        super.processed = false;
                        LOG.log(
                            Level.DEBUG,
                            MessageFormat.format(
                                GHMessages.Select_0,
                                preparedSQLStatement));
                    }
                    // Returning here skips the recording and postCall steps below; the finally
                    // block still closes the result set and statement.
                    return true;
                }

                Connection conn = handler.getVirtualConnection();
                // result and statement are inherited fields; both are closed in the finally block
                // on every exit from this try.
                result = processSimulation(
                    handler,
                    conn,
                    variables,
                    helper,
                    preparedSQLStatement);

                handler.addStubInvocation();
                if (result != null) {
                    // No first row means no data; otherwise only the first row is copied into host
                    // variables.
                    if (!result.next()) {
                        DB2zAgentUtils.setSQLCode(
                            SQLCode.NO_DATA,
                            variables);
                    } else {
                        Map<String, String> newVaues = new HashMap<>();
                        if (intoColumnList != null) {
                            // Only as many values as both lists allow are assigned: 3 INTO
                            // variables against 2 columns assign 2; 2 variables against 3 columns
                            // assign 2 and set warning 01503.
                            int size = intoColumnList.size();
                            if (size > result.getMetaData().getColumnCount()) {
                                size = result.getMetaData().getColumnCount();
                            } else if (size < result.getMetaData().getColumnCount()) {
                                DB2zAgentUtils.setSQLCode(
                                    SQLCode.SUCCESSFUL,
                                    "01503",
                                    variables);
                            }
                            for (int i = 0; i < size; i++) {
                                // Type and length stay -1 when no variable carries this INTO name.
                                int type = -1;
                                int length = -1;
                                for (DapVariable variable : variables) {
                                    if (variable.getName().equals(
                                        intoColumnList.get(
                                            i))) {
                                        type = Integer.parseInt(variable.getType());
                                        length = variable.getLength();
                                        break;
                                    }
                                }
                                String value;
                                // The encoding comes from the WRAPPER_CCSID variable when it
                                // exists and has a value, otherwise the IBM01140 encoding name is
                                // used.
                                if (variablesByName.get(
                                    CCSID_VARIABLE_NAME) != null
                                    && variablesByName.get(
                                        CCSID_VARIABLE_NAME).getValue() != null) {
                                    value = getHostVariableValueFromResultSet(
                                        result,
                                        i + 1,
                                        type,
                                        handler.getSimulationSupport(),
                                        variablesByName.get(
                                            CCSID_VARIABLE_NAME)
                                            .getValue());
                                } else {
                                    value = getHostVariableValueFromResultSet(
                                        result,
                                        i + 1,
                                        type,
                                        handler.getSimulationSupport(),
                                        "IBM01140");
                                }
                                // A string-typed value longer than the variable's declared length
                                // sets warning 01004; for example, a value of 7 characters for a
                                // length-5 variable.
                                if (isStringCobolType(
                                    type)
                                    && value != null
                                    && value.length() > length) {
                                    DB2zAgentUtils.setSQLCode(
                                        SQLCode.SUCCESSFUL,
                                        "01004",
                                        variables);
                                }
                                newVaues.put(
                                    intoColumnList.get(
                                        i),
                                    value);
                            }

                            // Values are applied by INTO variable name after the whole row has
                            // been read.
                            processVariablesDataWithValueSet(
                                selectStatement,
                                variables,
                                newVaues);

                            // A second row sets the more-than-one-row code, but the first row's
                            // values have already been assigned.
                            if (result.next())
                                DB2zAgentUtils.setSQLCode(
                                    SQLCode.SELECT_RESULTSET_MORE_THAN_ONE_ROW,
                                    variables);

                        } else {
                            // Without INTO targets nothing is assigned; since simulating is true
                            // this returns false and skips recording and postCall.
                            return !super.simulating;
                        }
                    }
                }

            } catch (SQLException e) {
                DB2zAgentUtils.setSQLCode(
                    e,
                    variables);
                LOG.log(
                    Level.ERROR,
                    e,
                    e.getMessage());
            } catch (DB2zAgentException e) {
                LOG.log(
                    Level.ERROR,
                    e,
                    e.getMessage());
            } finally {
                // Each close has its own try so a failure closing the result set does not stop the
                // statement from closing; close errors also set the SQL code.
                try {
                    if (result != null
                        && !result.isClosed())
                        result.close();
                } catch (SQLException e) {
                    DB2zAgentUtils.setSQLCode(
                        e,
                        variables);
                    LOG.log(
                        Level.ERROR,
                        e,
                        e.getMessage());
                }
                try {
                    if (statement != null
                        && !statement.isClosed())
                        statement.close();
                } catch (SQLException e) {
                    DB2zAgentUtils.setSQLCode(
                        e,
                        variables);
                    LOG.log(
                        Level.ERROR,
                        e,
                        e.getMessage());
                }
            }
        }

        if (!inHybridMode && recorders != null
            && !recorders.isEmpty()) {
            Proxy.JDBCRecordedEvent.Builder builder = Proxy.JDBCRecordedEvent.newBuilder();
            builder.setType(Proxy.JDBCRecordedEvent.Type.SQL);

            // Recordings show the source statement's text and parameters when transformed,
            // otherwise this SELECT with its own parameter handler.
            String sqlStatementForRITRSShowing = "";
            ParameterHandler usedToShowInputParamHandler = null;
            if (isTransformedFromOtherStatement) {
                sqlStatementForRITRSShowing = displaySQL;
                usedToShowInputParamHandler = inputParamaterHandler;
            } else {
                sqlStatementForRITRSShowing = selectStatement.toString();
                usedToShowInputParamHandler = helper;
            }

            if (usedToShowInputParamHandler != null) {
                // Distinct names are used here so each parameter is described once, unlike
                // binding, which visits every occurrence.
                for (String parameterName : usedToShowInputParamHandler.getDistinctParameterNames()) {
                    addParameterInfoBuilder(
                        builder,
                        parameterName,
                        variables);
                }
            }
            builder.setMessage(DB2zAgentUtils.getUnReformedSQLstatement(
                sqlStatementForRITRSShowing));

            builder.setSqlStatement(DB2zAgentUtils.getUnReformedSQLstatement(
                sqlStatementForRITRSShowing));
            builder.setStatementId(this.statementId);

            // The first recorder uses the original builder; each later one works on a clone of the
            // builder, so every event holds its own copy.
            for (DatabaseRecorder recorder : recorders) {
                if (recorders.indexOf(
                    recorder) > 0) {
                    builder = builder.clone();
                }
                SQLSingleEvent event;
                String ritId = recorder.getRitID();
                DatabaseController curController = DB2zAgentUtils
                    .getControllerByRITId(
                        ritId,
                        controllers);
                // A learn action is attached only when the recorder's RIT id maps to a controller
                // that got one in the learn loop above.
                if (curController != null
                    && learnActionMap.get(
                        curController) != null) {
                    event = new SQLSingleEvent(
                        recorder.getDatabaseURL(),
                        builder,
                        learnActionMap.get(
                            curController),
                        recorder.getRecordingURL());
                } else {
                    event = new SQLSingleEvent(
                        recorder.getDatabaseURL(),
                        builder,
                        recorder.getRecordingURL());
                }
                scheduler.schedule(
                    recorder.getDatabaseURL(),
                    event);
            }
        }

        // With a simulation controller the result-set events are recorded here; otherwise the
        // public postCall does it after the real execution.
        if (simulationController != null) {
            postCall(
                recorders,
                variables,
                variablesByName);
        }
        return !super.simulating;
    }

    /**
     * Get column name according to whether it is hybrid mode or whether it is
     * transformed from other SQL statement.
     *
     * @param schemaId
     *            The id of the schema.
     * @param inHybridMode
     *            Flag that indicates hybrid mode.
     * @param curDatabaseController
     *            The current database controller.
     */
    private void getColumnNamesByMode(
        String schemaId,
        boolean inHybridMode,
        DatabaseController curDatabaseController) {
        // Transformed statements keep the column names given to the constructor, and hybrid mode
        // resolves none.
        if (!inHybridMode
            && !this.isTransformedFromOtherStatement) {
            if (curDatabaseController != null) {
                try {
                    DB2ConnectionHandler handler = null;

                    handler = DB2ConnectionHandler.getHandler(
                        curDatabaseController,
                        schemaId);
                    // With a controller, names come from its virtual connection; otherwise from
                    // the real database connection and user names taken from preCall.
                    columnNameList = getResultSetColumnName(
                        sqlForRetrieveResultSetColumns,
                        handler.getVirtualConnection(),
                        null,
                        null,
                        true, handler);
                } catch (SQLException e) {
                    LOG.log(
                        Level.ERROR,
                        e,
                        MessageFormat.format(
                            GHMessages.Select_1,
                            e.getMessage()));
                }
            } else {
                columnNameList = getResultSetColumnName(
                    sqlForRetrieveResultSetColumns,
                    this.realDBCon,
                    this.realDBUserName,
                    this.backendJobUserName,
                    false, null);
            }
        }
    }

    /**
     * Records result-set events only when no simulation controller exists, because preCall already
     * did so in that case.
     */
    public void postCall(
        List<DatabaseController> controllers,
        List<DatabaseRecorder> recorders,
        DapVariable[] variables,
        Map<String, DapVariable> variablesByName) {
        DatabaseController simulationController = DB2zAgentUtils.getFirstAvilableControllerInSimulationNode(controllers);
        if (simulationController == null) {
            postCall(
                recorders,
                variables,
                variablesByName);
        }
    }

    /**
     *
     * @return The SelectStatement which initialized the handler
     */
    public SelectStatement getSelectStatement() {
        return selectStatement;
    }

    @Override
    protected ASTNode getPrimarySQLStatement() {
        return selectStatement;
    }

    /**
     * Sends up to two events per recorder: the column names and types, then the values now held in
     * the INTO variables.
     */
    private void postCall(
        List<DatabaseRecorder> recorders,
        DapVariable[] variables,
        Map<String, DapVariable> variablesByName) {
        if (recorders == null
            || recorders.isEmpty()
            || isTransformedFromOtherStatement) {
            // Only record the column names when no statements are transformed
            // from other type statements.
            return;
        }

        // Variable data is processed again before reading values, so the recorded values reflect
        // the state after the statement ran.
        super.processed = false;
        processVariablesDataWithIndicators(
            super.processed,
            selectStatement,
            variables,
            null);
        super.processed = true;
        resultSetId = UUID.randomUUID().toString();

        if (columnNameList != null
            && !columnNameList.isEmpty()
            && intoColumnList != null
            && !intoColumnList.isEmpty()) {
            // Columns are paired with INTO variables by position up to the shorter list: columns
            // C1, C2, C3 with variables H1, H2 record C1 and C2; a position whose INTO name
            // matches no variable is left out.
            int size = columnNameList.size();
            if (intoColumnList.size() < size)
                size = intoColumnList.size();
            Proxy.ResultSetInfo.Builder resultSet = Proxy.ResultSetInfo.newBuilder();

            resultSet.setResultSetId(resultSetId);
            for (int i = 0; i < size; i++) {
                for (DapVariable variable : variables) {
                    if (intoColumnList.get(
                        i).equals(
                            variable.getName())) {
                        resultSet.addColumnNames(columnNameList.get(
                            i));
                        // The SQL type comes from the variable's COBOL type number and length, not
                        // from the database column.
                        SQLType4HostProgram sqlType = SQLType4HostProgram.getSQLtypeByCobolType(Integer.parseInt(
                            variable.getType()),
                            variable.getLength());
                        resultSet.addColumnTypes(sqlType.toString());
                        break;
                    }
                }
            }

            // build a SQLSingleEvent for the RS meta data
            Proxy.JDBCRecordedEvent.Builder builder1 = Proxy.JDBCRecordedEvent.newBuilder();
            builder1.setType(Proxy.JDBCRecordedEvent.Type.SQL);
            builder1.setStatementId(this.statementId);
            builder1.addResultSetInfo(resultSet);

            for (DatabaseRecorder recorder : recorders) {
                if (recorders.indexOf(
                    recorder) > 0) {
                    builder1 = builder1.clone();
                }
                SQLSingleEvent event = new SQLSingleEvent(
                    recorder.getDatabaseURL(),
                    builder1,
                    recorder.getRecordingURL());
                scheduler.schedule(
                    recorder.getDatabaseURL(),
                    event);
            }
        }

        // With no data there are no values to record, so only the metadata event is sent.
        Integer currentSQLCode = DB2zAgentUtils.getSQLCode(variables);
        if (currentSQLCode != null
            && currentSQLCode.equals(
                SQLCode.NO_DATA.getValue())) {
            return;
        }

        Proxy.ResultSetInfo.Builder resultSet = Proxy.ResultSetInfo.newBuilder();

        resultSet.setResultSetId(resultSetId);
        if (columnNameList != null) {
            int size = columnNameList.size();
            // A null INTO list gives size 0, so an event with no values is still sent.
            if (intoColumnList == null) {
                size = 0;
            } else if (intoColumnList.size() < size) {
                size = intoColumnList.size();
            }
            for (int i = 0; i < size; i++) {
                for (DapVariable variable : variables) {
                    if (intoColumnList.get(
                        i).equals(
                            variable.getName())) {
                        SQLType4HostProgram sqlType = SQLType4HostProgram.getSQLtypeByCobolType(Integer.parseInt(
                            variable.getType()),
                            variable.getLength());
                        resultSet.addValueClass(sqlType.toJavaType());
                        String value = variable.getValue();
                        // Null-indicated variables and null values are recorded as the string
                        // null.
                        if (NullValue.isOfNullValue(
                            variable))
                            value = null;
                        if (value != null) {
                            resultSet.addValueString(getReadableVariableValueByType(
                                variable,
                                DB2zAgentUtils.getUnescapedString(
                                    value)));
                        } else {
                            resultSet.addValueString("null");
                        }
                        break;
                    }
                }
            }
        }

        // Carries the same statement id and result set id as the metadata event so both can be
        // joined.
        Proxy.JDBCRecordedEvent.Builder builder1 = Proxy.JDBCRecordedEvent.newBuilder();
        builder1.setType(Proxy.JDBCRecordedEvent.Type.SQL);
        builder1.setStatementId(this.statementId);
        builder1.addResultSetInfo(resultSet);

        for (DatabaseRecorder recorder : recorders) {
            if (recorders.indexOf(
                recorder) > 0) {
                builder1 = builder1.clone();
            }
            SQLSingleEvent event = new SQLSingleEvent(
                recorder.getDatabaseURL(),
                builder1,
                recorder.getRecordingURL());
            scheduler.schedule(
                recorder.getDatabaseURL(),
                event);
        }
    }

    /**
     * Parses once per preCall: gets INTO names, removes the INTO part, re-parses, builds the
     * parameter handler, then finds sub-selects before building the column-retrieval SQL, which
     * reads them.
     */
    private void initVariable(
        List<DatabaseRecorder> recorders) {
        SelectVisitor visitor = new SelectVisitor();
        selectStatement.accept(
            visitor);
        intoColumnList = visitor.getIntoColumnNameList();
        try {
            sqlWithoutIntoHost = removeIntoFrom();
            sqlStatementRemoveInto = DB2zAgentUtils.parseSQL(
                sqlWithoutIntoHost);
            helper = new ParameterHandler(
                sqlStatementRemoveInto);
            this.subSelects = getSubSelectFromSelectStatement(
                sqlStatementRemoveInto.get_sql_stmt());
            sqlForRetrieveResultSetColumns = prepareSQLForRetrieveResultSetColumn(
                sqlStatementRemoveInto);
        } catch (SQLException e) {
            LOG.log(
                Level.ERROR,
                e,
                e.getMessage());
        } catch (DB2zAgentException e) {
            LOG.log(
                Level.ERROR,
                e,
                e.getMessage());
        }

    }

    /**
     * Rebuilt on each call from the INTO-free text, turning every parameter found by helper into a
     * placeholder.
     */
    private String getPreparedSQL()
        throws DB2zAgentException,
            SQLException {
        return replaceVariableWithPlaceholder(
            sqlWithoutIntoHost,
            sqlStatementRemoveInto.get_sql_stmt(),
            helper.getParameters());
    }

    /**
     * Forces each sub-select to return no rows so only column metadata is fetched; for example,
     * SELECT A FROM T WHERE B = 1 becomes SELECT A FROM T WHERE 0 = 1, and a sub-select without
     * WHERE has it appended after its select clause.
     */
    private String prepareSQLForRetrieveResultSetColumn(
        SQLStatement sqlStatement)
        throws SQLException,
            DB2zAgentException {
        List<ASTNode> replaceNode = new ArrayList<>();
        List<String> replaceContent = new ArrayList<>();

        if (this.subSelects != null
            && this.subSelects.size() > 0) {

            for (SubSelect sel : this.subSelects) {
                if (sel.get_where_clause() != null) {
                    replaceNode.add(
                        sel.get_where_clause());
                    replaceContent.add(
                        "WHERE 0 = 1");
                } else {
                    replaceNode.add(
                        sel.get_sel_clause());
                    replaceContent.add(
                        new StringBuilder(sel.get_sel_clause().toString()).append(
                            " WHERE 0 = 1")
                            .toString());
                }
            }

            return replace(
                sqlStatement.get_sql_stmt().toString(),
                sqlStatement.get_sql_stmt(),
                replaceNode.toArray(
                    new ASTNode[replaceNode.size()]),
                replaceContent.toArray(
                    new String[replaceContent.size()]));
        }
        // Null when no sub-selects were found; the column lookup then receives a null statement.
        return null;
    }

    /**
     * Replaces each INTO-with-FROM node by FROM followed by its from-list, so only the
     * host-variable targets are dropped; without such nodes the statement text is returned
     * unchanged, and a null statement gives null.
     */
    private String removeIntoFrom()
        throws DB2zAgentException {
        if (selectStatement == null) {
            return null;
        }
        IntoFromVisitor intoFromVistitor = new IntoFromVisitor();
        selectStatement.accept(
            intoFromVistitor);
        List<IntoFrom> intoFroms = intoFromVistitor.getIntoFroms();
        String sql = selectStatement.toString();
        List<ASTNode> replaceNode = new ArrayList<>();
        List<String> replaceContent = new ArrayList<>();
        if (intoFroms != null
            && intoFroms.size() > 0) {
            for (IntoFrom intoFrom : intoFroms) {

                replaceContent.add(
                    new StringBuilder("FROM ").append(
                        intoFrom.get_from_list().toString())
                        .toString());
                replaceNode.add(
                    intoFrom);
            }
            sql = replace(
                selectStatement.toString(),
                selectStatement,
                replaceNode.toArray(
                    new ASTNode[replaceNode.size()]),
                replaceContent.toArray(
                    new String[replaceContent.size()]));
            return sql;
        }
        return sql;
    }
}
