/*
 * Fetch orders for dataset rows, fixed per cursor by CursorOptions.
 */
package com.hcl.products.onetest.datasets.options;

public enum DSFetchMode {
    SEQUENTIAL,
    SHUFFLED,
    RANDOM,
    SPECIFIC_ROWS
}
