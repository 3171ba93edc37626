/*
 * Source of a dataset. getId keys DataSetFactory's shared DataSet cache.
 */
package com.hcl.products.onetest.datasets;

public interface DatasetSource {
    String getId();
}
