package com.hcl.products.onetest.datasets.model;

/**
 * The order in which a cursor hands out rows.
 */
public enum FetchModeEnum {
    /**
     * Jackson matches these by name; renaming a constant changes the accepted JSON values.
     */
    SEQUENTIAL, RANDOM, SHUFFLED, SPECIFIC
}
