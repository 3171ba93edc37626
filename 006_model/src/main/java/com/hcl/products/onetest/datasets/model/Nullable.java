package com.hcl.products.onetest.datasets.model;

/**
 * Marker annotation showing that a null value is allowed.
 */
public @interface Nullable {}
