/*
 * A checked exception with only the default constructor, so it carries no message or cause and its
 * type alone is the signal.
 */
package com.hcl.products.onetest.datasets.exceptions;

public class NeedMigrationException extends Exception {

	private static final long serialVersionUID = 1L;

}
