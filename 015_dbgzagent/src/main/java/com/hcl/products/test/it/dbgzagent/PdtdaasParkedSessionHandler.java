/*
 * Drives one PDTDaaS debug session over DAP so that each DB2 SQL call trapped in a host program
 * can be run for real or simulated by the DB2zAgent. A presql or postsql stopped event starts a
 * chain of requests: stackTrace for the thread, scopes for the top frame, then variables requests
 * that recurse into every container variable. Request seq numbers are mapped back to threads and
 * parent variables so the responses can be stitched together. Once every variables request for the
 * thread is answered, the agent either runs the real call, after which the thread is continued, or
 * supplies results that are written back with setVariables and followed by a skip. Disconnect is
 * guarded by a flag; it closes cursors, releases the database connection and deregisters the
 * handler.
 */
package com.hcl.products.test.it.dbgzagent;

import java.util.Arrays;
import com.hcl.products.test.it.dbgzagent.dap.DapContinueRequest;
import com.hcl.products.test.it.dbgzagent.dap.DapDisconnectRequest;
import com.hcl.products.test.it.dbgzagent.dap.DapLaunchRequest;
import com.hcl.products.test.it.dbgzagent.dap.DapMessageFromPdtdaas;
import com.hcl.products.test.it.dbgzagent.dap.DapOutputEventBody;
import com.hcl.products.test.it.dbgzagent.dap.DapProcessEventBody;
import com.hcl.products.test.it.dbgzagent.dap.DapScope;
import com.hcl.products.test.it.dbgzagent.dap.DapScopesRequest;
import com.hcl.products.test.it.dbgzagent.dap.DapScopesResponseBody;
import com.hcl.products.test.it.dbgzagent.dap.DapSetVariablesRequest;
import com.hcl.products.test.it.dbgzagent.dap.DapSetVariablesResponseBody;
import com.hcl.products.test.it.dbgzagent.dap.DapSkipRequest;
import com.hcl.products.test.it.dbgzagent.dap.DapStackTraceRequest;
import com.hcl.products.test.it.dbgzagent.dap.DapStackTraceResponseBody;
import com.hcl.products.test.it.dbgzagent.dap.DapStoppedEventBody;
import com.hcl.products.test.it.dbgzagent.dap.DapTerminateRequest;
import com.hcl.products.test.it.dbgzagent.dap.DapVariable;
import com.hcl.products.test.it.dbgzagent.dap.DapVariablesRequest;
import com.hcl.products.test.it.dbgzagent.dap.DapVariablesResponseBody;
import com.hcl.products.test.it.dbgzagent.nls.GHMessages;
import com.hcl.products.test.it.dbgzagent.utils.SQLType4HostProgram;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.timeout.ReadTimeoutException;

import java.io.IOException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Handle DAP messages for PDTDaaS session parked waiting for programs to call.
 */
public class PdtdaasParkedSessionHandler extends PdtdaasInitialSessionHandler {
	/**
	 * Substituted for the RIT id when WRAPPER_RIT_ID has no value; validateVariables treats it as
	 * a missing id.
	 */
	private static final String UNSPECIFIED_RIT_ID = "unknown";
	/**
	 * The logger is created under the DB2zAgentImpl class name, so messages from this handler go
	 * to the agent's log category.
	 */
	private static final Logger log = LoggerFactory.getLogger(DB2zAgentImpl.class.getName());

	// Launch request values
	private static final String LAUNCH_TYPE = "daas";
	private static final String LAUNCH_REQUEST = "launch";
	private static final String LAUNCH_NAME = "RIT";

	// Event type values
	private static final String PROCESS_EVENT = "process";
	private static final String THREAD_EVENT = "thread";
	private static final String STOPPED_EVENT = "stopped";
	private static final String EXITED_EVENT = "exited";
	private static final String OUTPUT_EVENT = "output";
	private static final String TERMINATED_EVENT = "terminated";
	private static final String CONTINUED_EVENT = "continued";

	// Command values
	private static final String CONTINUE_COMMAND = "continue";
	private static final String STACK_TRACE_COMMAND = "stackTrace";
	private static final String SCOPES_COMMAND = "scopes";
	private static final String VARIABLES_COMMAND = "variables";
	private static final String TERMINATE_COMMAND = "terminate";
	private static final String DISCONNECT_COMMAND = "disconnect";
	private static final String SKIP_COMMAND = "skip";
	private static final String SETVARIABLES_COMMAND = "setVariables";

	// Reason values
	private static final String STOPPED_ENTRY = "entry";
	private static final String STOPPED_PRESQL = "presql";
	private static final String STOPPED_POSTSQL = "postsql";
	private static final String STOPPED_EXCEPTION = "exception";

	// Category values
	private static final String OUTPUT_CATEGORY_TELEMETRY = "telemetry";

	// Variable names
	private static final String WRAPPER_PREFIX = "WRAPPER_";
	/**
	 * Wrapper variable names exposed by the trapped program. processVariables reads each one by
	 * exact name from the collected map, and sendSetVariables never writes back a name that starts
	 * with WRAPPER_.
	 */
	private static final String SQL_VARIABLE_NAME = "WRAPPER_STATEMENT";
	private static final String RITID_VARIABLE_NAME = "WRAPPER_RIT_ID";
	private static final String HOSTIP_VARIABLE_NAME = "WRAPPER_HOST_IP";
	private static final String HOSTNAME_VARIABLE_NAME = "WRAPPER_HOST_NAME";
	private static final String DB2SSID_VARIABLE_NAME = "WRAPPER_DB2_SSID";
	private static final String CURSOR_VARIABLE_NAME = "WRAPPER_CURSOR_DECLARATION";
	private static final String SCHEMAID_VARIABLE_NAME = "WRAPPER_RDITIMES";
	private static final String CALLTYPE_VARIABLE_NAME = "WRAPPER_TRAP_ID";
	private static final String CCSID_VARIABLE_NAME = "WRAPPER_CCSID";

