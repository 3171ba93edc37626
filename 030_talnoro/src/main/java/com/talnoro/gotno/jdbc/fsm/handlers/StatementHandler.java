package com.talnoro.gotno.jdbc.fsm.handlers;

import com.talnoro.ghv.jdbc.common.CalledProcedure;
import com.talnoro.ghv.jdbc.common.DataTypeHandler;
import com.talnoro.ghv.jdbc.common.DriverConstants;
import com.talnoro.ghv.jdbc.common.IdentifiedTable;
import com.talnoro.ghv.jdbc.common.JDBCReport;
import com.talnoro.ghv.jdbc.common.Mode;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.ghv.jdbc.common.parser.ITableIdentifier4Vendor;
import com.talnoro.ghv.jdbc.common.parser.TableIdentifier4VendorFactory;
import com.talnoro.ghv.jdbc.common.pattern.processor.GenericPatternProcessor;
import com.talnoro.gotno.jdbc.fsm.Scheduler;
import com.talnoro.gotno.jdbc.fsm.learn.LearnStoredProcedureTask;
import com.zaldarex.jdbc.AbstractPooledConnection;
import com.zaldarex.jdbc.config.DriverConfiguration;
import com.zaldarex.jdbc.passthru.PassthruHelper;
import com.zaldarex.jdbc.proxy.ProxyStrategyFactory;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Handles a statement object created against the Simulator. Essentially
 * maintains a buffer of all calls that are made against it. Additionally it is
 * responsible for delegating calls to the real and simulation databases,
 * depending on what the action should be.
 */
public class StatementHandler implements InvocationHandler
{
	private static final Logger log = LoggerFactory.getLogger( StatementHandler.class.getName() );

	// These sets partition the JDBC methods into categories of how this
	// handler interacts with them.
	private static final Set< Method> methodsToBuffer;
	private static final Set< Method> methodsToSupress;
	private static final Set< Method> executionMethods;
	private static final Set< Method> postExecutionMethods;
	private static final Set< Method> updateCountMethods;
	private static final Set< Method> outParameterMethods;
	private final static Set< Method> inParameterMethods;

	static
	{
		final Method[] statementmethods = Statement.class.getDeclaredMethods();
		final Method[] preparedStatementMethods = PreparedStatement.class.getDeclaredMethods();
		final Method[] callableStatementMethods = CallableStatement.class.getDeclaredMethods();

		final Set< Method> bufferedMethods = new HashSet< Method>();
		for (final Method m : statementmethods)
		{
			// If it is a method that sets a parameter in preparation we want to buffer it
			// so we can replay it again if necessary later
			if (m.getName().startsWith("set") ||
					m.getName().equals("addBatch") ||
					m.getName().equals("clearBatch"))
			{
				bufferedMethods.add( m);
			}
		}
		for (final Method m : preparedStatementMethods)
		{
			// If it is a method that sets a parameter in preparation we want to buffer it
			// so we can replay it again if necessary later
			if (m.getName().startsWith("set") ||
					m.getName().equals("addBatch") ||
					m.getName().equals("clearParameters"))
			{
				bufferedMethods.add( m);
			}
		}
		for (final Method m : callableStatementMethods)
		{
			if (m.getName().startsWith("set") ||
					m.getName().startsWith("registerOutParameter"))
			{
				bufferedMethods.add( m);
			}
		}
		methodsToBuffer = Collections.unmodifiableSet( bufferedMethods);

		final Set< Method> exectutedMethods = new HashSet< Method>();
		for (final Method m : statementmethods)
		{
			if (m.getName().startsWith("execute"))
			{
				exectutedMethods.add( m);
			}
		}
		for (final Method m : preparedStatementMethods)
		{
			if (m.getName().startsWith("execute"))
			{
				exectutedMethods.add( m);
			}
		}
		executionMethods = Collections.unmodifiableSet( exectutedMethods);

		final Set< Method> postExecutedMethods = new HashSet< Method>();
		for (final Method m : statementmethods)
		{
			if (m.getName().equals("getGeneratedKeys") ||
					m.getName().equals("getMoreResults") ||
					m.getName().equals("getResultSet") ||
					m.getName().equals("getUpdateCount") ||
					m.getName().equals("getWarnings") ||
					m.getName().equals("clearWarnings"))
			{
				postExecutedMethods.add( m);
			}
		}
		for (final Method m : callableStatementMethods)
		{
			if (m.getName().startsWith("get") ||
					m.getName().equals("wasNull"))
			{
				postExecutedMethods.add( m);
			}
		}
		postExecutionMethods = Collections.unmodifiableSet( postExecutedMethods);

		final Set< Method> supressedMethods = new HashSet< Method>();
		for (final Method m : callableStatementMethods)
		{
			// if it is a registerOutParameter call we want to perform this but not
			// execute it
			if (m.getName().equals("registerOutParameter"))
			{
				supressedMethods.add( m);
			}
		}
		methodsToSupress = Collections.unmodifiableSet( supressedMethods);

		Set< Method> updateCountMethodSet = new HashSet< Method>();
		for (Method m : statementmethods)
		{
			if (m.getName().equals("executeUpdate") ||
					m.getName().equals("getUpdateCount"))
			{
				updateCountMethodSet.add( m);
			}
		}
		for (Method m : preparedStatementMethods)
		{
			if (m.getName().equals("executeUpdate"))
			{
				updateCountMethodSet.add( m);
			}
		}
		updateCountMethods = Collections.unmodifiableSet( updateCountMethodSet);

		Set< Method> outParameterMethodSet = new HashSet< Method>();
		for (Method m : callableStatementMethods)
		{
			if (m.getName().startsWith("get"))
			{
				outParameterMethodSet.add( m);
			}
		}
		outParameterMethods = Collections.unmodifiableSet( outParameterMethodSet);

		Set< Method> inParameterMethodSet = new HashSet< Method>();
		for (Method m : preparedStatementMethods)
		{
			if (m.getName().startsWith("set"))
			{
				inParameterMethodSet.add( m);
			}
		}

		for (Method m : callableStatementMethods)
		{
			if (m.getName().startsWith("set"))
			{
				inParameterMethodSet.add( m);
			}
		}
		inParameterMethods = Collections.unmodifiableSet( inParameterMethodSet);


	}

