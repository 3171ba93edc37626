package com.hcl.products.onetest.datasets.model.journal;

/**
 * Enumeration for the types of edits that can be performed
 */
public enum ChangeEditType {
	/* change to previous state */
	UNDO, 
	
	/*
	 * Re-apply the changes that were undone, to the previous 
	 * state 
	 */
	REDO
}
