package com.talnoro.ghv.jdbc.common;

import java.sql.Connection;

/**
 * Interface that exposes a delegate {@link Connection} object.
 *
 */
public interface DelegateConnection extends Connection {
	/**
	 * @return the delegate
	 */
	Connection getDelegate();
}
