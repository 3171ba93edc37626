package com.hcl.products.onetest.datasets.model;

/**
 * Whether a cursor is its owner's alone or shared.
 */
public enum ShareModeEnum {
    /**
     * Serialized by name, so SHARED_ALL must keep its exact spelling in JSON.
     */
    RESERVED, SHARED, SHARED_ALL
}
