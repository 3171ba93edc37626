/*
 * Handles an SQL CLOSE for a named cursor. preCall looks the name up in the declared cursors and
 * sets an SQL code when it is unknown or not open. For an open cursor being simulated, it closes
 * the cursor itself, clears it from its declaration and returns false; in every other case it
 * returns true.
 */
package com.hcl.products.test.it.dbgzagent.sql;

import com.hcl.products.test.it.dbgzagent.CursorDeclaration;
import com.hcl.products.test.it.dbgzagent.DatabaseController;
import com.hcl.products.test.it.dbgzagent.DatabaseRecorder;
import com.hcl.products.test.it.dbgzagent.dap.DapVariable;
import com.hcl.products.test.it.dbgzagent.nls.GHMessages;
import com.hcl.products.test.it.dbgzagent.utils.DB2zAgentUtils;
import com.hcl.products.test.it.dbgzagent.utils.SQLCode;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast.CloseStatement;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CloseCursor extends COBOLSQLStatementHandlerImpl {

	private static final Logger log = LoggerFactory.getLogger(CloseCursor.class);

	private String cursorName;
	private CloseStatement closeStatementNode;

	public CloseCursor( String cursorName ) {
		this.cursorName = cursorName;
		// Each instance gets a fresh id.
		statementId = UUID.randomUUID().toString();
	}
	

	public CloseCursor( String cursorName, CloseStatement closeStatementNode ) {
		this(cursorName);
		this.closeStatementNode = closeStatementNode;
	}
	/**
	 *
	 * @return the cursor name regardless of whether one exists or not
	 */
	public String getCursorName() {
		return cursorName;
	}

	public boolean preCall( List<DatabaseController> controllers, String schemaId, List<DatabaseRecorder> recorders,
			Map<String, CursorDeclaration> cursors, DapVariable[] variables, Map<String,DapVariable>varbyName) {


		// Stays true for an unknown, unopened or non-simulated cursor.
		boolean result = true;

		// cursors must be non-null; the lookup uses the exact name.
		CursorDeclaration cursor = cursors.get(cursorName);
		if (cursor == null) {
			DB2zAgentUtils.setSQLCode(SQLCode.UNACCEPTABLE_SQL_STATEMENT, variables);
		} else {
			OpenCursor openCursor = cursor.getCurrentCursor();

			if (openCursor == null) {
				DB2zAgentUtils.setSQLCode(SQLCode.FETCH_OR_CLOSE_NON_OPEN_CURSOR, variables);
			} else {

				if (openCursor.isSimulating()) {
					// Passthru returns before the SQLCA is initialized and leaves the cursor open
					// and current.
					if (openCursor.doPassthru()) {
						log.log(Level.TRACE, GHMessages.CloseCursor_0);
						return true;
					}

					DB2zAgentUtils.initializeSQLCA(varbyName);

					// Fake the SQLCODE
					result = false;

					openCursor.close(variables);
					// Clearing the current cursor makes a later CLOSE of the same name get
					// FETCH_OR_CLOSE_NON_OPEN_CURSOR.
					cursor.setCurrentCursor(null);
				}
			}

		}
		return result;


	}

	public void postCall( List<DatabaseController> controller, List<DatabaseRecorder> recorders, Map<String, CursorDeclaration> cursors ) {

	}


	public CloseStatement getCloseStatementNode() {
		return closeStatementNode;
	}
	
	
	@Override
	protected ASTNode getPrimarySQLStatement() {
		// Null when built with the name-only constructor.
		return closeStatementNode;
	}

}
