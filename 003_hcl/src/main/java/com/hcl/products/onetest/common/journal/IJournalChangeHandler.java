/*
 * Declares add, get and delete operations on journal changes, none taking arguments or returning
 * results.
 */
package com.hcl.products.onetest.common.journal;

public interface IJournalChangeHandler {

	void addChange();

	void getChange();

	void deleteChanges();

}
