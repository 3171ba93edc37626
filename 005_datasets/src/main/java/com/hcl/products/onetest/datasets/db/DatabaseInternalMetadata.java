/*
 * Holds two column-name lists for a database data set, the full set and the chosen subset, copying
 * each list both on construction and on every read.
 */
package com.hcl.products.onetest.datasets.db;

import java.util.ArrayList;
import java.util.List;

public class DatabaseInternalMetadata {
	private List<String> allColumnNames;
	private List<String> selectedColumnNames;

	public DatabaseInternalMetadata(List<String> allColumnNames, List<String> selectedColumnNames) {
		// Copying here means later changes to the caller's lists do not reach this object; a null
		// list fails with a NullPointerException from the ArrayList constructor.
		this.allColumnNames = new ArrayList<String>(allColumnNames);
		this.selectedColumnNames = new ArrayList<String>(selectedColumnNames);
	}

	public List<String> getAllColumnNames() {
		return new ArrayList<String>(this.allColumnNames);
	}

	public List<String> getSelectedColumnNames() {
		return new ArrayList<String>(this.selectedColumnNames);
	}
}
