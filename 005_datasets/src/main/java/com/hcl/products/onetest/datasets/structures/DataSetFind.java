package com.hcl.products.onetest.datasets.structures;

import com.hcl.products.onetest.datasets.DataSetException;

import java.util.regex.Pattern;

/**
 * Options for a find (and optional replace) action against a data set.  Row and column indexes are 1 based.
 * 
 *
 */
public class DataSetFind {

	int startRow;
	int startColumnIndex;
	String find;
	String replaceStr;
	boolean replaceAll;
	boolean caseSensitive;
	boolean matchWholeWord;
	boolean isRegex;
	Pattern pat = null;
	
	/**
	 * Both start indexes must be at least 1 or a DataSetException is thrown. A null find string
	 * throws a NullPointerException before any check on the regex flag.
	 */
	public DataSetFind(String find, String replace, int startRow, int startColumnIndex, boolean replaceAll, boolean caseSensitive, boolean matchWholeWord, boolean isRegex) throws DataSetException{
		
		this.replaceStr = replace;
		this.startRow = startRow;
		if( startColumnIndex < 1 ) 	throw new DataSetException("Start column index is 1 based.  Please fix.",""); 
		if( startRow < 1 ) 			throw new DataSetException("Start row index is 1 based.  Please fix.",""); 
		this.startColumnIndex = startColumnIndex;
		this.replaceAll = replaceAll;
		this.caseSensitive = caseSensitive;
		// For a case insensitive search the stored find text is lower cased once here, so callers
		// should compare it against lower cased cell text.
		if( !caseSensitive ) {
			this.find = find.toLowerCase();
		} else {
			this.find = find;
		}
		this.matchWholeWord = matchWholeWord;
		this.isRegex = isRegex;
		if( isRegex ) {			
			try{
				// The pattern is compiled from the find text as given, not the lower cased copy,
				// and with no case flag. The case sensitive setting therefore does not affect
				// regex matches.
				pat = Pattern.compile(find);
			} catch( Exception e ) {
				throw new DataSetException("Invalid Regular Expression", e.getMessage());
			}
		}
	}
	
	/**
	 * @return the startRow
	 */
	public int getStartRow() {
		return startRow;
	}

	/**
	 * @return the startColumn
	 */
	public int getStartColumnIndex() {
		return startColumnIndex;
	}

	/**
	 * @return the find
	 */
	public String getFind() {
		return find;
	}

	/**
	 * @return the replace
	 */
	public String getReplace() {
		return replaceStr;
	}

	/**
	 * @return the replaceAll
	 */
	public boolean isReplaceAll() {
		return replaceAll;
	}

	/**
	 * @return the caseSensitive
	 */
	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	/**
	 * @return the matchWholeWord
	 */
	public boolean isMatchWholeWord() {
		return matchWholeWord;
	}

	/**
	 * @return the isRegex
	 */
	public boolean isRegex() {
		return isRegex;
	}

	/**
	 * @return the pat
	 */
	public Pattern getPattern() {
		return pat;
	}

	/**
	 * @param startColumn the startColumn to set
	 */
	public void setStartColumnIndex(int startColumn) {
		this.startColumnIndex = startColumn;
	}

	/**
	 * A null replace string means find only. An empty string still counts as a replace that
	 * deletes the match.
	 */
	public boolean shouldReplace() {
		return (replaceStr != null);
	}


	
	
}
