/*
 * Pairs a flag telling whether a primary key value exists with its int value.
 */
package com.hcl.products.onetest.datasets.db;

class PrimaryKeyValue {
	boolean exists;
	int value;

	public PrimaryKeyValue(boolean exists, int value) {
		this.exists = exists;
		this.value = value;
	}

	public boolean isExists() {
		return exists;
	}

	public int getValue() {
		return value;
	}

}
