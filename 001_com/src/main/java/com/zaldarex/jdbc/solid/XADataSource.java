/*
 * Configures the inherited XA data source to use Solid's XA data source class, named by string.
 */
package com.zaldarex.jdbc.solid;

/**
 * Solid XA standard connections.
 * 
 */
public class XADataSource extends com.zaldarex.jdbc.XADataSource {

    public XADataSource()
    {
        setDataSourceClass("solid.jdbc.xa.SolidXADataSource");
    }
}
