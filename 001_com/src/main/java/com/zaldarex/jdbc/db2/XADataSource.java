/*
 * Sets up the shared XA data source to load IBM DB2's JCC XA data source class.
 */
package com.zaldarex.jdbc.db2;

public class XADataSource extends com.zaldarex.jdbc.XADataSource {
	public XADataSource() {
		this.setDataSourceClass("com.ibm.db2.jcc.DB2XADataSource");
	}
}
