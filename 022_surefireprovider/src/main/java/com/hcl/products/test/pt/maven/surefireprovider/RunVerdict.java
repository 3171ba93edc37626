/*
 * Run outcomes from a log's verdict line; UNKNOWN means none found.
 */
package com.hcl.products.test.pt.maven.surefireprovider;

public enum RunVerdict
{
	PASS, FAIL, INCONCLUSIVE, ERROR, UNKNOWN
}
