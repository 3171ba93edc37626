/*
 * String constants for four SQLSTATE values, each of which SQLCode.SUCCESSFUL lists among its
 * states.
 */
package com.hcl.products.test.it.dbgzagent.utils;

public class SQLState {
	public static final String STATE_01503 = "01503";
	public static final String STATE_01003 = "01003";
	public static final String STATE_01004 = "01004";
	public static final String STATE_00000 = "00000";
}