	// PDTDaaS EQA messages
	private static final String PDTDAAS_FORMAT_ERROR = "EQA2304E";
	/**
	 * A variable value that starts with this code marks a value PDTDaaS could not format;
	 * validateVariables then rejects the call with this text.
	 */
	private static final String PDTDAAS_FORMAT_ERROR_TEXT = "EQA2304E Format of value failed";

	// other constants
	private static final int FIRST_FRAME = 0;
	/**
	 * stackTrace asks for up to this many frames starting at frame 0, but only the first frame
	 * returned is used for scopes.
	 */
	private static final int FRAMES_REQUESTED = 20;

	private final String debugSessionId;
	private final DB2zAgent db2zAgent;
	/**
	 * Number of presql calls between progress log lines; it is read once from the agent in the
	 * constructor.
	 */
	private final int statusMessageInterval;

	// Ignorable variables
	private final String[] ignored = { "SQLCAID", "SQLCABC", "SQLERRP", "SQLWARN", "SQLWARN(1)", "SQLWARN(2)",
			"SQLWARN(3)", "SQLWARN(4)", "SQLWARN(5)", "SQLWARN(6)", "SQLWARN(7)", "SQLWARN(8)", "SQLWARN(9)",
			"SQLWARN(10)", "SQLWARN(11)" };
	/**
	 * SQLCA bookkeeping fields are excluded from child fetching, from the saved pre/post maps and
	 * from setVariables write-back.
	 */
	private final Set<String> ignoredVariables = new HashSet<>(Arrays.asList(ignored));

	// State keeping maps
	private Map<Integer, Integer> stackTraceReqThreads = new HashMap<>();
	/**
	 * The Integer-keyed maps here are keyed by DAP request seq. They record what the matching
	 * response needs: the thread it was for, whether a variables response has arrived, the parent
	 * container of a variables request, and the pending setVariables request. Entries for
	 * stackTrace, scopes and variables requests are never removed, so the completion check in the
	 * variables response also scans earlier requests that were already answered.
	 */
	private Map<Integer, Integer> scopesReqThreads = new HashMap<>();
	private Map<Integer, Integer> variablesReqThreads = new HashMap<>();
	private Map<Integer, Boolean> variablesResponseStatuses = new HashMap<>();
	private Map<Integer, DapVariable> parentVariablesByReqSeq = new HashMap<>();
	private Map<Integer, Integer> setVariableReqThreads = new HashMap<>();
	private Map<Integer, DapSetVariablesRequest> setVariableReqByReqSeq = new HashMap<>();
	/**
	 * Variables collected at the current presql or postsql stop, keyed by name. A later variable
	 * with the same name, including a nested child, replaces an earlier one.
	 */
	private Map<String, DapVariable> preCallVariables = new HashMap<>();
	private Map<String, DapVariable> postCallVariables = new HashMap<>();

	/**
	 * sqlStatements maps SQL text to a generated statement id. databaseConnections maps the
	 * host+SSID+schema text to a connection id. cursorDeclarations maps declaration+schema text to
	 * a cursor id. ritIDs maps each connection id to the RIT id it was opened for.
	 */
	private HashMap<String, String> sqlStatements = new HashMap<>();
	private Map<String, String> databaseConnections = new HashMap<>();
	private HashMap<String, String> cursorDeclarations = new HashMap<>();
	private HashMap<String, String> ritIDs = new HashMap<>();
	/**
	 * Per-thread state: the variablesReference of the thread's last scope, used as the parent of
	 * top-level variables; why the thread last stopped; and whether a skip was sent, so the
	 * following postsql stop is continued without reading variables again.
	 */
	private Map<Integer, Integer> scopesVariablesReferenceByThread = new HashMap<>();
	private Map<Integer, StopReason> stopReasonByThread = new HashMap<>();
	private Map<Integer, Boolean> isSkipSentByThread = new HashMap<>();

	// simple data elements
	private String connectionId = null;
	/**
	 * connectionId, ritId, hostName and db2Ssid are overwritten by each processVariables call and
	 * describe the latest trapped call. sendDisconnect uses connectionId and ritId.
	 */
	private String ritId = null;
	/**
	 * Copied from the agent's skip-processing setting; when true, every stopped event is continued
	 * at once.
	 */
	private boolean doNotProcess = false;
	/**
	 * Thread id from the most recent stopped event. The variables response path saves variables
	 * and sends continue for this thread, not for the thread recorded with the request.
	 */
	private int stoppedThreadId;

	/**
	 * Host name and IP from the process event. getHostName uses them when the wrapper host
	 * variables are null or hold the text null.
	 */
	private String hostNameFromProcessEvent = null;
	private String hostIpFromProcessEvent = null;
	private final String userId;
	private String programName = null;
	private String hostName = null;
	private String db2Ssid = null;

	private boolean noRecordersOrStubsListening = false;
	/**
	 * Set through setStubStopped. While it is true and no terminate has been sent from this check,
	 * the next response or event sends one terminate.
	 */
	private boolean isStubbingOrRecordingStopped = false;

	/**
	 * isSentTerminate gates the stubbing-stopped terminate and is also set when a setVariables
	 * request fails. isSentDisconnect makes disconnect go out once, whether a terminate response
	 * or a terminated event triggers it.
	 */
	private boolean isSentTerminate = false;
	private boolean isSentDisconnect = false;

	/**
	 * Count of presql calls handed to the agent's execute; it is logged every
	 * statusMessageInterval calls and again on disconnect.
	 */
	private Integer callCount = 0;

	/**
	 * @return the ritId
	 */
	public String getRitId() {
		return this.ritId;
	}

	public Map<String, String> getDatabaseConnections() {
		return this.databaseConnections;
	}

	public Map<String, String> getRitIDs() {
		return this.ritIDs;
	}

	public static String getHostnameVariableName() {
		return HOSTNAME_VARIABLE_NAME;
	}

	public void setStubStopped(boolean stoppedFlag) {
		this.isStubbingOrRecordingStopped = stoppedFlag;
	}

