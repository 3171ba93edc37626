package com.hcl.products.test.it.dbgzagent;

import com.talnoro.ghv.jdbc.common.ConnectionHandlerInterface;
import com.talnoro.ghv.jdbc.common.JDBCReport;
import com.talnoro.ghv.jdbc.common.Mode;
import com.talnoro.ghv.jdbc.common.StoredProcedureConstants;
import com.talnoro.ghv.jdbc.common.StoredProcedureHelper;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.gotno.jdbc.fsm.handlers.ConnectionHandler;
import com.zaldarex.jdbc.config.DriverConfiguration;
import com.zaldarex.vie.comms.logger.util.ServerLogger;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.zaldarex.vie.comms.proxy.util.ServerPoller;
import com.hcl.products.test.it.dbgzagent.nls.GHMessages;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Handlers are cached per activity id and schema id, so one activity may hold several handlers
 * that share a single simulation connection.
 */
public class DB2ConnectionHandler extends ConnectionHandler implements ConnectionHandlerInterface {
	private static Logger log = LoggerFactory.getLogger(DB2ConnectionHandler.class);
	private static Driver db2Driver;
	private static Driver derbyDriver;
	private static ServerLogger serverLogger;
	private static ServerPoller serverPoller;
	private static Map<String, Map<String, DB2ConnectionHandler>> handlerMap;
	private static Map<String, Connection> virtualConnections;
	private static Map<String, VendorSupport> virtualVendorSupports;
	private DatabaseController controller;
	private Connection realConnection;
	private String realSchema;
	private String realSchemaId;
	private String simulationSchema;
	private Connection simulationConnection;
	private VendorSupport simulationSupport;

	static {
		try {
			Class<?> driverClass = Class.forName(VendorSupport.DB2.getDriverClassName());
			db2Driver = (Driver) driverClass.newInstance();

			Class<?> derbyClass = Class.forName(VendorSupport.Derby.getDriverClassName());
			derbyDriver = (Driver) derbyClass.newInstance();
		} catch (Exception e) {
			log.log(Level.ERROR, e, GHMessages.DB2ConnectionHandler_0);
		}
		handlerMap = new HashMap<>();
		virtualConnections = new HashMap<>();
		virtualVendorSupports = new HashMap<>();
	}

	/**
	 * Returns the cached handler for this activity and schema id, creating and storing one on
	 * first use; the maps are plain HashMaps with no locking.
	 */
	public static DB2ConnectionHandler getHandler(DatabaseController controller, String schemaId) throws SQLException {
		Map<String, DB2ConnectionHandler> handlersGivenId = handlerMap.get(controller.getActivity().getId());
		if (handlersGivenId == null) {
			handlersGivenId = new HashMap<>();
			handlerMap.put(controller.getActivity().getId(), handlersGivenId);
		}
		DB2ConnectionHandler handler = handlersGivenId.get(schemaId);
		if (handler == null) {
			handler = new DB2ConnectionHandler(controller, schemaId);
			handlersGivenId.put(schemaId, handler);
		}
		return handler;
	}

	/**
	 * Used to configure the logger to send log messages to the server.
	 * 
	 * @param logger
	 * 
	 *            - the logger configured during initialization of the the DB2zAgent
	 */
	static void setServerLogger(ServerLogger logger) {
		serverLogger = logger;
	}

	/**
	 * Used to configure the poller to send invocation metrics to the server.
	 * 
	 * @param poller
	 * - the poller configured during the initialization of the DB2zAgent
	 */
	static void setPoller(ServerPoller poller) {
		serverPoller = poller;
	}

	public DB2ConnectionHandler(DatabaseController controller, String schemaId) throws SQLException {
		super(controller.getDatabaseURL());
		this.controller = controller;		
		try {
			// In JUnit mode the shared static Derby driver is replaced with the embedded driver,
			// which affects every handler created afterwards, not only this one.
			if (controller.isJunitMode()) {
				Class<?> derbyEmbeddedClass = Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
				derbyDriver = (Driver) derbyEmbeddedClass.newInstance();
			}
			this.realSchemaId = schemaId;
			this.simulationSchema = controller.getActivity().getSimulationSchema();			
		} catch (Exception e) {
			log.log(Level.ERROR, e, GHMessages.DB2ConnectionHandler_2);
		}
	}

	/**
	 * Connects to the simulation database.
	 * 
	 * @return - the connected simulation database connection instance.
	 * @throws SQLException
	 *             - if things don't work as expected.
	 */
	private Connection connectToSimulationDatabase() throws SQLException {
		Connection connection = null;
		Map<StoredProcedureConstants.FLAG, String> flags = StoredProcedureHelper.getFlags(controller.getActivity().getFlags());
		Properties props = new Properties();
		String user = controller.getActivity().getSimulationUsername();
		// User and password are only set when non-empty, so a blank value leaves the property out
		// rather than sending an empty string.
		if (user != null && user.length() > 0)
			props.setProperty("user", user);
		String pass = controller.getActivity().getSimulationPassword();
		if (pass != null && pass.length() > 0)
			props.setProperty("password", pass);

		if (VendorSupport.Derby.name().equals(flags.get(StoredProcedureConstants.FLAG.SIMULATION_VENDOR_SUPPORT))) {
			simulationSupport = VendorSupport.Derby;
			connection = derbyDriver.connect(controller.getActivity().getSimulationURL(), props);
		} else {
			simulationSupport = VendorSupport.DB2;
			connection = db2Driver.connect(controller.getActivity().getSimulationURL(), props);
		}
		// Records the vendor per activity so that other handlers reusing the shared connection can
		// pick it up in getVirtualConnection.
		virtualVendorSupports.put(controller.getActivity().getId(), simulationSupport);
		return connection;
	}

