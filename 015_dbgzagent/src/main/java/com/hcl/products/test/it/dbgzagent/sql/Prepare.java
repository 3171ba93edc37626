/*
 * Handles an SQL PREPARE statement. The constructor reads the statement name and the source of its
 * text from the parse tree, but only for the _prepare_stmt0 form. preCall processes host variables
 * and, if the text is held in a host variable, reads its current value. It then sets simulating
 * from whether a simulation controller exists and creates a new agent PreparedStatement holding
 * the name and text, exposed through getPrepStmt. No JDBC statement is prepared here; for other
 * forms the PreparedStatement is created without a name or text.
 */
package com.hcl.products.test.it.dbgzagent.sql;

import com.hcl.products.test.it.dbgzagent.DB2zAgentException;
import com.hcl.products.test.it.dbgzagent.DatabaseController;
import com.hcl.products.test.it.dbgzagent.DatabaseRecorder;
import com.hcl.products.test.it.dbgzagent.ParameterHandler;
import com.hcl.products.test.it.dbgzagent.PreparedStatement;
import com.hcl.products.test.it.dbgzagent.dap.DapVariable;
import com.hcl.products.test.it.dbgzagent.utils.DB2zAgentUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast.I_pli_string;
import com.ibm.systemz.common.editor.execsql.ast.I_prepare_stmt;
import com.ibm.systemz.common.editor.execsql.ast.I_string_spec;
import com.ibm.systemz.common.editor.execsql.ast.QualifiedHostReference;
import com.ibm.systemz.common.editor.execsql.ast._prepare_stmt0;
import com.ibm.systemz.common.editor.execsql.ast._prepare_stmt1;
import com.ibm.systemz.common.editor.execsql.ast._prepare_stmt2;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Prepare  extends COBOLSQLStatementHandlerImpl{
	private static final Logger log = LoggerFactory.getLogger(Prepare.class);
	
	
	private I_prepare_stmt prepareStatement;
	private String stmtName;
	/**
	 * Null for forms other than _prepare_stmt0, or when the string spec is neither a literal nor a
	 * host reference.
	 */
	private StatementString stmtString;
	//Keep track of the prepared statement
	private PreparedStatement pStmt;
	
	// Statement text given either literally or through a host variable
	private static class StatementString{
		/**
		 * Each constructor sets only one of these two fields; for the host-variable form,
		 * stmtContent is filled in later by preCall.
		 */
		String stmtContent;
		QualifiedHostReference stmtVariable;
		
		StatementString(String stmtContent){
			this.stmtContent = stmtContent;
		}
		
		StatementString(QualifiedHostReference stmtVariable){
			this.stmtVariable = stmtVariable;
		}
	}
	
	//Returns the PreparedStatement object
	public PreparedStatement getPrepStmt() {
		return pStmt;
	}
	//Sets the PreparedStatement object
	public void setPrepStmt(PreparedStatement pStmt) {
		this.pStmt = pStmt;
	}

	public Prepare(I_prepare_stmt prepareStatement){
		this.prepareStatement = prepareStatement;
		this.statementId = UUID.randomUUID().toString();
		this.resolveStatementContent();
	}

	public boolean preCall(final List<DatabaseController> controllers, final String schemaId, final List<DatabaseRecorder> recorders, 
			DapVariable[] variables, Map<String, DapVariable> variablesByName) {
		final ParameterHandler helper;
		// Forms that are neither _prepare_stmt0 nor _prepare_stmt1 are cast to _prepare_stmt2, so
		// the node must be one of these three types.
		if (this.prepareStatement instanceof _prepare_stmt0){
			helper = new ParameterHandler((_prepare_stmt0)this.prepareStatement);
			processVariablesDataWithIndicators(processed, (_prepare_stmt0)this.prepareStatement, variables, helper);
		}
		else if (this.prepareStatement instanceof _prepare_stmt1){
			helper = new ParameterHandler((_prepare_stmt1)this.prepareStatement);
			processVariablesDataWithIndicators(processed, (_prepare_stmt1)this.prepareStatement, variables, helper);
		}
		else{
			helper = new ParameterHandler((_prepare_stmt2)this.prepareStatement);
			processVariablesDataWithIndicators(processed, (_prepare_stmt2)this.prepareStatement, variables, helper);
		}
		processed = true;
		
		// When the statement text comes from a host variable, resolve its value at runtime
		try {
			// The text is read again on every call, so a changed host variable value is picked up.
			// If reading fails, stmtContent keeps its earlier value, which is null on the first
			// call.
			if(stmtString != null && stmtString.stmtVariable != null) {
				stmtString.stmtContent = getVariableValue(stmtString.stmtVariable,variables);
			}
		} catch (DB2zAgentException e1) {
			log.log(Level.ERROR, e1, e1.getMessage());
		}
		
		DatabaseController simulationController = DB2zAgentUtils.getFirstAvilableControllerInSimulationNode(controllers);
		if (simulationController != null){
			simulating = true;
			DB2zAgentUtils.initializeSQLCA(variablesByName);
		}
		else {
			simulating = false;
		}
		
		//creating prepared statement object
		this.pStmt=new PreparedStatement();

		if (this.prepareStatement instanceof _prepare_stmt0) {
			this.pStmt.setStmtName(this.stmtName); 
			// The text is copied only for _prepare_stmt0, the only form for which the constructor
			// set stmtString.
			this.pStmt.setStmtContent(this.stmtString.stmtContent);
		}
		else if (this.prepareStatement instanceof _prepare_stmt1)
		{
			// not supported yet
		}
		
		return !simulating;
	}

	public void postCall(List<DatabaseRecorder> recorders, DapVariable[] variables, Map<String, DapVariable> variablesByName) {
		//nothing to do here
	}
	
	private void resolveStatementContent(){
		if (this.prepareStatement instanceof _prepare_stmt0){
			_prepare_stmt0 prepstmt0 = (_prepare_stmt0)this.prepareStatement;
			// The statement name is the text of its parse tree node.
			this.stmtName = prepstmt0.get_stmt_name().toString();
			assignStatementContentByStringSpec(prepstmt0.get_string_spec());
		}
		else if (this.prepareStatement instanceof _prepare_stmt1){
			//TODO: Support for prepare statement option not supported yet.
		}
	}


	private void assignStatementContentByStringSpec(I_string_spec strSpec) {
		if (strSpec instanceof I_pli_string ){
			// A literal is trimmed, and a helper turns its double quotes into single quotes before
			// it is stored.
			this.stmtString = new StatementString(DB2zAgentUtils.replaceDoubleQuoteWithSingleQuote(strSpec.toString().trim()));
		}
		else if(strSpec instanceof QualifiedHostReference){
			this.stmtString = new StatementString((QualifiedHostReference)strSpec);
		}
	}
	
	@Override
	protected ASTNode getPrimarySQLStatement(){
		return (ASTNode) this.prepareStatement;
	}

}