	private static Scheduler scheduler;
	private static long lastExecution = 0;

	private Statement proxyStatement;
	private final ConnectionHandler connection;
	/**
	 * The creation method for this statement from the Simulator
	 */
	private RecordedInvocation creationInvocation;

	/**
	 * All the method calls made against this statement
	 */
	private final List< RecordedInvocation> invocations = new LinkedList< RecordedInvocation>();

	/**
	 * The stored procedure learn task for a statement that was observed calling
	 * a stored procedure. Null if not present
	 */
	private LearnStoredProcedureTask storedProcedureTask;

	/**
	 * The Stored Procedure that will be executed by this statement if it is
	 * proved to be a stored procedure call
	 */
	private CalledProcedure proc = null;

	/**
	 * An object that can be used to simulating the stored procedure. Not
	 * guaranteed to be present if this is not a stored procedure.
	 */
	private StoredProcedureSimulator storedProcedureSimulator;

	/**
	 * The statement using a real JDBC connection. Not guaranteed to be present.
	 */
	private Statement realStatement;
	/**
	 * The configuration that was used to create the last virtual statement we
	 * generated.
	 */
	private DriverConfiguration virtualStatementConfiguration;

	/**
	 * The statement using a virtual JDBC connection. Not guaranteed to be
	 * present.
	 */
	private Statement virtualStatement;

	/**
	 * The statement that was used for the previous execute call.
	 */
	private Statement lastExecutionStatement;

	private boolean closed = false;

	/**
	 * The number of stored procedure result sets observed by this statement
	 */
	private int storedProcRSCount = 0;
	private int storedProcResultID = 0;

	private boolean recordGetResultSetCall = true;

	private final String statementUUID;
	private int executeCount = 0;
	private final List< SQLSingleEvent> unSchedulableEvents = new ArrayList< SQLSingleEvent>();
	private int statementResultSetType = ResultSet.TYPE_FORWARD_ONLY;
	private String executeSql;
	private String lastExecuteMethod;

	private boolean passthru = false;
	private boolean passthruEmptyResults = false;
	private boolean isCreateStatement = false;
	private int sqlStatementType = -1;

	/**
	 * Constructor.
	 *
	 * @param connection the {@link ConnectionHandler} for the {@link Connection} from which
	 * the {@link Statement} was generated.
	 * @param constructor the {@link Method} generating the {@link Statement}.
	 * @param cArguments the {@link Method} generation arguments, such as SQL query string.
	 * @throws IllegalArgumentException if one of the generation arguments is invalid.
	 * @throws IllegalAccessException if the constructor method cannot be accessed.
	 * @throws InvocationTargetException if the constructor method cannot be invoked.
	 * @throws SQLException if a JDBC error occurs.
	 */
	public StatementHandler(ConnectionHandler connection, Method constructor, Object[] cArguments) throws IllegalArgumentException, IllegalAccessException,
	InvocationTargetException, SQLException
	{
		this.connection = connection;
		this.creationInvocation = new RecordedInvocation(constructor, cArguments);

		// The trailing "::" separates the random prefix from the execute count appended by
		// getStatementId.
		statementUUID = UUID.randomUUID().toString() + "::";

		if (!"createStatement".equals(constructor.getName()))
		{
			if (cArguments != null && cArguments.length > 0 && cArguments[0] instanceof String)
			{
				String sql = (String) cArguments[0];

				Connection c = null;
				VendorSupport vendorSupport = null;

				if (connection.getMode() == Mode.SIMULATE)
				{
					vendorSupport = connection.getSimulationVendorSupport();
					c = connection.getVirtualConnection();
				}
				else
				{
					vendorSupport = connection.getRealVendorSupport();
					c = connection.getRealConnection();
				}
				ITableIdentifier4Vendor identifier = TableIdentifier4VendorFactory
						.getTableIdentifier4Vendor(connection.getRealVendorSupport());

				if (!identifier.parse(sql, connection))
				{
					// we cannot read anything specific out of the vendor
					// support, so fall back to the Oracle parser if the
					// connection is Oracle compatible
					if (vendorSupport.isOracleCompatible(c) &&
							identifier.getSQLStatementType() == ITableIdentifier4Vendor.UNKNOWN)
					{
						identifier = TableIdentifier4VendorFactory.getTableIdentifier4Vendor(VendorSupport.Oracle);
						identifier.parse(sql, connection);
					}
				}

				proc = identifier.getReferencedStoredProcedure();
				if (connection.getMode() == Mode.SIMULATE
						&& ("prepareStatement".equals(constructor.getName()) || "prepareCall".equals(constructor.getName())))
				{
					initializePassthru(new PassthruHelper(connection.getCurrentConfig()), sql, identifier);
				}

			}
		}
		else
		{
			isCreateStatement = true;
		}

		if (cArguments != null && cArguments.length > 1 && cArguments[1] instanceof Integer)
		{
			statementResultSetType = (Integer) cArguments[1];
		}
	}

	/**
	 * Return the proxy statement.
	 * 
	 * @return the proxy statement.
	 */
	public Statement getProxyStatement()
	{
		return proxyStatement;
	}

	/**
	 * Set the proxy statement.
	 * 
	 * @param proxyStatement the proxy statement.
	 */
	public void setProxyStatement(Statement proxyStatement)
	{
		this.proxyStatement = proxyStatement;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		try
		{
			return doInvoke( proxy, method, args, null);
		}
		catch (InvocationTargetException e)
		{
			// a statement started lazily (startStatement) fails with the delegate's own exception
			throw e.getCause();
		}
	}

