/*
 * Configures the inherited XA data source to use Teradata's data source class, named by string.
 */
package com.zaldarex.jdbc.teradata;

/**
 * Teradata data source connections.
 * 
 */
public class XADataSource extends com.zaldarex.jdbc.XADataSource {

    public XADataSource()
    {
        setDataSourceClass("com.teradata.jdbc.TeraDataSource");
    }
}
