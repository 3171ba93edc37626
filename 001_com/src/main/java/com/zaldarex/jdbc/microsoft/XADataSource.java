/*
 * Sets up the shared XA data source to load Microsoft's SQL Server XA data source class.
 */
package com.zaldarex.jdbc.microsoft;

public class XADataSource extends com.zaldarex.jdbc.XADataSource {
	public XADataSource() {
		this.setDataSourceClass("com.microsoft.sqlserver.jdbc.SQLServerXADataSource");
	}
}