	/**
	 * Connects to the real database.
	 * 
	 * @return - the connected real database connection instance.
	 * @throws SQLException
	 *             - if things don't work as expected.
	 */
	@Override
	protected Connection connectToRealDatabase() throws SQLException {
		Properties props = new Properties();
		String user = controller.getActivity().getRealUsername();
		if (user != null && user.length() > 0)
			props.setProperty("user", user);
		String pass = controller.getActivity().getRealPassword();
		if (pass != null && pass.length() > 0)
			props.setProperty("password", pass);
		return db2Driver.connect(getConnectionURL(), props);
	}

	public VendorSupport getSimulationSupport() {
		return simulationSupport;
	}

	@Override
	public VendorSupport getSimulationVendorSupport() {
		return simulationSupport;
	}

	@Override
	public void emitNotification(com.zaldarex.vie.comms.logger.Logger.LogEvent.Level level, String message) {
		log(getConnectionURL(), level, message, null, null, null);
	}

	@Override
	public void emitNotification(com.zaldarex.vie.comms.logger.Logger.LogEvent.Level level, String message,
			Throwable exception) {
		log(getConnectionURL(), level, message, exception, null, null);
	}

	/**
	 * Method that emits notifications to the logger server.
	 * 
	 * @param level
	 * - level of the log event
	 * @param message
	 * - log message
	 * @param exception
	 * - exception to be logged
	 * @param SQL
	 * - SQL query to be logged
	 */
	public void emitNotification(com.zaldarex.vie.comms.logger.Logger.LogEvent.Level level, String message,
			Throwable exception, String SQL) {
		log(getConnectionURL(), level, message, exception, SQL, null);
	}

	public String getConnectionURL() {
		return controller.getDatabaseURL();
	}

	/**
	 * The key is the URL followed directly by the activity id with no separator; a null URL
	 * appears as the text "null".
	 */
	public String getKey() {
		return new StringBuilder(String.valueOf(getConnectionURL())).append(controller.getActivity().getId()).toString();
	}

	public int getMaxRowCount() {
		return controller.getActivity().getMaxRowCount();
	}

	public Mode getMode() {
		Mode mode;
		// Any activity mode other than LEARN or SIMULATE maps to INACTIVE.
		switch (controller.getActivity().getMode()) {
		case LEARN:
			mode = Mode.LEARN;
			break;
		case SIMULATE:
			mode = Mode.SIMULATE;
			break;
		default:
			mode = Mode.INACTIVE;
		}
		return mode;
	}

	@Override
	public boolean isLearnActionThread() {
		return true;
	}

	public Connection getNonXAVirtualConnectionForWorker() throws SQLException {
		return connectToSimulationDatabase();
	}

	@Override
	public Connection getRealConnectionForWorker() throws SQLException {

		// Worker connections are always new and never cached, but they get the same schema setup
		// as the cached real connection.
		Connection conn = connectToRealDatabase();
		setSchema(realSchemaId, conn);
		return conn;
	}

	@Override
	public String getRealDefaultSchema() {
		return realSchema;
	}

	@Override
	public Connection getVirtualConnectionForWorker() throws SQLException {
		return connectToSimulationDatabase();
	}

	public String getVirtualDBSchema() {
		return simulationSchema;
	}

	public String getVirtualDefaultSchema() {
		return simulationSchema;
	}

	@Override
	public Connection getRealConnection() throws SQLException {

		// Reconnects when the cached connection is closed, and applies the schema again on the new
		// connection.
		if (realConnection == null || realConnection.isClosed()) {
			realConnection = connectToRealDatabase();
			setSchema(realSchemaId, realConnection);
		}
		return realConnection;
	}

	@Override
	public Connection getVirtualConnection() throws SQLException {
		// The shared map is consulted whenever this handler holds no open connection, and a closed
		// shared connection is replaced with a new one.
		if (simulationConnection == null || simulationConnection.isClosed()) {
			simulationConnection = virtualConnections.get(controller.getActivity().getId());
			if (simulationConnection == null || simulationConnection.isClosed()) {
				simulationConnection = connectToSimulationDatabase();
				virtualConnections.put(controller.getActivity().getId(), simulationConnection);
			}
		}
		// A handler that reused another handler's connection never ran
		// connectToSimulationDatabase, so it takes the vendor recorded for the activity.
		if (simulationSupport == null) {
			simulationSupport = virtualVendorSupports.get(controller.getActivity().getId());
		}
		return simulationConnection;
	}