	public Object doInvoke(Object proxy, Method method, Object[] args, Mode overrideMode) throws Throwable
	{
		if (log.isTraceEnabled())
		{
			log.log( Level.TRACE, "Handling method %s",  method.getName());
		}
		// An override mode comes only from the empty-result passthru path; otherwise the
		// connection's current mode decides where the call runs.
		Mode mode = overrideMode == null ? connection.getMode() : overrideMode;

		// if this statement was created through a createStatement call and we
		// are in Simulate Mode, then on the first execute method we are
		// making I will determine if we should be passing through. (we don't
		// know at time of creation what sql statement we will run)
		if (isCreateStatement && executionMethods.contains(method) && connection.getMode() == Mode.SIMULATE)
		{
			if (args != null && args.length > 0 && args[0] instanceof String)
			{
				PassthruHelper pHelper = new PassthruHelper(connection.getCurrentConfig());
				String sql = (String) args[0];

				initializePassthru(pHelper, sql, pHelper.parseSQL(connection, sql));
			}
		}

		if ("isWrapperFor".equals( method.getName()))
		{
			Class iface = (Class) args[0];
			if (log.isTraceEnabled())
			{
				log.log( Level.TRACE, "Finished method %s", method.getName());
			}
			return iface.isInstance(proxy);
		}
		else if ("unwrap".equals( method.getName()))
		{
			Class iface = (Class) args[0];
			if (log.isTraceEnabled())
			{
				log.log( Level.TRACE, "Finished method %s", method.getName());
			}
			return iface.cast(proxy);
		}

		// getConnection must return the proxy connection, never the underlying real or virtual
		// one, so callers stay inside the handler.
		if (method.equals(com.talnoro.gotno.jdbc.fsm.reflect.Statement.getConnection ))
		{
			if (log.isTraceEnabled())
			{
				log.log( Level.TRACE, "Finished method %s", method.getName());
			}
			return connection.getProxyConnection();
		}

		if (method.equals(com.talnoro.gotno.jdbc.fsm.reflect.Statement.close ))
		{
			// Marked closed first so a failure while closing delegates still leaves the statement
			// rejecting further calls.
			closed = true;

			if (this.storedProcedureSimulator != null)
			{
				this.storedProcedureSimulator.close();
				this.storedProcedureSimulator = null;
			}

			if (realStatement != null)
			{
				realStatement = closeStatement( realStatement);
			}
			if (virtualStatement != null)
			{
				virtualStatementConfiguration = null;
				virtualStatement = closeStatement( virtualStatement);
			}
			lastExecutionStatement = null;
			this.creationInvocation = null;
			this.invocations.clear();
			// In the Simulator we pool prepared statements (inside derby),
			// when the Simulator closes the proxy object we have to let it know that we've
			// closed the underlying statement so it doesn't consider this statement as 'open'
			// and therefore refuse to return the connection to the pool.
			if (connection instanceof DataSourceConnectionHandler &&
					proxyStatement instanceof PreparedStatement)
			{
				AbstractPooledConnection myPooledConnection = ((DataSourceConnectionHandler) connection).getPooledConnection();
				if (log.isTraceEnabled())
				{
					log.log( Level.TRACE, "performing statementClosed against DataSource PreparedStatement");
				}

				myPooledConnection.statementClosed( (PreparedStatement) proxyStatement );
			}
			if (log.isTraceEnabled())
			{
				log.log( Level.TRACE, "Finished method %s", method.getName());
			}

			return null;
		}

		if (method.getName().equals( "isClosed" ))
		{
			// Once closed, the answer is always true without consulting any delegate.
			if (closed)
			{
				if (log.isTraceEnabled())
				{
					log.log( Level.TRACE, "Finished method %s", method.getName());
				}
				return closed;
			}

			Statement statemento = null;

			switch (mode)
			{
			case LEARN:
			case INACTIVE:
			case VALIDATE:
				statemento = realStatement;
				break;
			case SIMULATE:
				statemento = virtualStatement;
				break;
			}
			// Ask the underlying statement, if there is one.
			try
			{
				// Any failure asking the delegate is swallowed and the cached flag returned, so
				// isClosed never throws.
				if (statemento != null && statemento.getClass().getMethod( method.getName() )!= null)
				{
					closed = (Boolean) method.invoke( statemento );
				}
			}
			catch (Exception ex)
			{
				// do nothing
			}

			return closed;
		}

		// Every method below this point, except the ones handled above, fails on a closed
		// statement.
		if (closed)
		{
			throw new SQLException("Statement is already closed");
		}

		// if the call if we are going to clear all the parameters then we
		// should remove all previous recorded invocations that were setting
		// the parameter
		if (method.getName().equals( "clearParameters" ))
		{
			ListIterator< RecordedInvocation> it = invocations.listIterator();
			while (it.hasNext())
			{
				RecordedInvocation i = it.next();
				if (i.getMethod().getName().startsWith( "set"))
				{
					it.remove();
				}
			}
		}

		Statement statemento = null;
		boolean bufferMethod = false;
		if( executionMethods.contains( method)
				|| postExecutionMethods.contains( method )
				|| methodsToBuffer.contains( method )
				|| methodsToSupress.contains( method )
				|| updateCountMethods.contains( method )
				|| outParameterMethods.contains( method )
				|| inParameterMethods.contains( method ))
		{
			bufferMethod = true;
		}

		String schema = null;
		// Only set when learning an execute method.
		Callable< JDBCReport> learnAction = null;

		// When passing through, run the method against the real database,
		// learning it if auto learn applies.
		if (passthru)
		{
			if (log.isTraceEnabled())
			{
				log.log( Level.TRACE,"Passing through of method %s to real database", method.getName());
			}
			if (doAutoLearn(connection.getCurrentConfig()))
			{
				mode = Mode.LEARN;
			}
			else
			{
				mode = Mode.INACTIVE;
			}
		}

		// Post-execution calls must go to whichever delegate ran the last execute, even if the
		// mode has changed since.
		if( postExecutionMethods.contains( method ) )
		{
			statemento = lastExecutionStatement;
		}
		else
		{
			switch (mode)
			{
			case LEARN:
				if( executionMethods.contains( method ) )
				{
					// Hang on to the learn action; it is sent with the
					// statement event.
					learnAction = setupLearnAction( new RecordedInvocation(method,args ));
				}
				// fall through
			case INACTIVE:
			case VALIDATE:
				// Learning, inactive and validating modes run against the real database
				virtualStatement = closeStatement( virtualStatement );
				virtualStatementConfiguration = null;
				if( this.storedProcedureSimulator != null )
				{
					this.storedProcedureSimulator.close();
					this.storedProcedureSimulator = null;
				}

				// A new real statement is rebuilt by replaying the creation call and every
				// buffered invocation, so earlier setters apply to it.
				if( this.realStatement == null )
					realStatement = startStatement( connection.getRealConnection(), null, true );
				statemento = realStatement;

				break;
			case SIMULATE:
				waitForQueue();

				if ( executionMethods.contains( method ) )
				{
					if( !passthruEmptyResults )
					{
						connection.addInvocation();
					}

					if( connection.isRestricted() )
					{
						// Class-wide lock: the restricted interval is enforced across all
						// statements in the JVM, not per connection. For an interval of 100ms and
						// 30ms since the last execute, this sleeps 70ms.
						synchronized (StatementHandler.class)
						{
							final long currentTimeMillis = System.currentTimeMillis();
							long difference = ( currentTimeMillis - lastExecution );

							if( difference < DriverConstants.getRestrictedSQLInterval() )
							{
								long waitTime = DriverConstants.getRestrictedSQLInterval();
								waitTime -= difference;

								log.log( Level.DEBUG, "Connection is restricted, so sleeping for %sms", waitTime );
								Thread.sleep( waitTime );
							}

							lastExecution = System.currentTimeMillis();
						}
					}
				}

				// Make sure that we fully close the real statement as we
				// are about to run the Simulation
				realStatement = closeStatement( realStatement );

				schema = connection.getVirtualDBSchema();

				// When simulating a stored procedure the simulator handles the calls
				if( this.proc != null && connection.simulateProcedures() )
				{
					// Methods the simulator does not handle run on a virtual callable statement
					if( !bufferMethod )
					{
						if( this.creationInvocation.getMethod().getReturnType().equals( CallableStatement.class ) )
						{
							DriverConfiguration config = connection.getCurrentConfig();
							if( virtualStatement == null )
							{
								virtualStatementConfiguration = config;
								schema = connection.getVirtualDBSchema();
								VendorSupport realVendorSupport = connection.getRealVendorSupport();
								VendorSupport simulationVendorSupport = connection.getSimulationVendorSupport();
								// The first creation argument (the SQL) is dropped so the
								// remaining arguments select a createStatement overload; boxed
								// Integer is mapped to int to match the overload signature. A null
								// argument here would fail on getClass.
								int length = creationInvocation.getArgumentSize() - 1;

								Object[] cArguments = new Object[ length ];
								Class< ?> arguments[] = new Class< ?>[ length ];
								for (int i = 1; i < creationInvocation.getArgumentSize(); ++i)
								{
									cArguments[ i - 1 ] = creationInvocation.getArgument( i );
									arguments[ i - 1 ] = cArguments[ i - 1 ].getClass();
									if( arguments[ i-1 ].equals( Integer.class ) )
										arguments[ i-1 ] = Integer.TYPE;
								}

								Method createStatementMethod = Connection.class.getMethod("createStatement", arguments);
								RecordedInvocation ri = new RecordedInvocation( createStatementMethod, cArguments );
								virtualStatement = (Statement) ri.replay( connection, connection.getVirtualConnection(), schema, realVendorSupport, simulationVendorSupport, true );
							}

							statemento = virtualStatement;
							break;
						}
					}
					statemento = null;
					break;
				}

				DriverConfiguration config = connection.getCurrentConfig();
				// A configuration change since the virtual statement was built invalidates it, so
				// it is closed and rebuilt against the current configuration.
				if( virtualStatementConfiguration != config )
				{
					virtualStatement = closeStatement( virtualStatement );

					if( this.storedProcedureSimulator != null )
					{
						this.storedProcedureSimulator.close();
						this.storedProcedureSimulator = null;
					}
				}
				if( virtualStatement == null )
				{
					virtualStatementConfiguration = config;
					virtualStatement = startStatement( connection.getVirtualConnection(), schema, false );
				}
				statemento = virtualStatement;

				break;
			default:
				break;
			}
		}

		// record this invocation for replaying later
		RecordedInvocation invocation = new RecordedInvocation( method, args );
		// Only buffered methods are kept; they are replayed in call order onto any newly created
		// delegate.
		if( methodsToBuffer.contains( method ) )
			invocations.add( invocation );

		// If we're simulating and the method is a SP registerOutParameter
		// do not execute it
		if (mode == Mode.SIMULATE && connection.simulateProcedures() && methodsToSupress.contains(method))
		{
			if (log.isTraceEnabled())
			{
				log.log( Level.TRACE, "Finished method %s", method.getName());
			}
			return null;
		}

		CalledProcedure procedure = proc;
		VendorSupport realVendorSupport = this.connection.getRealVendorSupport();
		VendorSupport simulationVendorSupport = this.connection.getSimulationVendorSupport();

		if( executionMethods.contains( method ) )
		{
			connection.addObservedResource();
			connection.incrementObservedRequestCount();
			if( mode == Mode.SIMULATE )
			{
				connection.incrementObservedRoutingCount();
			}
			else
			if( mode == Mode.LEARN )
			{
				connection.incrementObservedRecordingCount();
			}

			// Remembered so post-execution calls reach the same delegate.
			lastExecutionStatement = statemento;

			// Each execute advances the statement id before the event is sent, so the event and
			// later update counts share that id.
			executeCount++;
			executeSql = GenericPatternProcessor.removeComments( findSQL( method, args ) );

			sendStatementEvent( learnAction );
			// Learning copies the rows as they stand before the statement runs on the real database,
			// then replays the statement on them, so it must be done before the statement runs.
			if( learnAction != null )
			{
				sendUnschedulableEvents();
				waitForQueue();
			}

			ITableIdentifier4Vendor identifier = TableIdentifier4VendorFactory.getTableIdentifier4Vendor( realVendorSupport );

			// want original SQL, so that when simulating when the database
			// is
			// oracle, we can treat the db as oracle.
			String sql = findOriginalSQL( method, args );

			Connection c = null;
			VendorSupport vendorSupport = null;

			if (mode == Mode.SIMULATE)
			{
				vendorSupport = simulationVendorSupport;
				c = connection.getVirtualConnection();
			}
			else
			{
				vendorSupport = realVendorSupport;
				c = connection.getRealConnection();
			}

			if (!identifier.parse( sql, connection))
			{
				// we cannot read anything specific out of the vendor
				// support, so fall back to the Oracle parser if the
				// connection is Oracle compatible
				if (vendorSupport.isOracleCompatible(c) && identifier.getSQLStatementType() == ITableIdentifier4Vendor.UNKNOWN)
				{
					identifier = TableIdentifier4VendorFactory.getTableIdentifier4Vendor(VendorSupport.Oracle);
					identifier.parse(sql, connection);
				}
			}

			// The procedure reference is re-parsed on every execute because createStatement can
			// run different SQL on each call; a non-procedure execute drops the learn task.
			proc = identifier.getReferencedStoredProcedure();
			procedure = proc;

			if( proc != null )
			{
				storedProcRSCount = 0;
				recordGetResultSetCall = true;
			}
			else
			{
				storedProcedureTask = null;
			}

			// Any previous simulator belongs to the previous execute and is discarded; a new one
			// is built below when simulating a procedure.
			if( this.storedProcedureSimulator != null )
			{
				this.storedProcedureSimulator.close();
				this.storedProcedureSimulator = null;
			}
		}

		int index = 0;
		// Snapshot taken before this call's own adjustments, so getGeneratedKeys can suppress
		// result set naming for just this call without clearing the statement-wide flag.
		boolean lastRecordGetResultSetCall = recordGetResultSetCall;
		// If the call was go get the generated keys then we do not want to
		// process the result set
		// We will take a sneaky approach and it will appear no result set was
		// returned
		if (method.getName().equals("getGeneratedKeys"))
		{
			// Generated keys are treated as if no procedure result set was returned, so they never
			// get a stable procedure result set name.
			lastRecordGetResultSetCall = false;
		}
		else if (method.getName().equals("getMoreResults"))
		{
			recordGetResultSetCall = true;
		}
		else if (method.getName().equals("getObject") && storedProcedureTask != null)
		{
			lastRecordGetResultSetCall = true;
			
			// The index is the position of the parameter in the stored procedure
			// Since our old result set capture code uses the stored procedure
			// position we need to have an output result set order number when getting an object
			// This is done here instead of in the createResultSetTable method
			int outputParameterPosition = -1;
			
			// If the code is getting output on a positional basis then the argument will
			// be an Integer
			if(args[0] instanceof Integer)
			{
				Integer mySPIndex = (Integer)args[0];
				outputParameterPosition = storedProcedureTask.findParameterArgPositionFromInvocationIndex(mySPIndex);
			}
			else
			{
				// If the code is getting an object based on a named parameter then the thing
				// will be a String
				String outputName = (String) args[0];
				outputParameterPosition = storedProcedureTask.findParameterArgPositionFromParamName(outputName);
			}
		
			// Now we need to convert the parameter position into a result set position
			// if there is a result set then the parameter position will have a non zero value hence
			// our index becomes the negation of it.
			index = -1-outputParameterPosition;
		}

		Object ret = null;
		try
		{
			if( procedure != null && mode == Mode.SIMULATE && connection.simulateProcedures() && bufferMethod )
			{
				// This may simulate a Stored Procedure if Virtual
				if( executionMethods.contains( method ) )
				{
					storedProcedureSimulator = new StoredProcedureSimulator( procedure, invocations, connection, statementResultSetType );

					if( "execute".equals( method.getName() ) )
					{
						ret = storedProcedureSimulator.getResult();
					}
					else if( "executeQuery".equals( method.getName() ) )
					{
						// The boolean passed to the simulator differs by real vendor; MySQL and
						// SQL Server variants pass true.
						switch( realVendorSupport )
						{
						case Derby:
						case Oracle:
						case DB2:
							ret = storedProcedureSimulator.getResultSet(connection.getVirtualConectionURL(), false );
							break;
						case MySQL:
						case MSSQLServer:
						case MSSQLServerJTDS:
							ret = storedProcedureSimulator.getResultSet( connection.getVirtualConectionURL(), true );
							break;
						default:
							ret = storedProcedureSimulator.getResultSet(connection.getVirtualConectionURL(), false );
							break;
						}

						if (ret == null)
						{
							throw new SQLException("The simulated stored procedure invocation did not return a result set");
						}
					}
					else if( "executeUpdate".equals(  method.getName() ) )
					{
						ret = storedProcedureSimulator.getUpdateCount();
					}
				}
				else if( this.storedProcedureSimulator != null && postExecutionMethods.contains( method ) )
				{
					// Post execution calls are answered by the simulator
					switch( realVendorSupport )
					{
					case Derby:
					case Oracle:
					case DB2:
						ret = storedProcedureSimulator.handle( method, args, connection.getVirtualConectionURL(), false );
						break;
					case MySQL:
						ret = storedProcedureSimulator.handle( method, args, connection.getVirtualConectionURL(), true );
						break;
					case MSSQLServer:
					// On SQL Server getObject is the exception to that vendor's true setting.
					case MSSQLServerJTDS:
						if( method.getName().equals( "getObject" ) )
							ret = storedProcedureSimulator.handle( method, args, connection.getVirtualConectionURL(), false );
						else
							ret = storedProcedureSimulator.handle( method, args, connection.getVirtualConectionURL(), true );
						break;
					default:
						ret = storedProcedureSimulator.handle( method, args, connection.getVirtualConectionURL(), false );
						break;
					}
				}
			}
			else
			{
				log.log( Level.TRACE, "Running statement delegate");
				ret = invocation.replay( connection, statemento, schema, realVendorSupport, simulationVendorSupport, mode == Mode.SIMULATE );

				// if we are passing through, we only pass through
				// the
				// first invocation. if there are no results, then we
				// do
				// not do the rest of the invocations. That is what
				// the
				// invocation array is for.
				if( passthruEmptyResults && mode == Mode.SIMULATE )
				{
					ret = handleEmptyResultPassthru( proxy, method, args, invocation, statemento, schema, realVendorSupport, simulationVendorSupport, true, ret );
				}

				// Learning a procedure needs the executed real statement; a negative result id
				// means learning failed and the task is dropped.
				if( proc != null && executionMethods.contains( method ) && mode == Mode.LEARN )
				{
					storedProcedureTask = new LearnStoredProcedureTask( proc, connection, statemento, invocations );
					this.storedProcResultID = storedProcedureTask.call();

					if( this.storedProcResultID < 0 )
						storedProcedureTask = null;
				}
			}
		}
		catch (InvocationTargetException e)
		{
			log.log( Level.DEBUG, e, "Caught invocation target exception");
			// Reflection wrapping is removed so callers see the delegate's own exception.
			throw e.getCause();
		}
		catch (Exception e)
		{
			log.log( Level.DEBUG, e, "Caught exception");
			throw e;
		}

		// Update counts are recorded as a separate event under the current statement id.
		if (updateCountMethods.contains(method) && ret instanceof Integer)
		{
			Proxy.JDBCRecordedEvent.Builder builder = Proxy.JDBCRecordedEvent.newBuilder();
			builder.setType(Proxy.JDBCRecordedEvent.Type.SQL);
			builder.setStatementId(getStatementId());
			builder.setUpdateCount((Integer) ret);

			schedule( new SQLSingleEvent( connection.getConnectionURL(), builder));
		}

		ResultSetHandler rsHandler = null;
		// If the result was a result set then we need to create a
		// result
		// set proxy for it and we do not record it. Also we have to
		// return
		// the result set otherwise the framework would end up closing it
		if (ret instanceof ResultSet)
		{
			// we want to generate a name for the result set
			String stableName = null;
			if( this.storedProcedureTask != null && lastRecordGetResultSetCall && this.storedProcResultID >= 0 )
			{
				// A zero index means this is the next result set of the procedure
				if( index == 0 )
				{
					// Only the first result set after an execute (or after getMoreResults) takes
					// the next number; later getResultSet calls reuse nothing until getMoreResults
					// sets the flag again.
					recordGetResultSetCall = false;
					// Result set numbering for a procedure starts at 1; the counter is reset to 0
					// on every execute that references a procedure.
					index = ++this.storedProcRSCount;
				}

				int resultSetType = ((ResultSet)ret).getType();
				switch (realVendorSupport)
				{
				case Derby:
				case Oracle:
					stableName = this.storedProcedureTask.createResultSetTable( (ResultSet) ret, this.storedProcResultID, index, ResultSet.TYPE_FORWARD_ONLY );
					break;
				case DB2:
					stableName = storedProcedureTask.createResultSetTable((ResultSet) ret, storedProcResultID, index, resultSetType);
					break;
				default:
					stableName = this.storedProcedureTask.createResultSetTable( (ResultSet) ret, this.storedProcResultID, index, 0 );
					break;
				}
			}
			// Result sets are always wrapped in a proxy and returned; the stable name is null
			// unless a procedure result set is being learned.
			rsHandler = new ResultSetHandler( this.proxyStatement, (ResultSet) ret, this, method.getName(), stableName );

			ret = ProxyStrategyFactory.getStrategy().createResultSet(rsHandler);
		}
		if( this.outParameterMethods.contains( method ) )
		{
			// Get the result info and record it
			if( args.length != 0 )
			{
				// Record the parameter type for the index.
				Object argument = args[ 0 ];

				Proxy.ParameterInfo.Builder parameterInfoBuilder = Proxy.ParameterInfo.newBuilder();
				parameterInfoBuilder.setParameterType( Proxy.ParameterInfo.ParameterType.OUT );
				if( argument instanceof String )
					parameterInfoBuilder.setName( (String) argument );
				else if( argument instanceof Integer )
					parameterInfoBuilder.setIndex( (Integer) argument );

				if (ret == null)
				{
					parameterInfoBuilder.setValueClass("null");
					parameterInfoBuilder.setValueString("null");
				}
				else if (rsHandler != null) // i.e. we've created a result set for this return value
				{
					parameterInfoBuilder.setValueClass("ResultSet");
					parameterInfoBuilder.setValueString(rsHandler.getResultSetId());
				}

				else
				{
					// Record the value string against the class
					String className = ret.getClass().getName();
					parameterInfoBuilder.setValueClass( className );

					String valueString = getValueStringForObject( ret, className );

					parameterInfoBuilder.setValueString( valueString );
				}

				// Send a scheduled event to record this invocation
				Proxy.JDBCRecordedEvent.Builder eventBuilder = Proxy.JDBCRecordedEvent.newBuilder();
				eventBuilder.setStatementId(getStatementId());
				eventBuilder.addParameterInfo( parameterInfoBuilder );

				schedule(new SQLSingleEvent(connection.getConnectionURL(), eventBuilder));
			}
		}

		sendUnschedulableEvents();

		// Left unchanged while a procedure is referenced, so it reflects the last call made on
		// plain SQL.
		if( this.proc == null )
			this.lastExecuteMethod = method.getName();

		if (log.isTraceEnabled())
		{
			log.log( Level.TRACE, "Finished method %s, returning " +ret, method.getName());
		}

		return ret;
	}

