package com.talnoro.ghv.jdbc.common;

/**
 * Names used with stored procedure simulation.
 */
public final class StoredProcedureConstants {

    /** The flags a JDBC activity can carry (see StoredProcedureHelper.getFlags). */
    public enum FLAG {
        /** The vendor of the simulation database, a VendorSupport name such as Derby. */
        SIMULATION_VENDOR_SUPPORT
    }

    private StoredProcedureConstants() {
    }
}
