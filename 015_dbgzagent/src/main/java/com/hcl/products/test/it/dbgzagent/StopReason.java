/*
 * Lists the four reasons a stop can carry: ENTRY, PRESQL, POSTSQL and EXCEPTION.
 */
package com.hcl.products.test.it.dbgzagent;

public enum StopReason 
{
	ENTRY,
	PRESQL,
	POSTSQL,
	EXCEPTION
}