	/**
	 * Create an instance of PdtdaasParkedSessionHandler
	 *
	 * @param debugSessionId The debug session to be used for this debugging
	 *                       session.
	 * @param db2zAgent      The instance of DB2zAgent that owns this debugging
	 *                       session.
	 * @param userId         The user id to use for this debugging session.
	 */
	public PdtdaasParkedSessionHandler(String debugSessionId, DB2zAgent db2zAgent, String userId) {
		// The handler registers itself with the agent, and sendDisconnect undoes that. The
		// skip-processing flag and the status interval are read from the agent once, here.
		super(db2zAgent);
		this.db2zAgent = db2zAgent;
		db2zAgent.addParkedSessionHandler(this);
		this.debugSessionId = debugSessionId;
		this.userId = userId;
		this.doNotProcess = db2zAgent.getSkipProcessing();
		this.statusMessageInterval = db2zAgent.getStatusMessageInterval();

		// A session id of jUnit starts with an empty program name instead of null.
		if (debugSessionId.equals("jUnit")) {
			userId = "DBJUNIT";
			this.programName = "";
		}

	}

	@Override
	public void exceptionCaught(final ChannelHandlerContext ctx, Throwable ex) throws IOException {

		// A read timeout closes the channel instead of going to the inherited handling; any other
		// exception goes to the superclass.
		if (ex instanceof ReadTimeoutException) {
			log.log(Level.ERROR, GHMessages.PdtdaasParkedSessionHandler_0);
			ctx.channel().close();
		} else {
			// If it is not a ReadTimeoutException call super.
			super.exceptionCaught(ctx, ex);
		}
	}