	private void initializePassthru(PassthruHelper pHelper, String sql, ITableIdentifier4Vendor identifier) throws SQLException
	{
		// If we have an identifier, then set up this statement for
		// passthru mode.
		if (identifier != null)
		{
			this.passthru = pHelper.isPassthruRequired(connection.getVirtualConnection(), connection.getSimulationVendorSupport(),
					connection.getVirtualDBSchema(), identifier);
			this.passthruEmptyResults = pHelper.doPassthruForEmptyResultSets(identifier);
			this.sqlStatementType = identifier.getSQLStatementType();
			if (log.isTraceEnabled())
			{
				log.log(Level.TRACE, "Database Pass through set to %s and emptyResults to %s for Statement: %s",
						this.passthru, this.passthruEmptyResults, sql);
			}
		}
	}

	private boolean doAutoLearn(DriverConfiguration config)
	{
		// Auto learn applies only to statement type 1 and only when a configuration exists.
		if (sqlStatementType == 1 && config != null)
		{
			return config.isAutoLearn();
		}
		return false;
	}

	private Object handleEmptyResultPassthru(Object proxy, Method method, Object[] args, RecordedInvocation invocation, Object statemento,
			String schema, VendorSupport realVendorSupport, VendorSupport simulationVendorSupport, boolean doSimulation, Object returnObject)
					throws Throwable
	{
		if (returnObject != null && returnObject instanceof ResultSet)
		{
			ResultSet rs = (ResultSet) returnObject;
			// Consuming the first row to test for emptiness spoils the result set, so a non-empty
			// result is closed and the invocation replayed to give the caller a fresh one.
			if (rs.next())
			{
				rs.close();
				connection.addInvocation();
				returnObject = invocation.replay(connection, statemento, schema, realVendorSupport, simulationVendorSupport, doSimulation);
			}
			else
			{
				rs.close();
				if (doAutoLearn(connection.getCurrentConfig()))
				{
					// An empty simulated result reruns the whole call against the real database
					// through doInvoke with an override mode; the override keeps that nested call
					// from being routed back to simulation.
					returnObject = doInvoke(proxy, method, args, Mode.LEARN);
				}
				else
				{
					returnObject = doInvoke(proxy, method, args, Mode.INACTIVE);
				}
			}
		}
		return returnObject;
	}

