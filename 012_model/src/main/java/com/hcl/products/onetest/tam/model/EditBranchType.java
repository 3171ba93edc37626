/*
 * Three kinds of edit branch with their JSON names; for example, NON_WORKBENCH is written as
 * "nonWorkbench".
 */
package com.hcl.products.onetest.tam.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum EditBranchType {
	@JsonProperty("none")
	NONE, 
	@JsonProperty("workbench")
    WORKBENCH, 
	@JsonProperty("nonWorkbench")
	NON_WORKBENCH;
}
