/*
 * A marker interface with no members, implemented by the shuffle, uniform and sequential row
 * algorithms.
 */
package com.hcl.products.onetest.datasets.internal;

public interface ILocalRowAccessAlgotithm {

}
