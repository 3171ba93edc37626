/*
 * Names two negative indicator-variable conditions, -2 for a conversion problem and -3 for a hole,
 * read through getValue.
 */
package com.hcl.products.test.it.dbgzagent.utils;

public enum IndicatorVariableValue {
	CONVERSION_ISSUE(-2),
	HOLE_DETECTED(-3),
	;
	private int value;
	private IndicatorVariableValue(int value){
		this.value = value ;
	}
	
	public int getValue(){
		return value;
	}
}
