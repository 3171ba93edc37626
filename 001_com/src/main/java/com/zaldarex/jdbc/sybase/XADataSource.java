/*
 * Configures the inherited XA data source to use Sybase's jConnect XA data source class, named by
 * string.
 */
package com.zaldarex.jdbc.sybase;

/**
 * Sybase XA standard connections.
 * 
 */
public class XADataSource extends com.zaldarex.jdbc.XADataSource {

    public XADataSource()
    {
        setDataSourceClass("com.sybase.jdbc3.jdbc.SybXADataSource");
    }
}
