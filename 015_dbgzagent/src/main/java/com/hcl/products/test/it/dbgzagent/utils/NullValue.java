/*
 * Tracks which DapVariable objects are flagged as null in one static, Vector-backed list shared by
 * all callers. Membership uses equals, and null arguments are ignored. Adding a variable twice
 * stores it twice, while clearNullValue removes only one copy, so the variable stays flagged until
 * it is cleared again.
 */
package com.hcl.products.test.it.dbgzagent.utils;

import com.hcl.products.test.it.dbgzagent.dap.DapVariable;

import java.util.List;
import java.util.Vector;

public class NullValue {
	private static List<DapVariable> nullVarList = new Vector<DapVariable>();

	public static void setNullValue(DapVariable var) throws Exception {
		if(var != null ){
			nullVarList.add(var);
		}
	}

	public static boolean isOfNullValue(DapVariable var){
		if(var != null && nullVarList.contains(var))
			return true;
		else
			return false;
	}

	public static void clearNullValue(DapVariable var) {
		if(var != null && nullVarList.contains(var)){
			nullVarList.remove(var);
		}
	}
}
