/*
 * Four composition values with their JSON names. toString gives the lowercase constant name, so
 * NOT_APPLICABLE becomes "not_applicable".
 */
package com.hcl.products.onetest.tam.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum Composition {

	@JsonProperty("single")
	SINGLE,
	
	@JsonProperty("group")
	GROUP,
	
	@JsonProperty("not_applicable")
	NOT_APPLICABLE,
	
	@JsonProperty("either")
	EITHER;
	
	  @Override
	  public String toString() {
	    return name().toLowerCase();
	  }
}
