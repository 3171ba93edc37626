/*
 * String names for constraint types, and an enum built on them that serializes to and parses from
 * those same names.
 */
package com.hcl.products.onetest.datasets.model.databases.constraints;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public class ConstraintTypes {
    public static final String PRIMARY_KEY = "PRIMARY_KEY";
    public static final String FOREIGN_KEY = "FOREIGN_KEY";
    public static final String UNKNOWN = "UNKNOWN";

    public enum ConstraintTypeEnum {
        PRIMARY_KEY(ConstraintTypes.PRIMARY_KEY),
        FOREIGN_KEY(ConstraintTypes.FOREIGN_KEY),
        UNKNOWN(ConstraintTypes.UNKNOWN);

        private final String type;

        ConstraintTypeEnum(String type) {
            this.type = type;
        }


        @Override
        @JsonValue
        public String toString() {
            return type;
        }

        /**
         * Jackson uses this to parse the type name and matches case-insensitively, so
         * "foreign_key" gives FOREIGN_KEY; a null or unrecognized name yields UNKNOWN instead of
         * failing.
         */
        @JsonCreator
        public static final ConstraintTypeEnum from(final String type) {
            for (ConstraintTypeEnum i : ConstraintTypeEnum.values()) {
                if (i.type.equalsIgnoreCase(type)) {
                    return i;
                }
            }
            return ConstraintTypeEnum.UNKNOWN;
        }
    }
}