	public void sendStatementEvent(final Callable<JDBCReport> action) throws Exception 
	{
		// Record a event
		Proxy.JDBCRecordedEvent.Builder builder = Proxy.JDBCRecordedEvent.newBuilder();
		builder.setType( Proxy.JDBCRecordedEvent.Type.SQL);
		builder.setMessage( executeSql );
		builder.setSqlStatement( executeSql );
		builder.setStatementId(getStatementId());

		// Setter calls are keyed by index or name, so a parameter set twice yields one entry
		// holding the last value.
		Map<Object, Proxy.ParameterInfo.Builder> method2Param = new HashMap<Object, Proxy.ParameterInfo.Builder>();
		//Iterate over each recorded invocation
		for(RecordedInvocation invocation : invocations)
		{
			//When it is a parameter invocation we build up a parameterInfo for it
			if(inParameterMethods.contains( invocation.getMethod()))
			{
				Object key = invocation.getFirstArgument();
				Proxy.ParameterInfo.Builder parameterInfo = method2Param.get(key);
				if (parameterInfo == null) {
					parameterInfo = builder.addParameterInfoBuilder();
					method2Param.put(key, parameterInfo);
					if(key instanceof Integer)
						parameterInfo.setIndex((Integer)key);
					else if(key instanceof String)
						parameterInfo.setName((String)key);
				}

				//Get the second argument
				Object argument = invocation.getArgument(1);
				if(argument == null)
				{
					parameterInfo.setValueClass("null");
					parameterInfo.setValueString("null");
				}
				else
				{
					//Record the value string against the class
					String className = argument.getClass().getName();
					parameterInfo.setValueClass(className);
					String valueString = getValueStringForObject(argument, className);
					parameterInfo.setValueString(valueString);
				}
			}
		}

		//Send a scheduled event to record this invocation
		schedule( new SQLSingleEvent( connection.getConnectionURL(), builder, action ));
	}