	/**
	 * Handles DAP responses. A stackTrace, scopes or variables response triggers the next request
	 * of the chain, using the thread recorded under the response's request_seq. Continue and skip
	 * responses are only logged.
	 */
	@Override
	/**
	 * Process responses for a parked session.
	 * @param ctx			  -IN	Netty ChannelHandlerContext
	 * @param messageIn       -IN	DapMessageFromPdtdaas instance
	 * @param messageInString -IN	DAP message string
	 */
	public void processParkedSessionResponses(final ChannelHandlerContext ctx, DapMessageFromPdtdaas messageIn,
			String messageInString) throws IOException {

		// Once stubbing or recording has stopped, the first message after that sends a single
		// terminate. Unlike the event path, the response is still processed afterwards.
		if (isStubbingOrRecordingStopped && !isSentTerminate) {

			if(isStubbingOrRecordingStopped)
				log.log(Level.INFO,
						MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_41, programName, callCount));

			sendTerminate(ctx);
			this.isSentTerminate = true;
		}
		DapMessageFromPdtdaas messageFromPdtdaas = messageIn;
		// Take appropriate action based on the command response
		switch (messageFromPdtdaas.getCommand()) {

		case CONTINUE_COMMAND:
			if (messageIn.getSuccess()) {
				log.log(Level.DEBUG, MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_1, messageInString));
			} else {
				log.log(Level.ERROR, MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_2, messageInString));

			}
			break;

		case STACK_TRACE_COMMAND:
			if (messageIn.getSuccess()) {
				log.log(Level.DEBUG, MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_3, messageInString));

				DapStackTraceResponseBody stackResponseBody = mapper.readValue(messageIn.getBody().toString(),
						DapStackTraceResponseBody.class);

				// Only the top frame (index 0) is asked for scopes, for the thread the stackTrace
				// request was sent for.
				sendScopes(ctx, stackResponseBody.getStackFrames().get(FIRST_FRAME).getId(),
						stackTraceReqThreads.get(messageIn.getRequest_seq()));

			} else {
				log.log(Level.ERROR, MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_4, messageInString));
			}
			break;

		case SCOPES_COMMAND:
			if (messageIn.getSuccess()) {
				log.log(Level.DEBUG, MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_5, messageInString));

				DapScopesResponseBody scopesResponseBody = mapper.readValue(messageIn.getBody().toString(),
						DapScopesResponseBody.class);

				// Every scope gets its own variables request. The thread's scope reference is
				// overwritten for each scope, so the map keeps the last scope's reference, and
				// top-level variables later get that as their parent.
				int programVariablesReference = 0;
				int thread = scopesReqThreads.get(messageIn.getRequest_seq());
				for (DapScope scope : scopesResponseBody.getScopes()) {
					programVariablesReference = scope.getVariablesReference();
					scopesVariablesReferenceByThread.put(thread, programVariablesReference);
					sendVariables(ctx, programVariablesReference, null, thread);
				}

			} else {
				log.log(Level.ERROR, MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_6, messageInString));

			}
			break;

		case VARIABLES_COMMAND:
			if (messageIn.getSuccess()) {
				log.log(Level.DEBUG, MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_7, messageInString));

				DapVariablesResponseBody variablesResponseBody = mapper.readValue(messageIn.getBody().toString(),
						DapVariablesResponseBody.class);

				// This request is marked answered before the scan, so a response that needs no
				// further child requests can complete the thread.
				int reqSeq = messageIn.getRequest_seq();
				int respThread = variablesReqThreads.get(reqSeq);

				variablesResponseStatuses.put(reqSeq, true);

				boolean allResponsesReceived = true;
				DapVariable parentVariable = parentVariablesByReqSeq.get(reqSeq);
				int varRef;
				// Children of a container are attached to the parent variable recorded for this
				// request and take its reference as their parent; top-level variables take the
				// scope reference instead. This parent reference is what setVariables later uses
				// to address a leaf.
				for (DapVariable variable : variablesResponseBody.getVariables()) {
					if (parentVariable != null) {
						parentVariable.addChild(variable);
						variable.setParentVariablesReference(parentVariable.getVariablesReference());
					} else {
						variable.setParentVariablesReference(scopesVariablesReferenceByThread.get(respThread));
					}

					// A positive variablesReference marks a container. Its children are requested
					// recursively, and each new request starts out unanswered, which holds back
					// completion until it arrives.
					varRef = variable.getVariablesReference();
					if (varRef > 0 && !ignoredVariables.contains(variable.getName())) {
						sendVariables(ctx, varRef, variable, respThread);
					}
				}

				// Any request for this thread still marked false means more responses are pending.
				// For example, scope request 10 returns group G with reference 5, so request 11 is
				// sent. While 10 is processed, 11 is still false, so processing waits. When 11
				// arrives holding only leaves, every request is true and processing runs.
				for (Map.Entry<Integer, Integer> entry : variablesReqThreads.entrySet()) {
					if (entry.getValue() == respThread && variablesResponseStatuses.get(entry.getKey()) == false) {
						allResponsesReceived = false;
						break;
					}
				}

				// Saved under stoppedThreadId's stop reason. Variables from every response,
				// containers and children alike, go into one flat name map.
				saveVariables(variablesResponseBody, stoppedThreadId);

				// processVariables returns false when the agent simulated the call. The thread
				// then stays stopped, and the setVariables response followed by a skip resumes it
				// instead of a continue.
				if (allResponsesReceived) {
					boolean doContinue = processVariables(ctx, respThread);
					if (doContinue) {
						sendContinue(ctx, stoppedThreadId);
					}
				}

			} else {
				log.log(Level.ERROR, MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_8, messageInString));

			}
			break;

		case SETVARIABLES_COMMAND:
			// The body is parsed and the pending entry removed before success is checked, so a
			// failed response also stops counting as outstanding.
			DapSetVariablesResponseBody setVariablesResponseBody = mapper.readValue(messageIn.getBody().toString(),
					DapSetVariablesResponseBody.class);

			int reqSeq = messageIn.getRequest_seq();
			int respThread = setVariableReqThreads.get(reqSeq);
			setVariableReqThreads.remove(reqSeq);
			if (messageIn.getSuccess()) {
				log.log(Level.DEBUG, MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_9, messageInString));

				// if set variables in the client following a simulate pre or post call,
				// continuation dependends on reset having happened. So need to check that all
				// responses for the thread have been received before continuing.
				boolean allResponsesReceived = true;
				// Skip is sent only when no other setVariables request for the same thread is
				// still outstanding.
				for (Map.Entry<Integer, Integer> entry : setVariableReqThreads.entrySet()) {
					if (entry.getValue() == respThread) {
						allResponsesReceived = false;
						break;
					}
				}

				if (allResponsesReceived) {
					sendSkip(ctx, respThread);
				}

			} else {
				log.log(Level.ERROR,
						MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_10, messageInString));
				// A failed write-back terminates the session instead of sending a skip.
				sendTerminate(ctx);
				isSentTerminate = true;
			}
			setVariableReqByReqSeq.remove(reqSeq);
			break;

		case SKIP_COMMAND:
			if (messageIn.getSuccess()) {
				log.log(Level.DEBUG, MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_11, messageInString));
			} else {
				log.log(Level.ERROR,
						MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_12, messageInString));

			}
			break;

		case TERMINATE_COMMAND:
			if (messageIn.getSuccess()) {
				log.log(Level.DEBUG,
						MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_13, messageInString));
			} else {
				log.log(Level.ERROR,
						MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_14, messageInString));

			}
			// Disconnect follows the terminate response whether it succeeded or not, but only
			// once.
			if (!this.isSentDisconnect) {
				sendDisconnect(ctx);
				this.isSentDisconnect = true;
			}

			break;

		case DISCONNECT_COMMAND:
			if (messageIn.getSuccess()) {
				log.log(Level.DEBUG,
						MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_15, messageInString));
				// Only a successful disconnect closes the channel.
				ctx.close();
			} else {
				log.log(Level.ERROR,
						MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_16, messageInString));
			}
			break;

		default:
			log.log(Level.WARNING, MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_17, messageInString));
		}
	}

	public boolean isNoRecordersOrStubsListening() {
		return noRecordersOrStubsListening;
	}

	public void setNoRecordersOrStubsListening(boolean noRecordersOrStubsListening) {
		this.noRecordersOrStubsListening = noRecordersOrStubsListening;
	}

	@Override
	/**
	 * Process events for a parked session
	 * @param ctx			  -IN	Netty ChannelHandlerContext
	 * @param messageIn       -IN	DapMessageFromPdtdaas instance
	 * @param messageInString -IN	DAP message string
	 */
	public void processParkedSessionEvents(final ChannelHandlerContext ctx, DapMessageFromPdtdaas messageIn,
			String messageInString) throws IOException {

		// Same stubbing-stopped check as for responses, but here the event itself is dropped after
		// terminate is sent.
		if (isStubbingOrRecordingStopped && !isSentTerminate) {

			if(isStubbingOrRecordingStopped)
				log.log(Level.INFO,
						MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_41, programName, callCount));

			sendTerminate(ctx);
			this.isSentTerminate = true;
			return;
		}

		DapMessageFromPdtdaas messageFromPdtdaas = messageIn;
		// Take appropriate action based on the event response
		{
			switch (messageFromPdtdaas.getEvent()) {
			case OUTPUT_EVENT:
				log.log(Level.DEBUG, MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_38, messageInString));

				DapOutputEventBody outputEventBody = mapper.readValue(messageIn.getBody().toString(),
						DapOutputEventBody.class);

				// Only telemetry output is logged at INFO, with the engine version taken from its
				// data.
				if (outputEventBody.getCategory().equals(OUTPUT_CATEGORY_TELEMETRY)) {
					log.log(Level.INFO, MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_39,
							outputEventBody.getData().getEngineVersion()));
				}
				break;

			case THREAD_EVENT:
				// if both config done and launch response have been received, log and do
				// nothing else,
				if (configurationDoneReceived && launchResponseReceived) {
					// This is a thread event on receipt of a call from RIT
					log.log(Level.DEBUG,
							MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_19, messageInString));
				} else {
					log.log(Level.DEBUG,
							MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_20, messageInString));
				}
				break;

			case STOPPED_EVENT:
				log.log(Level.DEBUG,
						MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_21, messageInString));
				DapStoppedEventBody stoppedEventBody = mapper.readValue(messageIn.getBody().toString(),
						DapStoppedEventBody.class);
				// Recorded for the whole gathering chain that follows; the variables response uses
				// it.
				stoppedThreadId = stoppedEventBody.getThreadId();

				// With processing disabled, every stop is continued whatever its reason, and no
				// stop reason is recorded.
				if (this.doNotProcess) {
					// ignore stop and continue
					log.log(Level.INFO, MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_22, messageInString));

					sendContinue(ctx, stoppedEventBody.getThreadId());
				}

				// Entry only has code to log or send continue
				else if (stoppedEventBody.getReason().equals(STOPPED_ENTRY)) {
					stopReasonByThread.put(stoppedThreadId, StopReason.ENTRY);
					sendContinue(ctx, stoppedEventBody.getThreadId());

				} else if (stoppedEventBody.getReason().equals(STOPPED_PRESQL)) {
					stopReasonByThread.put(stoppedThreadId, StopReason.PRESQL);
					// Clearing at each presql stop keeps variables from the previous call out of
					// this one.
					preCallVariables.clear();
					sendStackTrace(ctx, stoppedEventBody.getThreadId(), FIRST_FRAME, FRAMES_REQUESTED);

				} else if (stoppedEventBody.getReason().equals(STOPPED_POSTSQL)) {
					stopReasonByThread.put(stoppedThreadId, StopReason.POSTSQL);
					postCallVariables.clear();

					// A postsql stop after a skip ends a simulated call whose results were already
					// written back, so it is continued at once. After a real call the variables
					// are gathered again for postExecute.
					if (isSkipSentByThread.get(stoppedThreadId)) {
						sendContinue(ctx, stoppedEventBody.getThreadId());
					}
					// i.e. the postsql stop is not the result of a skip sent
					else {
						sendStackTrace(ctx, stoppedEventBody.getThreadId(), FIRST_FRAME, FRAMES_REQUESTED);
					}

				} else if (stoppedEventBody.getReason().equals(STOPPED_EXCEPTION)) {
					// Exception stops are only logged and continued. A stop with any other reason
					// gets no reply here.
					stopReasonByThread.put(stoppedThreadId, StopReason.EXCEPTION);
					log.log(Level.INFO,
							MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_23, messageInString));
					sendContinue(ctx, stoppedEventBody.getThreadId());
				}
				break;

			case EXITED_EVENT:
				log.log(Level.DEBUG,
						MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_24, messageInString));
				// An exited event is answered with terminate; the terminate response then leads to
				// disconnect.
				sendTerminate(ctx);

				break;
			case TERMINATED_EVENT:
				log.log(Level.DEBUG,
						MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_25, messageInString));

				// A terminated event sends disconnect unless one was already sent.
				if (!this.isSentDisconnect) {
					sendDisconnect(ctx);
					this.isSentDisconnect = true;
				}
				break;

			case CONTINUED_EVENT:
				log.log(Level.DEBUG,
						MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_36, messageInString));
				break;
			case PROCESS_EVENT:
				log.log(Level.DEBUG,
						MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_18, messageInString));

				DapProcessEventBody processBody = mapper.readValue(messageIn.getBody().toString(),
						DapProcessEventBody.class);

				// The process name must contain Program:. The trimmed text between the first
				// marker and any next one becomes programName; for example, JOB1 Program: PAYROLL
				// gives PAYROLL.
				String[] nameParts = processBody.getName().split("Program:");
				this.programName = nameParts[1].trim();
				this.hostNameFromProcessEvent = processBody.getHostName();
				this.hostIpFromProcessEvent = processBody.getHostIP();
				break;

			default:
				log.log(Level.WARNING,
						MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_26, messageInString));
				break;
			}
		}
	}

	/**
	 * Builds the daas launch request. The session id is first set to debugSessionId and then to
	 * the wildcard, so the request sent carries * as both session and process filter, with
	 * terminate-and-abend on and tracing taken from the agent.
	 */
	@Override
	/**
	 * Send a launch command
	 */
	public void sendLaunch(final ChannelHandlerContext ctx) throws IOException {

		DapLaunchRequest launchRequest = new DapLaunchRequest();

		launchRequest.setCommand(LAUNCH_REQUEST);
		launchRequest.setType("request");
		launchRequest.setSeq(++seq);

		launchRequest.getArguments().setType(LAUNCH_TYPE);
		launchRequest.getArguments().setRequest(LAUNCH_REQUEST);
		launchRequest.getArguments().setName(LAUNCH_NAME);
		launchRequest.getArguments().setSessionId(debugSessionId);

		// set prog filter to all
		launchRequest.getArguments().setSessionId("*");
		launchRequest.getArguments().setProcess("*");
		launchRequest.getArguments().setTerminateAndAbend(true);
		launchRequest.getArguments().setTrace(db2zAgent.getIsPdtdaasLaunchTrace());

		launchRequest.getArguments().setDebugServer("8005");

		String messageOutString = mapper.writeValueAsString(launchRequest);
		log.log(Level.DEBUG, MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_27, messageOutString));
		addDapHeaderAndSend(ctx, messageOutString);
	}

	private void sendContinue(final ChannelHandlerContext ctx, int threadId) throws IOException {

		// Each request takes the next value of the inherited seq counter. Continue records no
		// state, because its response is only logged.
		DapContinueRequest continueRequest = new DapContinueRequest();

		continueRequest.setCommand(CONTINUE_COMMAND);
		continueRequest.setType("request");
		continueRequest.setSeq(++seq);

		continueRequest.getArguments().setThreadId(threadId);

		String messageOutString = mapper.writeValueAsString(continueRequest);
		log.log(Level.DEBUG, MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_28, messageOutString));
		addDapHeaderAndSend(ctx, messageOutString);
	}

	private void sendStackTrace(final ChannelHandlerContext ctx, int threadId, int startFrame, int framesRequested)
			throws IOException {

		DapStackTraceRequest stackTraceRequest = new DapStackTraceRequest();

		stackTraceRequest.setCommand(STACK_TRACE_COMMAND);
		stackTraceRequest.setType("request");
		stackTraceRequest.setSeq(++seq);
		// The thread is stored under the new seq so that the stackTrace response can hand it to
		// sendScopes.
		stackTraceReqThreads.put(seq, threadId);

		stackTraceRequest.getArguments().setThreadId(threadId);
		stackTraceRequest.getArguments().setStartFrame(startFrame);
		stackTraceRequest.getArguments().setLevels(framesRequested);

		String messageOutString = mapper.writeValueAsString(stackTraceRequest);
		log.log(Level.DEBUG, MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_29, messageOutString));
		addDapHeaderAndSend(ctx, messageOutString);
	}

	private void sendScopes(final ChannelHandlerContext ctx, int topFrame, int threadId) throws IOException {

		DapScopesRequest scopesRequest = new DapScopesRequest();

		scopesRequest.setCommand(SCOPES_COMMAND);
		scopesRequest.setType("request");
		scopesRequest.setSeq(++seq);
		// The thread is stored under the scopes request seq so that every variables request sent
		// from the response is tied to it.
		scopesReqThreads.put(seq, threadId);

		scopesRequest.getArguments().setFrameId(topFrame);

		String messageOutString = mapper.writeValueAsString(scopesRequest);
		log.log(Level.DEBUG, GHMessages.PdtdaasParkedSessionHandler_57, messageOutString);
		addDapHeaderAndSend(ctx, messageOutString);
	}

	private void sendVariables(final ChannelHandlerContext ctx, int variablesReference, DapVariable parentVariable,
			int threadId) throws IOException {

		DapVariablesRequest variablesRequest = new DapVariablesRequest();

		variablesRequest.setCommand(VARIABLES_COMMAND);
		variablesRequest.setType("request");
		variablesRequest.setSeq(++seq);
		// The request is registered as unanswered before it is sent. When a parent container is
		// given, it is stored under the same seq so the response can attach the children to it.
		variablesReqThreads.put(seq, threadId);

		variablesRequest.getArguments().setvariablesReference(variablesReference);

		String messageOutString = mapper.writeValueAsString(variablesRequest);
		log.log(Level.DEBUG, MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_30, messageOutString));
		variablesResponseStatuses.put(seq, false);
		addDapHeaderAndSend(ctx, messageOutString);

		if (parentVariable != null) {
			parentVariablesByReqSeq.put(seq, parentVariable);
		}
	}

	private void sendSetVariables(final ChannelHandlerContext ctx, DapVariable[] newVariables, int threadId)
			throws IOException {

		DapSetVariablesRequest setVariablesRequest = new DapSetVariablesRequest();
		setVariablesRequest.setType("request");
		setVariablesRequest.setSeq(++seq);

		// Only changed leaf variables are written back: updated, not WRAPPER_, with
		// variablesReference 0, and not an SQLCA field. Each one is addressed by its parent's
		// variablesReference as text plus its name. For example, a changed HV1 under group
		// reference 7 goes out as 7, HV1 and its value. The request is sent even when no variable
		// qualifies.
		for (DapVariable variable : newVariables) {
			if (variable.isUpdated() && !variable.getName().startsWith(WRAPPER_PREFIX)
					&& (variable.getVariablesReference() == 0) &&
					!ignoredVariables.contains(variable.getName())) {
				setVariablesRequest.getArguments().addVariablesValue(String.valueOf(variable.getParentVariablesReference()),
						variable.getName(), variable.getValue());
			}
		}
		// Registering the seq lets the setVariables response find the thread and decide when to
		// send a skip.
		setVariableReqThreads.put(seq, threadId);
		setVariableReqByReqSeq.put(setVariablesRequest.getSeq(), setVariablesRequest);

		String messageOutString = mapper.writeValueAsString(setVariablesRequest);
		addDapHeaderAndSend(ctx, messageOutString);
	}

	private void sendSkip(final ChannelHandlerContext ctx, int threadId) throws IOException {

		DapSkipRequest skipRequest = new DapSkipRequest();
		// The thread is marked before sending, so the postsql stop that the skip produces is
		// continued rather than processed again.
		isSkipSentByThread.put(threadId, true);
		skipRequest.setType("request");
		skipRequest.setSeq(++seq);

		skipRequest.getArguments().setThreadId(threadId);

		String messageOutString = mapper.writeValueAsString(skipRequest);
		log.log(Level.DEBUG,
				MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_32, messageOutString));
		addDapHeaderAndSend(ctx, messageOutString);
	}

	private void sendTerminate(final ChannelHandlerContext ctx) throws IOException {

		DapTerminateRequest terminateRequest = new DapTerminateRequest();

		terminateRequest.setCommand(TERMINATE_COMMAND);
		terminateRequest.setType("request");
		terminateRequest.setSeq(++seq);

		// Terminate is sent with restart false; its response leads to disconnect.
		terminateRequest.getArguments().setRestart(false);

		String messageOutString = mapper.writeValueAsString(terminateRequest);
		log.log(Level.DEBUG, MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_33, messageOutString));
		addDapHeaderAndSend(ctx, messageOutString);
	}

	private void sendDisconnect(final ChannelHandlerContext ctx) throws IOException {

		// The current cursor of every declaration on this connection is closed before the agent
		// drops the connection.
		if (db2zAgent.getCursorsForConnection(connectionId) != null) {
			Map<String, CursorDeclaration> connectionCursors = db2zAgent.getCursorsForConnection(connectionId);

			for (CursorDeclaration cursor : connectionCursors.values()) {
				if (cursor.getCurrentCursor() != null) {
					cursor.getCurrentCursor().close(null);
				}
			}
		}
		db2zAgent.disconnect(connectionId, ritId, programName, userId);

		// Deregistering undoes the registration made in the constructor.
		db2zAgent.removeParkedSessionHandler(this);

		DapDisconnectRequest disconnectRequest = new DapDisconnectRequest();
		disconnectRequest.setCommand(DISCONNECT_COMMAND);
		disconnectRequest.setType("request");
		disconnectRequest.setSeq(++seq);

		disconnectRequest.getArguments().setRestart(false);

		String messageOutString = mapper.writeValueAsString(disconnectRequest);
		log.log(Level.DEBUG, MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_34, messageOutString));
		addDapHeaderAndSend(ctx, messageOutString);

		// The final call count and program name are logged after the disconnect request is sent.
		log.log(Level.INFO, MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_40, callCount, programName));

	}


	/**
	 * Store the received variables as pre-call or post-call variables according
	 * to the stop reason of the thread.
	 */
	public void saveVariables(DapVariablesResponseBody variablesResponseBody, int respThread) throws IOException {

		// Process variables
		for (DapVariable variable : variablesResponseBody.getVariables()) {
			// SQLCA names are not stored, and a thread whose stop reason is neither presql nor
			// postsql stores nothing.
			if (!ignoredVariables.contains(variable.getName())) {
				if (stopReasonByThread.get(respThread) == StopReason.PRESQL) {
					preCallVariables.put(variable.getName(), variable);
				}

				else if (stopReasonByThread.get(respThread) == StopReason.POSTSQL) {
					postCallVariables.put(variable.getName(), variable);
				}
			}
		}

	}

	/**
	 * Validate the variables. Return Invalid message to pass to the handling of the
	 * PRESQL event.
	 */
	private String validateVariables(DapVariable[] variables, String sqlStatement, String hostName) throws IOException {

		for (DapVariable variable : variables) {
			// The first variable whose value begins with the format-error code fails validation,
			// and the message names that variable. This is how unsupported SQL types such as
			// double show up.
			if (variable.getValue() != null && variable.getValue().startsWith(PDTDAAS_FORMAT_ERROR)) // for unsupported
																										// SQL
																										// datatypes
																										// eg double
			{
				log.log(Level.ERROR, MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_35,
						PDTDAAS_FORMAT_ERROR_TEXT, variable.getName(), sqlStatement, this.ritId));
				return MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_37,
						PDTDAAS_FORMAT_ERROR_TEXT, variable.getName());

			}
		}

		// After the value check, a missing host name fails. Then an unknown RIT id with neither a
		// program name nor a user id fails. A null result means the variables are valid.
		if (hostName == null) {
			log.log(Level.ERROR, GHMessages.PdtdaasParkedSessionHandler_66);
			return GHMessages.PdtdaasParkedSessionHandler_66;

		}

		if (this.ritId.equals(UNSPECIFIED_RIT_ID) && this.programName == null && this.userId == null) {
			log.log(Level.ERROR, GHMessages.PdtdaasParkedSessionHandler_66);
			return GHMessages.PdtdaasParkedSessionHandler_66;

		}

		return null;
	}

	private void setVariableLengths(DapVariable[] variables) {

		for (DapVariable variable : variables) {

			// When a variable's type text is the numeric COBOL CHAR type, its length is reset to
			// the current value's length; for example, value ABC gives length 3. A null or empty
			// type is left alone.
			if (((variable.getType() != null) && !variable.getType().equals(""))
					&& (Integer.valueOf(variable.getType()) == SQLType4HostProgram.CHAR.getCobolType())) {
				variable.setLength(variable.getValue().length());
			}
		}

	}

	/**
	 * Process the collected variables at a presql or postsql stop. At presql the
	 * agent executes the call; at postsql the agent's post-execute processing is
	 * run when recorders are registered.
	 *
	 * @return true if the stopped thread should be continued
	 * @throws IOException
	 */
	public boolean processVariables(final ChannelHandlerContext ctx, int respThread) throws IOException {
		String sqlStatement = null;
		String cursorDeclaration = null;
		String schemaId = null;
		String statementId = null;
		String cursorID = null;

		// uses threadid to determine if we are processing presql or postsql
		Map<String, DapVariable> variablesByName = stopReasonByThread.get(respThread) == StopReason.PRESQL
				? preCallVariables : postCallVariables;
		DapVariable[] variables = variablesByName.values().toArray(new DapVariable[variablesByName.values().size()]);

		// The statement, cursor, RIT id, host, schema and SSID wrapper variables must be present
		// in the map; their values may be null.
		sqlStatement = variablesByName.get(SQL_VARIABLE_NAME).getValue();
		cursorDeclaration = variablesByName.get(CURSOR_VARIABLE_NAME).getValue();

		// The RIT id is upper-cased, or set to unknown when it has no value.
		this.ritId = variablesByName.get(RITID_VARIABLE_NAME).getValue() == null ? UNSPECIFIED_RIT_ID
				: variablesByName.get(RITID_VARIABLE_NAME).getValue().toUpperCase();

		this.hostName = getHostName(variablesByName);

		schemaId = variablesByName.get(SCHEMAID_VARIABLE_NAME).getValue();

		this.db2Ssid = variablesByName.get(DB2SSID_VARIABLE_NAME).getValue();

		// Ids come from the per-handler caches. The first sighting of a statement, connection key
		// or cursor key creates a new id, and for connections and cursors it also runs a connect
		// or declare through the agent.
		statementId = determineStatementId(sqlStatement);

		this.connectionId = determineDatabaseConnectionID(hostName, db2Ssid, schemaId, this.ritId);

		boolean isBadSQL = false;
		// A failing cursor declaration is logged and marks the SQL as bad instead of propagating.
		try {
			cursorID = determineCursorID(cursorDeclaration, statementId, schemaId, this.connectionId, this.ritId);
		} catch (SQLException sqlE) {
			log.log(Level.ERROR, sqlE, sqlE.getMessage());
			isBadSQL = true;
		}

		setVariableLengths(variables);

		String invalidVariableMessage = validateVariables(variables, sqlStatement, hostName);

		if (stopReasonByThread.get(respThread) == StopReason.PRESQL) {

			// At presql the agent decides the outcome: true means the real DB2 call runs, and
			// false means results were placed in the variables to simulate it.
			boolean performRealDB2Call = this.db2zAgent.execute(sqlStatement, this.connectionId, statementId, schemaId,
					variables, this.ritId, this.programName, this.userId, this, invalidVariableMessage, variablesByName);
			this.callCount = this.callCount + 1;

			// For example, with an interval of 100, the 100th, 200th and later multiples log
			// progress.
			if (this.callCount % this.statusMessageInterval == 0) {
				log.log(Level.INFO, MessageFormat.format(GHMessages.PdtdaasParkedSessionHandler_40, callCount,
						this.programName));
			}

			// No callable statement to use
			if (isBadSQL || invalidVariableMessage != null) {
				// A bad cursor declaration or invalid variables sends terminate, yet the
				// processing below still runs.
				sendTerminate(ctx);
			}

			// no real DB2 call: send back the updated variables and skip the call
			if (!performRealDB2Call) {
				// Without a channel nothing is written back. The presql variables are cleared, and
				// false tells the caller not to continue, because the skip after setVariables
				// resumes the thread.
				if (ctx != null) {
					sendSetVariables(ctx, variables, respThread);
				}
				preCallVariables.clear();
				return false;

			} else {
				// Records that no skip was sent, so the coming postsql stop gathers variables
				// again.
				isSkipSentByThread.put(respThread, false);
			}

		} else if (stopReasonByThread.get(respThread) == StopReason.POSTSQL) {

			// only do postcall processing if recorders are registered
			if (this.db2zAgent.getRules().getRecorderMap().size() != 0) {

				// At postsql, postExecute runs only when the rules hold at least one recorder; the
				// thread is continued either way.
				this.db2zAgent.postExecute(sqlStatement, this.connectionId, statementId, schemaId, variables,
						this.ritId, this.programName, this.userId, variablesByName);
			}
		}

		return true;
	}

	private String getHostName(Map<String, DapVariable> variablesByName) {
		// A missing IP, or the literal text null, is replaced by the IP from the process event.
		// The host name falls back to the process event's host name, or else to its IP. The
		// resolved value is written into the variable itself, so the agent sees it too.
		if (variablesByName.get(HOSTIP_VARIABLE_NAME).getValue() == null
				|| variablesByName.get(HOSTIP_VARIABLE_NAME).getValue().equals("null")) {
			variablesByName.get(HOSTIP_VARIABLE_NAME).setValue(this.hostIpFromProcessEvent);
		}

		if (variablesByName.get(HOSTNAME_VARIABLE_NAME).getValue() == null
				|| variablesByName.get(HOSTNAME_VARIABLE_NAME).getValue().equals("null")) {
			if(this.hostNameFromProcessEvent != null) {
				variablesByName.get(HOSTNAME_VARIABLE_NAME).setValue(this.hostNameFromProcessEvent);
			}
			else
			{
				variablesByName.get(HOSTNAME_VARIABLE_NAME).setValue(this.hostIpFromProcessEvent);
			}
		}


		return variablesByName.get(HOSTNAME_VARIABLE_NAME).getValue();
	}

	private String determineStatementId(String SQLstatement) {
		// The same SQL text always maps to the same random id, and a null statement yields null.
		if ((SQLstatement != null) && (!this.sqlStatements.containsKey(SQLstatement))) {
			this.sqlStatements.put(SQLstatement, UUID.randomUUID().toString());
		}

		return this.sqlStatements.get(SQLstatement);
	}

	private String determineDatabaseConnectionID(String databaseHostName, String db2SubsystemName, String db2SchemaID,
			String ritID) {
		// The key is plain concatenation; for example, host SYS1, SSID DB2A and schema S1 give
		// SYS1DB2AS1. A new key gets a UUID, recorded with its RIT id, and a connect attempt. A
		// failing connect is logged at DEBUG and the id is still returned.
		String combinedName = databaseHostName + db2SubsystemName + db2SchemaID;
		if ((combinedName != null) && (!this.databaseConnections.containsKey(combinedName))) {
			String dbID = UUID.randomUUID().toString();
			this.databaseConnections.put(combinedName, dbID);
			this.ritIDs.put(dbID, ritID);

			try {
				this.db2zAgent.connect(databaseHostName, db2SubsystemName, db2SchemaID, dbID, ritID, this.programName,
						this.userId);
			} catch (Exception conE) {
				log.log(Level.DEBUG, conE, conE.getMessage());
			}

		}
		return this.databaseConnections.get(combinedName);
	}

	protected String determineCursorID(String cursorDeclaration, String statementID, String schemaID,
			String connectionID, String ritID) throws SQLException {
		// Keyed by declaration text plus schema. The id is stored before declareCursor runs, so if
		// the declaration throws, a later call with the same key returns the id without declaring
		// again. A null declaration declares nothing.
		String combinedName = cursorDeclaration + schemaID;
		if ((cursorDeclaration != null) && (!this.cursorDeclarations.containsKey(combinedName))) {
			String cID = UUID.randomUUID().toString();
			this.cursorDeclarations.put(combinedName, cID);
			this.db2zAgent.declareCursor(cursorDeclaration, connectionID, statementID, schemaID, cID, ritID,
					this.programName, this.userId);

		}
		return this.cursorDeclarations.get(combinedName);
	}

	public void addStopReasonByThread(int threadId, StopReason stopReason) {

		// put adds or overwrites the thread's reason, while replaceStopReasonByThread below
		// changes it only for a thread already present.
		this.stopReasonByThread.put(threadId, stopReason);

	}

	public void replaceStopReasonByThread(int threadId, StopReason stopReason) {

		this.stopReasonByThread.replace(threadId, stopReason);

	}

	/**
	 * Set the preCall variables
	 */
	public void setPreCallVariables(Map<String, DapVariable> variables) {

		// The given map is used directly, so the later clear and put calls in this handler act on
		// the caller's map.
		this.preCallVariables = variables;

	}

	/**
	 * Set the postCall variables
	 */
	public void setPostCallVariables(Map<String, DapVariable> variables) {

		// As with the pre-call map, the given map itself becomes the postsql store, and a postsql
		// stop clears it.
		this.postCallVariables = variables;

	}

}