	@Override
	public synchronized String getVirtualConectionURL() {
		return controller.getActivity().getSimulationURL();
	}

	/**
	 * method that emits notifications to the logger server.
	 * 
	 * @param jdbcActivityId
	 * - Id of the activity from the JDBC stub
	 * @param level
	 * - level of the log event
	 * @param message
	 * - message to be logged
	 * @param exception
	 * - exception to log
	 */
	public static void emitNotification(String jdbcActivityId, com.zaldarex.vie.comms.logger.Logger.LogEvent.Level level,
			String message, Throwable exception) {
		// The server log is skipped when no logger has been set, but the local log entry is always
		// written.
		if (serverLogger != null) {
			Map<String, String> context = new HashMap<>();
			context.put("Activity Id", jdbcActivityId);
			String exceptionAsString = null;
			if (exception != null) {
				exceptionAsString = exception.getLocalizedMessage();
			}
			if (exceptionAsString != null) {
				context.put("Exception", exceptionAsString);
			}
			serverLogger.log(level, message, context);
		}
		log.log(Level.INFO, MessageFormat.format(GHMessages.DB2ConnectionHandler_8, level, message, exception));

	}

	/**
	 * Method that emits log statements to the logger server / log file.
	 * 
	 * @param databaseUrl
	 * - database url
	 * @param level
	 * - level of the log event
	 * @param message
	 * - message to log
	 * @param exception
	 * - exception to log
	 * @param SQL
	 * -SQL statement to log
	 * @param report
	 * - report to log
	 */
	private void log(String databaseUrl, com.zaldarex.vie.comms.logger.Logger.LogEvent.Level level, String message,
			Throwable exception, String SQL, JDBCReport report) {
		log.log(Level.INFO, MessageFormat.format(GHMessages.DB2ConnectionHandler_9, databaseUrl, level, message,
				exception, SQL));
		if (serverLogger != null) {
			String exceptionAsString = null;
			if (exception != null) {
				exceptionAsString = exception.getLocalizedMessage();
			}
			String reportAsString = null;
			if (report != null) {
				reportAsString = report.getSummaryMessage();
			}
			Map<String, String> context = new HashMap<>();
			// The activity id is only added when a URL is given.
			if (databaseUrl != null) {
				context.put("URL", databaseUrl);
				context.put("Activity Id", controller.getActivity().getId());
			}
			if (SQL != null) {
				context.put("SQL", SQL);
			}
			if (exceptionAsString != null) {
				context.put("Exception", exceptionAsString);
			}
			if (reportAsString != null) {
				context.put("Report", reportAsString);
			}
			serverLogger.log(level, message, context);
		}
	}

	@Override
	public void addStubInvocation() {
		if (serverPoller != null && controller != null) {
			Proxy.JDBCActivity activity = controller.getActivity();
			if (activity != null) {
				serverPoller.addMetrics(activity.getId(), 1);
			}
		}
	}

	@Override
	public void addPassthroughInvocation() {
		if (serverPoller != null && controller != null) {
			Proxy.JDBCActivity activity = controller.getActivity();
			if (activity != null) {
				serverPoller.addMetrics(activity.getId(), 1, 1);
			}
		}
	}

	@Override
	public boolean allowsScheduler() {
		return true;
	}

	@Override
	protected Connection connectToVirtualDatabase(DriverConfiguration driverConfiguration, boolean flag)
			throws SQLException {
		// Returns null; virtual connections are made through connectToSimulationDatabase instead.
		return null;
	}

	/**
	 * Method that returns a simulation connection.
	 * 
	 * @param controller
	 * - DatabaseController
	 * @return
	 * A simulation connection
	 */
	public static Connection getVirtualConnection(DatabaseController controller) {
		// Returns null when no handler for this activity has opened a simulation connection yet.
		return virtualConnections.get(controller.getActivity().getId());
	}

	@Override
	public void setSchemaName(String schemaName) {
		this.realSchema = schemaName;
	}

	/**
	 * Looks up the schema for the given package token if none is known yet,
	 * then sets it as the current schema of the connection.
	 * @param schemaId
	 * @param realConn
	 */
	private void setSchema(String schemaId, Connection realConn) {
		try {
			if (realSchema == null && schemaId != null) {
				java.sql.PreparedStatement stmt = realConn.prepareStatement(
						"SELECT QUALIFIER FROM SYSIBM.SYSPACKAGE WHERE HEX(CONTOKEN) = ?");
				stmt.setString(1, schemaId);
				boolean isResultset = stmt.execute();
				if (isResultset) {
					ResultSet result = stmt.getResultSet();
					if (result.next()) {
						// The qualifier is upper-cased before it is used in SET SCHEMA.
						realSchema = result.getString(1).toUpperCase();
					}
					result.close();
				}
				stmt.close();
			}

			if (realSchema != null) {
				String sql = "SET SCHEMA ?";
				java.sql.PreparedStatement pstmt = realConn.prepareStatement(sql);
				pstmt.setString(1, realSchema);
				pstmt.execute();
				pstmt.close();
			}
		} catch (SQLException e) {
			log.log(Level.ERROR, e, e.getMessage());
		}
	}
}