	private String findSQL( Method method, Object[] args ) throws SQLException
	{
		String sql;
		if( args != null && args.length > 0 )
			sql = (String) args[ 0 ];
		else
		{
			sql = (String) creationInvocation.getFirstArgument();
		}
		return sql;
	}

	private String findOriginalSQL( Method method, Object[] args ) throws SQLException
	{
		String sql;
		if( args != null && args.length > 0 )
			sql = (String) args[ 0 ];
		else
		{
			sql = (String) creationInvocation.getFirstArgument();
		}
		return sql;
	}

	private Statement startStatement( Connection c, String virtualDBSchema, boolean real ) throws SQLException, IllegalAccessException,
	InvocationTargetException, IllegalArgumentException, ClassNotFoundException, SecurityException, NoSuchMethodException
	{
		VendorSupport realVendorSupport = connection.getRealVendorSupport();
		VendorSupport simulationVendorSupport = connection.getSimulationVendorSupport();
		boolean doSimulate = connection.getMode() == Mode.SIMULATE;

		Statement s = (Statement) creationInvocation.replay( connection, c, virtualDBSchema, realVendorSupport, simulationVendorSupport, doSimulate );

		for( RecordedInvocation i : invocations )
		{
			// If Virtual SP should NOT replay the following invocations
			if( !real && connection.simulateProcedures() && methodsToSupress.contains( i.getMethod() ) )
				continue;

			i.replay( connection, s, virtualDBSchema, realVendorSupport, simulationVendorSupport, doSimulate );
		}

		return s;
	}

