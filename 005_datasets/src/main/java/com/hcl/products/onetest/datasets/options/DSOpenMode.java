/*
 * Open modes for a dataset cursor, fixed when CursorOptions is built.
 */
package com.hcl.products.onetest.datasets.options;

public enum DSOpenMode{
	SHARED,
	PRIVATE,
	SHARED_ALL;
}
