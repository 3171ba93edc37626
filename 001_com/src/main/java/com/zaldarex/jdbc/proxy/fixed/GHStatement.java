/*
 * Implements java.sql.Statement as a fixed, non-generated proxy in which each interface method
 * calls the inherited invoke with a matching static Method handle and its own arguments. The
 * Method handles are looked up once, when the class initializes, through the inherited getMethod,
 * and every instance shares them. The constructor hands its InvocationHandler to
 * AbstractFixedProxy, and no method here keeps any other state. Each method casts invoke's result
 * to the interface return type, and boolean and int results are then unboxed.
 */
package com.zaldarex.jdbc.proxy.fixed;

import com.zaldarex.jdbc.proxy.AbstractFixedProxy;

import java.lang.reflect.InvocationHandler;

/**
 * Statement whose every call is forwarded to the invocation handler.
 */
@SuppressWarnings("unchecked")
public final class GHStatement extends AbstractFixedProxy
implements java.sql.Statement {
  /**
   * The handler goes straight to the superclass, so this class stores no per-instance fields of
   * its own.
   */
  public GHStatement(InvocationHandler handle) {
    super(handle);
  }

  /**
   * These handles are built during static initialization, before any instance exists. Each
   * forwarding method below uses exactly one of them, so the handler can tell which interface
   * method was called, including which overload.
   */
  private static java.lang.reflect.Method addBatch_String =
    getMethod( java.sql.Statement.class, "addBatch", java.lang.String.class );
  private static java.lang.reflect.Method cancel =
    getMethod( java.sql.Statement.class, "cancel", noMethodArgs );
  private static java.lang.reflect.Method clearBatch =
    getMethod( java.sql.Statement.class, "clearBatch", noMethodArgs );
  private static java.lang.reflect.Method clearWarnings =
    getMethod( java.sql.Statement.class, "clearWarnings", noMethodArgs );
  private static java.lang.reflect.Method close =
    getMethod( java.sql.Statement.class, "close", noMethodArgs );
  private static java.lang.reflect.Method closeOnCompletion =
    getMethod( java.sql.Statement.class, "closeOnCompletion", noMethodArgs );
  private static java.lang.reflect.Method execute_String =
    getMethod( java.sql.Statement.class, "execute", java.lang.String.class );
  /**
   * Integer.TYPE is int.class, so this lookup matches execute(String, int), not a signature taking
   * a boxed Integer.
   */
  private static java.lang.reflect.Method execute_String_int =
    getMethod(
      java.sql.Statement.class, "execute",
      java.lang.String.class, Integer.TYPE
    );
  /**
   * new int[0].getClass() gives int[].class, the parameter type of the column-index overload of
   * execute.
   */
  private static java.lang.reflect.Method execute_String_intArray =
    getMethod(
      java.sql.Statement.class, "execute",
      java.lang.String.class, new int[ 0 ].getClass()
    );
  /**
   * Likewise, new String[0].getClass() gives String[].class, which selects the column-name
   * overload.
   */
  private static java.lang.reflect.Method execute_String_StringArray =
    getMethod(
      java.sql.Statement.class, "execute",
      java.lang.String.class, new java.lang.String[ 0 ].getClass()
    );
  private static java.lang.reflect.Method executeBatch =
    getMethod( java.sql.Statement.class, "executeBatch", noMethodArgs );
  private static java.lang.reflect.Method executeQuery_String =
    getMethod(
      java.sql.Statement.class, "executeQuery", java.lang.String.class
    );
  private static java.lang.reflect.Method executeUpdate_String =
    getMethod(
      java.sql.Statement.class, "executeUpdate", java.lang.String.class
    );
  /**
   * These three handles follow the same pattern as the execute overloads, with the same int, int[]
   * and String[] parameter types, but for executeUpdate.
   */
  private static java.lang.reflect.Method executeUpdate_String_int =
    getMethod(
      java.sql.Statement.class, "executeUpdate",
      java.lang.String.class, Integer.TYPE
    );
  private static java.lang.reflect.Method executeUpdate_String_intArray =
    getMethod(
      java.sql.Statement.class, "executeUpdate",
      java.lang.String.class, new int[ 0 ].getClass()
    );
  private static java.lang.reflect.Method executeUpdate_String_StringArray =
    getMethod(
      java.sql.Statement.class, "executeUpdate",
      java.lang.String.class, new java.lang.String[ 0 ].getClass()
    );
  private static java.lang.reflect.Method getConnection =
    getMethod( java.sql.Statement.class, "getConnection", noMethodArgs );
  private static java.lang.reflect.Method getFetchDirection =
    getMethod( java.sql.Statement.class, "getFetchDirection", noMethodArgs );
  private static java.lang.reflect.Method getFetchSize =
    getMethod( java.sql.Statement.class, "getFetchSize", noMethodArgs );
  private static java.lang.reflect.Method getGeneratedKeys =
    getMethod( java.sql.Statement.class, "getGeneratedKeys", noMethodArgs );
  private static java.lang.reflect.Method getMaxFieldSize =
    getMethod( java.sql.Statement.class, "getMaxFieldSize", noMethodArgs );
  private static java.lang.reflect.Method getMaxRows =
    getMethod( java.sql.Statement.class, "getMaxRows", noMethodArgs );
  private static java.lang.reflect.Method getMoreResults =
    getMethod( java.sql.Statement.class, "getMoreResults", noMethodArgs );
  /**
   * This handle is kept apart from the no-argument getMoreResults, so the two calls reach the
   * handler as different Method objects.
   */
  private static java.lang.reflect.Method getMoreResults_int =
    getMethod( java.sql.Statement.class, "getMoreResults", Integer.TYPE );
  private static java.lang.reflect.Method getQueryTimeout =
    getMethod( java.sql.Statement.class, "getQueryTimeout", noMethodArgs );
  private static java.lang.reflect.Method getResultSet =
    getMethod( java.sql.Statement.class, "getResultSet", noMethodArgs );
  private static java.lang.reflect.Method getResultSetConcurrency =
    getMethod(
      java.sql.Statement.class, "getResultSetConcurrency", noMethodArgs
    );
  private static java.lang.reflect.Method getResultSetHoldability =
    getMethod(
      java.sql.Statement.class, "getResultSetHoldability", noMethodArgs
    );
  private static java.lang.reflect.Method getResultSetType =
    getMethod( java.sql.Statement.class, "getResultSetType", noMethodArgs );
  private static java.lang.reflect.Method getUpdateCount =
    getMethod( java.sql.Statement.class, "getUpdateCount", noMethodArgs );
  private static java.lang.reflect.Method getWarnings =
    getMethod( java.sql.Statement.class, "getWarnings", noMethodArgs );
  private static java.lang.reflect.Method setCursorName_String =
    getMethod(
      java.sql.Statement.class, "setCursorName", java.lang.String.class
    );
  /**
   * Boolean.TYPE is boolean.class, which matches the primitive parameter of setEscapeProcessing.
   */
  private static java.lang.reflect.Method setEscapeProcessing_boolean =
    getMethod(
      java.sql.Statement.class, "setEscapeProcessing", Boolean.TYPE
    );
  private static java.lang.reflect.Method setFetchDirection_int =
    getMethod(
      java.sql.Statement.class, "setFetchDirection", Integer.TYPE
    );
  private static java.lang.reflect.Method setFetchSize_int =
    getMethod( java.sql.Statement.class, "setFetchSize", Integer.TYPE );
  private static java.lang.reflect.Method setMaxFieldSize_int =
    getMethod( java.sql.Statement.class, "setMaxFieldSize", Integer.TYPE );
  private static java.lang.reflect.Method setMaxRows_int =
    getMethod( java.sql.Statement.class, "setMaxRows", Integer.TYPE );
  private static java.lang.reflect.Method setQueryTimeout_int =
    getMethod( java.sql.Statement.class, "setQueryTimeout", Integer.TYPE );
  private static java.lang.reflect.Method isClosed =
    getMethod( java.sql.Statement.class, "isClosed", noMethodArgs );
  private static java.lang.reflect.Method isCloseOnCompletion =
    getMethod(
      java.sql.Statement.class, "isCloseOnCompletion", noMethodArgs
    );
  private static java.lang.reflect.Method setPoolable_boolean =
    getMethod( java.sql.Statement.class, "setPoolable", Boolean.TYPE );
  private static java.lang.reflect.Method isPoolable =
    getMethod( java.sql.Statement.class, "isPoolable", noMethodArgs );
  /**
   * unwrap and isWrapperFor are found by their erased parameter type, Class.class, because
   * reflection does not see the generic type argument.
   */
  private static java.lang.reflect.Method unwrap_Class =
    getMethod( java.sql.Statement.class, "unwrap", Class.class );
  private static java.lang.reflect.Method isWrapperFor_Class =
    getMethod( java.sql.Statement.class, "isWrapperFor", Class.class );

  public void addBatch(java.lang.String  sql)
  throws java.sql.SQLException {
    // This is a void method, so any value that invoke returns is discarded.
    invoke( addBatch_String, sql );
  }

  public void cancel()
  throws java.sql.SQLException {
    // noCallArgs is the inherited argument array used for every zero-argument method in this
    // class.
    invoke( cancel, noCallArgs );
  }

  public void clearBatch()
  throws java.sql.SQLException {
    invoke( clearBatch, noCallArgs );
  }

  public void clearWarnings()
  throws java.sql.SQLException {
    invoke( clearWarnings, noCallArgs );
  }

  public void close()
  throws java.sql.SQLException {
    // close is forwarded like any other call, and the proxy keeps no closed flag of its own, so
    // isClosed later reports only what the handler answers.
    invoke( close, noCallArgs );
  }

  public void closeOnCompletion()
  throws java.sql.SQLException {
    invoke( closeOnCompletion, noCallArgs );
  }

  public boolean execute(java.lang.String  sql)
  throws java.sql.SQLException {
    // The result is cast to Boolean and then unboxed, so a null from the handler throws
    // NullPointerException and a value of another type throws ClassCastException.
    return( (Boolean) invoke( execute_String, sql ) );
  }

  public boolean execute(java.lang.String  sql, int  autoGeneratedKeys)
  throws java.sql.SQLException {
    return(
      (Boolean) invoke(
        execute_String_int, sql, autoGeneratedKeys
      )
    );
  }

  public boolean execute(java.lang.String  sql, int[]  columnIndexes)
  throws java.sql.SQLException {
    return(
      (Boolean) invoke( execute_String_intArray, sql, columnIndexes )
    );
  }

  public boolean execute(
    java.lang.String  sql, java.lang.String[]  columnNames
  )
  throws java.sql.SQLException {
    return(
      (Boolean)
      invoke( execute_String_StringArray, sql, columnNames )
    );
  }

  public int[] executeBatch()
  throws java.sql.SQLException {
    // No unboxing happens for an array result, so a null from the handler is returned to the
    // caller as null.
    return( (int[]) invoke( executeBatch, noCallArgs ) );
  }

  public java.sql.ResultSet executeQuery(java.lang.String  sql)
  throws java.sql.SQLException {
    // The ResultSet that invoke returns is cast and returned as it is, and this class does not
    // wrap it in another proxy.
    return(
      (java.sql.ResultSet) invoke( executeQuery_String, sql )
    );
  }

  public int executeUpdate(java.lang.String  sql)
  throws java.sql.SQLException {
    // The result is cast to Integer and unboxed; for example, a handler that returns
    // Integer.valueOf(3) makes this method return 3, while a null causes a NullPointerException.
    return(
      (Integer) invoke( executeUpdate_String, sql )
    );
  }

  public int executeUpdate(java.lang.String  sql, int  autoGeneratedKeys)
  throws java.sql.SQLException {
    return(
      (Integer) invoke(
        executeUpdate_String_int, sql, autoGeneratedKeys
      )
    );
  }

  public int executeUpdate(java.lang.String  sql, int[]  columnIndexes)
  throws java.sql.SQLException {
    return(
      (Integer) invoke( executeUpdate_String_intArray, sql, columnIndexes )
    );
  }

  public int executeUpdate(
    java.lang.String  sql, java.lang.String[]  columnNames
  )
  throws java.sql.SQLException {
    return(
      (Integer) invoke( executeUpdate_String_StringArray, sql, columnNames )
    );
  }

  public java.sql.Connection getConnection()
  throws java.sql.SQLException {
    // The Connection comes back exactly as the handler supplied it, so whether it is the proxy's
    // own connection or another object depends on the handler.
    return(
      (java.sql.Connection) invoke( getConnection, noCallArgs )
    );
  }

  public int getFetchDirection()
  throws java.sql.SQLException {
    return( (Integer) invoke( getFetchDirection, noCallArgs ) );
  }

  public int getFetchSize()
  throws java.sql.SQLException {
    return( (Integer) invoke( getFetchSize, noCallArgs ) );
  }

  public java.sql.ResultSet getGeneratedKeys()
  throws java.sql.SQLException {
    return(
      (java.sql.ResultSet) invoke( getGeneratedKeys, noCallArgs )
    );
  }

  public int getMaxFieldSize()
  throws java.sql.SQLException {
    return( (Integer) invoke( getMaxFieldSize, noCallArgs ) );
  }

  public int getMaxRows()
  throws java.sql.SQLException {
    return( (Integer) invoke( getMaxRows, noCallArgs ) );
  }

  public boolean getMoreResults()
  throws java.sql.SQLException {
    // The no-argument and int forms of getMoreResults go to different Method handles but unbox
    // their results in the same way.
    return( (Boolean) invoke( getMoreResults, noCallArgs ) );
  }

  public boolean getMoreResults(int  current)
  throws java.sql.SQLException {
    return( (Boolean) invoke( getMoreResults_int, current ) );
  }

  public int getQueryTimeout()
  throws java.sql.SQLException {
    return( (Integer) invoke( getQueryTimeout, noCallArgs ) );
  }

  public java.sql.ResultSet getResultSet()
  throws java.sql.SQLException {
    return(
      (java.sql.ResultSet) invoke( getResultSet, noCallArgs )
    );
  }

  public int getResultSetConcurrency()
  throws java.sql.SQLException {
    return( (Integer) invoke( getResultSetConcurrency, noCallArgs ) );
  }

  public int getResultSetHoldability()
  throws java.sql.SQLException {
    return( (Integer) invoke( getResultSetHoldability, noCallArgs ) );
  }

  public int getResultSetType()
  throws java.sql.SQLException {
    return( (Integer) invoke( getResultSetType, noCallArgs ) );
  }

  public int getUpdateCount()
  throws java.sql.SQLException {
    // Sentinel values pass through untouched; for example, a handler that answers
    // Integer.valueOf(-1) makes this method return -1.
    return( (Integer) invoke( getUpdateCount, noCallArgs ) );
  }

  public java.sql.SQLWarning getWarnings()
  throws java.sql.SQLException {
    return(
      (java.sql.SQLWarning) invoke( getWarnings, noCallArgs )
    );
  }

  public void setCursorName(java.lang.String  name)
  throws java.sql.SQLException {
    invoke( setCursorName_String, name );
  }

  public void setEscapeProcessing(boolean  enable)
  throws java.sql.SQLException {
    invoke( setEscapeProcessing_boolean, enable );
  }

  public void setFetchDirection(int  direction)
  throws java.sql.SQLException {
    invoke( setFetchDirection_int, direction );
  }

  public void setFetchSize(int  rows)
  throws java.sql.SQLException {
    // Setters forward their value and store nothing here, so a later getFetchSize returns the
    // handler's answer, not a copy kept by this proxy.
    invoke( setFetchSize_int, rows );
  }

  public void setMaxFieldSize(int  max)
  throws java.sql.SQLException {
    invoke( setMaxFieldSize_int, max );
  }

  public void setMaxRows(int  max)
  throws java.sql.SQLException {
    invoke( setMaxRows_int, max );
  }

  public void setQueryTimeout(int  seconds)
  throws java.sql.SQLException {
    // The seconds value goes to the handler without any range check in this class.
    invoke( setQueryTimeout_int, seconds );
  }

  public boolean isClosed()
  throws java.sql.SQLException {
    return( (Boolean) invoke( isClosed, noCallArgs ) );
  }

  public boolean isCloseOnCompletion()
  throws java.sql.SQLException {
    return( (Boolean) invoke( isCloseOnCompletion, noCallArgs ) );
  }

  public void setPoolable(boolean  poolable)
  throws java.sql.SQLException {
    // Like the other setters, setPoolable leaves isPoolable's answer entirely to the handler.
    invoke( setPoolable_boolean, poolable );
  }

  public boolean isPoolable()
  throws java.sql.SQLException {
    return( (Boolean) invoke( isPoolable, noCallArgs ) );
  }

  /**
   * The raw Class parameter and the Object return type match the erased signature of the generic
   * unwrap, which is why unchecked warnings are suppressed on the class.
   */
  public java.lang.Object unwrap(
    java.lang.Class  iface
  )
  throws java.sql.SQLException {
    return(
      (java.lang.Object) invoke( unwrap_Class, iface )
    );
  }

  public boolean isWrapperFor(
    java.lang.Class  iface
  )
  throws java.sql.SQLException {
    // The question is answered entirely by the handler, with the result cast and unboxed as in the
    // other boolean methods.
    return(
      (Boolean) invoke( isWrapperFor_Class, iface )
    );
  }
}