	private Statement closeStatement( Statement statemento ) throws SQLException,
	IllegalAccessException, InvocationTargetException
	{
		if( statemento != null )
			statemento.close();
		return null;
	}

	private Callable< JDBCReport> setupLearnAction( RecordedInvocation invocation )
	{
		try
		{
			ArrayList<RecordedInvocation> aggregatedInvocations = new ArrayList<RecordedInvocation>( invocations.size() + 1 );
			aggregatedInvocations.addAll( invocations );
			aggregatedInvocations.add( invocation );

			// The upper-case rewrite applies only to a copy list: the creation invocation is
			// rewritten in place but aggregatedInvocations still receives the same invocation
			// objects.
			if (passthru
					&& doAutoLearn(connection.getCurrentConfig())
					&& connection.getSimulationVendorSupport() == VendorSupport.Derby)
			{
				ArrayList<RecordedInvocation> tmp = new ArrayList<RecordedInvocation>(aggregatedInvocations.size() + 1);
				tmp.add(creationInvocation);
				tmp.addAll(aggregatedInvocations);
				convertTableNamesToUpperCase(tmp);
			}

			connection.calculateDefaultSchemas(connection.getRealVendorSupport(), connection.getSimulationVendorSupport());

			return new StatementLearnAction( connection, creationInvocation, aggregatedInvocations );
		}
		catch( final Exception e )
		{
			log.log( Level.DEBUG, "Caught exception: %s", e.getMessage());
			return new Callable< JDBCReport>()
			{
				@Override
				public JDBCReport call() throws Exception
				{
					throw e;
				}
			};
		}

	}

