package com.hcl.products.onetest.datasets.model;

/**
 * The kind of content a dataset holds.
 */
public enum DatasetTypeEnum {
    /**
     * Serialized by constant name; renaming one changes what clients send and receive.
     */
    CSV, SCHEMA
}
