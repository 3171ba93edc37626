package com.talnoro.ghv.jdbc.common;

/**
 * Instances of this class hold the name of a sheet in a results set to link.
 *
 */
public class ResultSetSheetLink {
	/**
	 * Holds only the name. It is not checked for null or emptiness.
	 */
	private final String sheetName;

	/**
	 * @param resultsSheetName is the name of the sheet/table in a results set to link.
	 */
	public ResultSetSheetLink(String resultsSheetName) {
		this.sheetName = resultsSheetName;
	}

	/**
	 * @return the sheetName
	 */
	public String getSheetName() {
		return sheetName;
	}
}
