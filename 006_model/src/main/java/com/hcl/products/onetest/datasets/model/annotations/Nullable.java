/*
 * Empty marker annotation; default retention hides it from runtime reflection.
 */
package com.hcl.products.onetest.datasets.model.annotations;

public @interface Nullable {}