	/**
	 * So Derby when doing passthru expects all the table names to be upper case
	 * so that they work when it does the passthru TFC requests. Obviously the
	 * same does not apply for other databases. So when we are doing this Derby
	 * passthru above lets make sure the table names are upper case in the
	 * passthru
	 *
	 * @param invocations the invocations whose SQL is rewritten
	 * @throws SQLException if the SQL cannot be processed
	 */
	private void convertTableNamesToUpperCase( ArrayList<RecordedInvocation> invocations ) throws SQLException
	{
		PassthruHelper pHelper = new PassthruHelper(null);
		for( RecordedInvocation inv : invocations )
		{
			Method method = inv.getMethod();
			String sql = null;


			if (method.getName().equals("prepareStatement") && inv.getArgumentSize() > 0)
			{
				sql = (String) inv.getFirstArgument();
			}
			else if (executionMethods.contains(method) && inv.getArgumentSize() > 0)
			{
				sql = (String) inv.getFirstArgument();
			}
			else
			{
				continue;
			}

			inv.setArgument(0, sql.toUpperCase());

			ITableIdentifier4Vendor identifier = TableIdentifier4VendorFactory.getTableIdentifier4Vendor(connection.getRealVendorSupport());
			if (identifier.parse(sql, connection))
			{
				for (IdentifiedTable tName : identifier.getReferencedTableList())
				{
					sql = pHelper.replaceTableNames(sql, tName.getName());
				}
				inv.setArgument(0, sql);
			}

		}
	}

	/**
	 * Schedules the SQL entry.
	 * <p>
	 * Existing scheduler is being overloaded for this task. As SQL recording does not need to take into account
	 * length of time to record the interaction, a simple FIFO scheduler would be sufficient.
	 * </p>
	 *
	 * @param sqlEntry
	 */
	void schedule(SQLSingleEvent sqlEntry)
	{
		// The shared scheduler is created lazily under the class lock and reused by all
		// statements.
		if(connection.allowsScheduler())
		{
			synchronized(StatementHandler.class)
			{
				if(scheduler==null)
				{
					scheduler = new Scheduler();
				} // else use the created scheduler
			}
			StatementHandler.scheduler.schedule( connection.getKey(), sqlEntry);
		}
		else
		{
			// Without a scheduler, events are held and sent in bulk at the end of the current
			// call.
			unSchedulableEvents.add(sqlEntry);
		}
	}

	void sendUnschedulableEvents()
	{
		if(connection.allowsScheduler())
		{
			// Scheduler will pick up the events
		}
		else if(!unSchedulableEvents.isEmpty())
		{
			SQLNotification notification = new SQLNotification(connection.getConnectionURL(), unSchedulableEvents);
			try
			{
				notification.call();
			}
			catch (Exception e)
			{
				log.log( Level.DEBUG, e, "Caught exception while sending unschedulable events.");
				// notification has failed
			}
			// The queue is cleared even if sending fails, so failed events are never retried.
			unSchedulableEvents.clear();
		}
	}

	private void waitForQueue()
	{
		Scheduler local = null;
		synchronized (StatementHandler.class)
		{
			local = scheduler;
		}
		// Simulation waits until queued events for this connection are processed, keeping
		// recording ordered before the next simulated call.
		if (local != null)
		{
			local.waitForQueue(connection.getKey());
		}
	}

	public ConnectionHandler getHandler()
	{
		return this.connection;
	}

	public LearnStoredProcedureTask getLearnTask()
	{
		return this.storedProcedureTask;
	}

	/**
	 * Method for returning the last statement ID to be
	 * associated with this statement
	 * @return The most recent statement Id to be used by this statement
	 */
	public String getStatementId()
	{
		// The id is the per-instance random prefix plus the execute count, so each execute on this
		// statement yields a distinct id; increaseStatementId and every execute call both advance
		// it.
		return statementUUID + executeCount;
	}

	/**
	 * Advances the statement id to the next value.
	 */
	public void increaseStatementId()
	{
		this.executeCount++;
	}

	/**
	 * @return the name of the last method handled while no stored procedure was referenced
	 */
	public String getLastExecuteMethod()
	{
		return lastExecuteMethod;
	}

	String getValueStringForObject(Object argument, String className) throws Exception
	{
		return getValueStringForObject( argument, className, null );
	}

	String getValueStringForObject(Object argument, String className, Connection connection) throws Exception
	{
		String toReturn = null;

		// A registered type handler takes priority; fallback rules apply only when it is absent or
		// returns null.
		DataTypeHandler handler = DataTypeHandler.primitiveTypes.get( className );
		if( handler != null )
		{
			toReturn = handler.toString( argument, connection );
		}

		if( toReturn == null )
		{
			if (argument != null)
			{
				if( argument instanceof StringReader )
				{
					// A StringReader is shared amongst different instances... 
					// It seems the underlying character buffer might be changed in 
					// some method calls. When StringReader is shared, it would have 
					// an unexpected character buffer. This turns for the value string 
					// becomes unstable.
					toReturn = new DataTypeHandler.StringReaderHandler().toString( argument );
				}
				else if( className.equals( "net.sourceforge.jtds.jdbc.ClobImpl" ) ) 
				{
					Class< ?> c = Class.forName( className );
					Reader r = (Reader) c.getMethod( "getCharacterStream" ).invoke( argument );
					long len = ((Long)c.getMethod( "length" ).invoke( argument )).longValue();
					boolean trimmed = false;
					// The length is capped at Integer.MAX_VALUE so it fits a char array; capped
					// text is marked with " ...".
					if (len > 0x7fffffffL)
					{
						trimmed = true;
						len = 0x7fffffffL;
					}
					char[] temp = new char[ (int)len ];
					r.read( temp );
					toReturn = new String( temp );
					if (trimmed)
						toReturn += " ...";
					r.close();
				}
				else
				{
					// Just attempt the toString method
					toReturn = argument.toString();
				}
			}
			else
			{
				// A null argument with no handler result becomes an empty string.
				toReturn = "";
			}
		}

		return toReturn;
	}
}
