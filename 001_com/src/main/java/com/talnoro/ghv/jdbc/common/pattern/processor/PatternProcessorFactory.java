package com.talnoro.ghv.jdbc.common.pattern.processor;

import com.talnoro.ghv.jdbc.common.VendorSupport;

/**
 * Gives the pattern processor for a vendor's SQL: Oracle and SQL Server have their own forms.
 */
public final class PatternProcessorFactory {

    private PatternProcessorFactory() {
    }

    public static GenericPatternProcessor getPatternProcessor(VendorSupport vendorSupport, String sql) {
        // vendorSupport must not be null, as a switch on a null enum throws NullPointerException.
        // Every vendor not listed, Default included, gets the generic processor.
        switch (vendorSupport) {
        case Oracle:
            return new OraclePatternProcessor(vendorSupport, sql);
        case MSSQLServer:
        case MSSQLServerJTDS:
            return new SQLServerPatternProcessor(vendorSupport, sql);
        default:
            return new GenericPatternProcessor(vendorSupport, sql);
        }
    }
}
