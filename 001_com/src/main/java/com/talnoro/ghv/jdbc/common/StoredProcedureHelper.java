package com.talnoro.ghv.jdbc.common;

import java.util.EnumMap;
import java.util.Map;

/**
 * Helpers for stored procedure simulation.
 */
public final class StoredProcedureHelper {

    private StoredProcedureHelper() {
    }

    /**
     * Reads the flags of an activity, written as NAME=value entries separated by semicolons, for
     * example "SIMULATION_VENDOR_SUPPORT=Derby". Names are StoredProcedureConstants.FLAG names in
     * any case; an entry with another name, or without '=', is skipped.
     *
     * @return the values by flag; empty for null or blank flags
     */
    public static Map<StoredProcedureConstants.FLAG, String> getFlags(String flags) {
        Map<StoredProcedureConstants.FLAG, String> values = new EnumMap<>(StoredProcedureConstants.FLAG.class);
        if (flags == null) {
            return values;
        }
        // The value is everything after the first '=', so "A=b=c" gives "b=c". An empty string
        // yields one entry without '=', which is skipped.
        for (String entry : flags.split(";")) {
            int equals = entry.indexOf('=');
            if (equals < 0) {
                continue;
            }
            try {
                // Names are upper-cased, so "simulation_vendor_support=Derby" matches. A later
                // entry for the same flag overwrites an earlier one, and an empty value is kept as
                // "".
                values.put(StoredProcedureConstants.FLAG.valueOf(entry.substring(0, equals).trim().toUpperCase()),
                        entry.substring(equals + 1).trim());
            } catch (IllegalArgumentException e) {
                // not a flag this driver knows
            }
        }
        return values;
    }
}
