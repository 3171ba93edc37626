package com.hcl.products.onetest.gateway.web.api.model;

/**
 * Kind of a secrets entry.
 */
public enum SecretsType {
	/**
	 * Used as JSON value and query parameter, e.g. type=GENERAL.
	 */
	GENERAL, CLASSIFICATION;
}
