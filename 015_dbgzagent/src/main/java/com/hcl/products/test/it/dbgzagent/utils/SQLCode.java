/*
 * Catalogs SQLCODE values, each paired with zero or more reason texts and SQLSTATE strings kept in
 * two parallel lists. The varargs constructor splits its strings into reason/state pairs, so entry
 * k of the reason list describes entry k of the state list, and getReason(String) depends on that
 * alignment. getValue gives the numeric code. getSQLCodeBySQLState scans the constants in
 * declaration order, so a state listed under several constants resolves to the first of them.
 */
package com.hcl.products.test.it.dbgzagent.utils;

import java.util.ArrayList;
import java.util.List;

public enum SQLCode {
	/**
	 * Carries four reason/state pairs. getState and getReason() return the first pair, "00000" and
	 * its text, while getReason("01004") returns the truncation text.
	 */
	SUCCESSFUL( 0 , 
			"SUCCESSFUL EXECUTION", "00000", 
			"The number of result columns is larger than the number of variables provided", "01503", 
			"Null values were eliminated from the argument of an aggregate function", "01003", 
			"The value of a string was truncated when assigned to another string data type with a shorter length", "01004"),
	/**
	 * Uses the single-int constructor, so both lists stay empty: getReason and getState return
	 * null, and getSQLCodeBySQLState never returns this constant.
	 */
	SUCCESSFUL_WITH_WARNING(99),
	NO_DATA ( 100 , "ROW NOT FOUND FOR FETCH, UPDATE OR DELETE, OR THE RESULT OF A QUERY IS AN EMPTY TABLE", "02000"),
	NO_INTO_CLAUSE ( -29 , "INTO CLAUSE REQUIRED", "42601" ),
    UNACCEPTABLE_SQL_STATEMENT ( -84 , "UNACCEPTABLE SQL STATEMENT", "42612" ),
    COLUMN_ASSGINMENTS_NUMBER_NOT_MATCH_COLUMNS_NUMBER ( -117 , "THE NUMBER OF VALUES ASSIGNED IS NOT THE SAME AS THE NUMBER OF SPECIFIED OR IMPLIED COLUMNS", "42802" ),
	UPDATE_OR_DELETE_FOR_HOLE ( -222 , "AN UPDATE OR DELETE OPERATION WAS ATTEMPTED AGAINST A HOLE", "24510" ),
	RESULT_TABLE_NOT_AGREE_WITH_BASE_TABLE ( -224 , "THE RESULT TABLE DOES NOT AGREE WITH THE BASE TABLE", "24512" ),
	INVALID_FETCH_FOR_THE_CURSOR ( -225 , "FETCH STATEMENT IS NOT VALID FOR THE DECLARATION OF THE CURSOR", "42872" ),
	FOR_UPDATE_CLAUSE_SPECIFIED_FOR_READ_ONLY_CURSOR ( -228 , "FOR UPDATE CLAUSE SPECIFIED FOR READ-ONLY CURSOR", "42620" ),
	FETCH_SENSITIVITY_NOT_MATCH_CURSOR_SENSITIVITY ( -244 , "SENSITIVITY SPECIFIED ON THE FETCH IS NOT VALID FOR CURSOR", "428F4" ),
	HOLE_DETECTED_ON_MULTI_ROW_FETCH_BUT_NO_INDICATOR ( -247 , "A HOLE WAS DETECTED ON A MULTIPLE ROW FETCH STATEMENT USING CURSOR, BUT INDICATOR VARIABLES WERE NOT PROVIDED TO DETECT THE CONDITION", "24519" ),
	FETCH_ORIENTATION_NOT_MATCH_CURSOR_ROWSET_ACCESS ( -249 , "DEFINITION OF ROWSET ACCESS FOR CURSOR IS INCONSISTENT WITH THE FETCH ORIENTATION CLAUSE SPECIFIED", "24523" ),
	NULL_VALUE_HOST_VARIALBE_BUT_NO_INDICATOR ( -305 , "THE NULL VALUE CANNOT BE ASSIGNED TO OUTPUT HOST VARIABLE NUMBER position-number BECAUSE NO INDICATOR VARIABLE IS SPECIFIED", "22002" ),
	FETCH_AT_UNKNOWN_POSITION ( -353 , "FETCH IS NOT ALLOWED, BECAUSE CURSOR HAS AN UNKNOWN POSITION", "24513" ),
	COULD_NOT_RESOLVE_ROUTINE_INVOCATION ( -440 , "NO AUTHORIZED ROUTINE HAVING COMPATIBLE ARGUMENTS WAS FOUND", "42884" ),
	FETCH_OR_CLOSE_NON_OPEN_CURSOR ( -501 , "THE CURSOR IDENTIFIED IN A FETCH OR CLOSE STATEMENT IS NOT OPEN", "24501" ),
	COLUMN_CANNOT_UPDATE_AS_NOT_SPECIFIED_IN_CURSOR ( -503 , "A COLUMN CANNOT BE UPDATED BECAUSE IT IS NOT IDENTIFIED IN THE UPDATE CLAUSE OF THE SELECT STATEMENT OF THE CURSOR", "42912" ),
	/**
	 * Shares "24501" with FETCH_OR_CLOSE_NON_OPEN_CURSOR above, which is declared first and so is
	 * what a lookup by that state returns.
	 */
	CURSOR_NOT_OPEN_FOR_UPDATE_AND_DELETE ( -507 , "THE CURSOR IDENTIFIED IN THE UPDATE OR DELETE STATEMENT IS NOT OPEN", "24501" ),
	CURSOR_FOR_UPDATE_AND_DELETE_NOT_ON_VALID_ROW_OR_ROWSET ( -508 , "THE CURSOR IDENTIFIED IN THE UPDATE OR DELETE STATEMENT IS NOT POSITIONED ON A ROW OR ROWSET THAT CAN BE UPDATED OR DELETED", "24504" ),
	RESULT_TABLE_CANNOT_MODIFIED ( -510 , "THE TABLE DESIGNATED BY THE CURSOR OF THE UPDATE OR DELETE STATEMENT CANNOT BE MODIFIED", "42828" ),
	NOT_VALID_FOR_CURSOR_WITHOUT_ROWSET_ACCESS ( -20185 , "CURSOR IS NOT DEFINED TO ACCESS ROWSETS, BUT A CLAUSE WAS SPECIFIED THAT IS VALID ONLY WITH ROWSET ACCESS", "24518" ),
	SELECT_RESULTSET_MORE_THAN_ONE_ROW ( -811 , "THE RESULT OF AN EMBEDDED SELECT STATEMENT OR A SUBSELECT IN THE SET CLAUSE OF AN UPDATE STATEMENT IS A TABLE OF MORE THAN ONE ROW, OR THE RESULT OF A SUBQUERY OF A BASIC PREDICATE IS MORE THAN ONE VALUE", "21000" ),
	DUPLICATED_PRIMARY_KEY(-803, "AN INSERTED OR UPDATED VALUE IS INVALID BECAUSE THE INDEX IN INDEX SPACE indexspace-name CONSTRAINS COLUMNS OF THE TABLE SO NO TWO ROWS CAN CONTAIN DUPLICATE VALUES IN THOSE COLUMNS. RID OF EXISTING ROW IS X record-id", "23505"),
	/**
	 * Repeats -508 and "24504" from CURSOR_FOR_UPDATE_AND_DELETE_NOT_ON_VALID_ROW_OR_ROWSET, so a
	 * state lookup for "24504" returns that earlier constant, never this one.
	 */
	CURSOR_NOT_POSITIONED_ON_A_ROW_OR_ROWSET ( -508 , "THE CURSOR IDENTIFIED IN THE UPDATE OR DELETE STATEMENT IS NOT POSITIONED ON A ROW OR ROWSET THAT CAN BE UPDATED OR DELETED", "24504" ),
	SAVEPOINT_REACHED_MAXIMUM_NUMBER ( -20112 , "The maximum number of savepoints has been reached", "3B002" ),
	ROW_NOT_CONTAINED_WITHIN_ROWSET ( -248 , "A POSITIONED DELETE OR UPDATE STATEMENT FOR CURSOR cursor-name SPECIFIED ROW n OF A ROWSET, BUT THE ROW IS NOT CONTAINED WITHIN THE CURRENT ROWSET", "24521" ),
	EXISTED ( -601 , "THE NAME OF THE OBJECT TO BE DEFINED OR THE TARGET OF A RENAME STATEMENT IS IDENTICAL TO THE EXISTING NAME", "42710" ),
	PARTIAL_FETCH_PRIOR_ROWSET(20237, "FETCH PRIOR ROWSET RETURNED A PARTIAL ROWSET", "02504"),
	PROCEDURE_RETURNED_RESULT_SET(466, "The stored procedure named by proc completed normally. The procedure returned the number of SQL query result sets specified in num." , "0100C"),
	/**
	 * "02000" also belongs to NO_DATA, which is declared first, so getSQLCodeBySQLState("02000")
	 * returns NO_DATA.
	 */
	INVALID_CURRENT_POSITION(231, "CURRENT POSITION OF CURSOR IS NOT VALID FOR THE SPECIFIED FETCH ORIENTATION OF THE CURRENT ROW OR ROWSET", "02000"),
	ROWSET_FETCH_WARNING(354,"A ROWSET FETCH STATEMENT MAY HAVE RETURNED ONE OR MORE ROWS OF DATA. HOWEVER, ONE OR MORE WARNING CONDITIONS WERE ALSO ENCOUNTERED", "01668"),
	HOLE_DETECTED(222, "HOLE DETECTED", "02502"),
	;
	
