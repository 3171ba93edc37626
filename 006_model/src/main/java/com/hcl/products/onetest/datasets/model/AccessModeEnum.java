package com.hcl.products.onetest.datasets.model;

/**
 * What a cursor may do to its dataset.
 */
public enum AccessModeEnum {
    /**
     * Jackson reads and writes these by name, so renaming a constant changes the JSON.
     */
    READ, READWRITE, OVERWRITE, DELETE
}
