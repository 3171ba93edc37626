/*
 * Mutable pair of a statement name and its text, each set and read on its own; both stay null
 * until set.
 */
package com.hcl.products.test.it.dbgzagent;

public class PreparedStatement 
{

	private String stmtName;
	private String stmtContent;

	public String getStmtName() {
		return stmtName;
	}

	public void setStmtName(String stmtName) {
		this.stmtName = stmtName;
	}

	public String getStmtContent() {
		return stmtContent;
	}

	public void setStmtContent(String stmtContent) {
		this.stmtContent = stmtContent;
	}
	
	
}