	private int value;
	private List<String>reason = new ArrayList<String>();
	private List<String> state = new ArrayList<String>();
	
	/**
	 * The strings alternate reason, then state. The loop stops at length - 1, so a trailing
	 * unpaired string is dropped: for example, three strings give one pair and the third is
	 * ignored.
	 */
	private SQLCode(int value, String...states){
		this(value);
		// Only an explicit null array reaches this check. Constants that list no strings after the
		// code go to the single-int constructor instead.
		if(states == null) return;
		for(int i = 0; i < states.length - 1; i+=2){
			this.reason.add(states[i]);
			this.state.add(states[i+1]);
		}
	}
	
	private SQLCode(int value){
		this.value = value;
	}
	
	public int getValue(){
		return value;
	}
	
	public String getReason(){
		if(this.reason.size() > 0)return this.reason.get(0);
		else return null;
	}
	
	/**
	 * Uses the first position of the state in the list, so a state repeated within one constant
	 * always maps to its first reason. An unknown state gives null.
	 */
	public String getReason(String state){
		int index = this.state.indexOf(state);
		if(index >= 0 && reason.size() > index)
			return this.reason.get(index);
		else return null;
	}
	
	public String getState() {
		if(this.state.size()> 0) return state.get(0);
		else return null;
	}
	public List<String> getStates(){
		return this.state;
	}
	
	/**
	 * Linear scan, in declaration order, over each constant's state list. A null input or an
	 * unmatched state returns null.
	 */
	public static SQLCode getSQLCodeBySQLState(String state){
		if(state == null) return null;
		for(SQLCode code : SQLCode.values())
			if(code.getStates().contains(state)) 
				return code;
				
		return null;
	}
}
