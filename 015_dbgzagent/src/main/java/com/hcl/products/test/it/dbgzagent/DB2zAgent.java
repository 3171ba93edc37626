/*
 * Declares what the agent must provide. It has a start and stop lifecycle, and callbacks for
 * connect, execute, cursor declaration, post-processing and disconnect events. Each callback names
 * the connection by a string id and carries the caller's user details. There are also getters for
 * default settings and a list of parked session handlers that callers add to and remove from.
 * Statement events pass the SQL text, a statement id and type, and input variables, and the
 * post-processing events also fill a map of output variables.
 */
package com.hcl.products.test.it.dbgzagent;

import com.zaldarex.vie.comms.proxy.util.ProxyRegistrationException;
import com.hcl.products.test.it.dbgzagent.dap.DapVariable;

import java.io.IOException;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface DB2zAgent {

	/**
	 * DB2zAgentApplication exits with status -1 on the first three exception types and treats an
	 * interruption as a normal stop with status 0.
	 */
	void start() throws UnknownHostException, ProxyRegistrationException, IOException, InterruptedException;

	void stop();

	
	/**
	 * Calls process and passes in associated parameters.
	 */
	boolean execute(String connectionId, String userId, String userPassword, String userApplication,
			DapVariable[] variables, String sql, String stmtId, String stmtType,
			PdtdaasParkedSessionHandler pdtdaasHandler, String activityId, Map<String, DapVariable> outputVars);

	/**
	 * handles a connect event to determine matching sessions.
	 */
	void connect(String connectionId, String userId, String userPassword, String userApplication, String dbUrl,
			String dbPort, String dbLocation);

	void selectPost(String connectionId, String userId, String userPassword, String userApplication,
			DapVariable[] variables, String sql, String stmtId, String stmtType,
			Map<String, DapVariable> outputVariables);

	void declareCursor(String connectionId, String userId, String userPassword, String userApplication, 
			String stmtId, String stmtType, String associatedSql, String activityId) throws SQLException;

	void postExecute(String connectionId, String userId, String userPassword, String userApplication,
			DapVariable[] variables, String sql, String stmtId, String stmtType,
			Map<String, DapVariable> outputVariables);

	DB2zAgentRules getRules();

	// Getters for default property values
	int getPdtdaasPort();

	String getPdtdaasAddress();

	boolean getIsPdtdaasTrace();

	boolean getIsPdtdaasLaunchTrace();

	int getStatusMessageInterval();

	boolean getSkipProcessing();

	/**
	 * Unlike the other events, this one takes no password and names the requester instead of the
	 * user application.
	 */
	void disconnect(String connectionId, String userId, String requester, String dbUrl);

	List<PdtdaasParkedSessionHandler> getParkedSessionHandlers();

	void addParkedSessionHandler(PdtdaasParkedSessionHandler handler);
	
	void removeParkedSessionHandler(PdtdaasParkedSessionHandler handler);

	Map<String, CursorDeclaration> getCursorsForConnection(String connectionId);

}
