/*
 * Holds a set-variable response body mapped by Jackson, which builds it through the no-argument
 * constructor and setters and reports the new value's text length through getLength.
 */
package com.hcl.products.test.it.dbgzagent.dap;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * JSON properties with no matching member are skipped rather than failing the parse.
 */
@JsonIgnoreProperties (ignoreUnknown = true)
public class DapSetVariableResponseBody {
	private String value;
	private String type;
	private int variablesReference;
	private int namedVariables;
	private int indexedVariables;

	
	public DapSetVariableResponseBody() {
	}

	// A null value counts as length 0, so callers need no null check; the value "42" gives 2.
	public int getLength( ) {
		if ( value != null ) {
			return value.length( );
		}
		else {
			return 0;
		}
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public int getVariablesReference() {
	      return variablesReference;
	}

	public void setVariablesReference( int variablesReference ) {
		this.variablesReference = variablesReference;
	}

	   public String getType() {
	      return type;
	   }

	   public void setType( String type ) {
	      this.type = type;
	   }



	public int getNamedVariables() {
		return namedVariables;
	}

	

	public void setNamedVariables( int namedVariables ) {
		this.namedVariables = namedVariables;
	}
}
