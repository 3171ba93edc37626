package com.hcl.products.test.it.dbgzagent.sql;

import com.hcl.products.test.it.dbgzagent.DB2zAgentException;
import com.hcl.products.test.it.dbgzagent.DatabaseController;
import com.hcl.products.test.it.dbgzagent.DatabaseRecorder;
import com.hcl.products.test.it.dbgzagent.NotificationChecker;
import com.hcl.products.test.it.dbgzagent.dap.DapVariable;
import com.hcl.products.test.it.dbgzagent.nls.GHMessages;
import com.hcl.products.test.it.dbgzagent.utils.DB2zAgentUtils;
import com.hcl.products.test.it.dbgzagent.visitors.ColumnMergeVisitor;
import com.hcl.products.test.it.dbgzagent.visitors.StatementVisitor;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast.I_as_source_tbl;
import com.ibm.systemz.common.editor.execsql.ast.I_boolean;
import com.ibm.systemz.common.editor.execsql.ast.I_col_name;
import com.ibm.systemz.common.editor.execsql.ast.I_col_name_list;
import com.ibm.systemz.common.editor.execsql.ast.I_corl_nm;
import com.ibm.systemz.common.editor.execsql.ast.I_match_cond;
import com.ibm.systemz.common.editor.execsql.ast.I_match_cond_list;
import com.ibm.systemz.common.editor.execsql.ast.I_match_kwd;
import com.ibm.systemz.common.editor.execsql.ast.I_n_rows;
import com.ibm.systemz.common.editor.execsql.ast.I_row_expr;
import com.ibm.systemz.common.editor.execsql.ast.I_rowexpr_item;
import com.ibm.systemz.common.editor.execsql.ast.I_rowexpr_item_cl;
import com.ibm.systemz.common.editor.execsql.ast.I_source_data_rows;
import com.ibm.systemz.common.editor.execsql.ast.I_values_clause;
import com.ibm.systemz.common.editor.execsql.ast.QualifiedHostReference;
import com.ibm.systemz.common.editor.execsql.ast.SQLIdentifier;
import com.ibm.systemz.common.editor.execsql.ast.SQLStatement;
import com.ibm.systemz.common.editor.execsql.ast.SQL_Identifier;
import com.ibm.systemz.common.editor.execsql.ast._as_source_tbl;
import com.ibm.systemz.common.editor.execsql.ast._col_name_list;
import com.ibm.systemz.common.editor.execsql.ast._corl_nm;
import com.ibm.systemz.common.editor.execsql.ast._integer;
import com.ibm.systemz.common.editor.execsql.ast._match_cond;
import com.ibm.systemz.common.editor.execsql.ast._match_cond_list;
import com.ibm.systemz.common.editor.execsql.ast._match_kwd0;
import com.ibm.systemz.common.editor.execsql.ast._merge_stmt;
import com.ibm.systemz.common.editor.execsql.ast._mod_operation0;
import com.ibm.systemz.common.editor.execsql.ast._mod_operation1;
import com.ibm.systemz.common.editor.execsql.ast._row_expr0;
import com.ibm.systemz.common.editor.execsql.ast._row_expr1;
import com.ibm.systemz.common.editor.execsql.ast._rowexpr_item_cl0;
import com.ibm.systemz.common.editor.execsql.ast._rowexpr_item_cl1;
import com.ibm.systemz.common.editor.execsql.ast._source_data_rows0;
import com.ibm.systemz.common.editor.execsql.ast._source_data_rows1;
import com.ibm.systemz.common.editor.execsql.ast._values_clause0;
import com.ibm.systemz.common.editor.execsql.ast._values_clause1;
import com.ibm.systemz.common.editor.execsql.ast._values_clause2;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * This class represents a merge statement, which is executed as an update
 * statement followed by an insert statement.
 * 
 */
public class Merge extends COBOLSQLStatementHandlerImpl {
  private static final Logger log = LoggerFactory.getLogger(Merge.class);
  /**
   * the merge statement handled by this class
   */
  private _merge_stmt mergeStatement;
  /**
   * update statement that will be reused for every row of supplied host data.
   */
  private String updateStmt;
  /**
   * insert statement that will be reused for every row of supplied host data.
   */
  private String insertStmt;

  /**
   * Indicates the number of rows to be processed by merge.
   */
  private RowNumerToMerge rowNumber;

  /**
   * Creates a statement handler for a given merge statement
   * 
   * @param mergeStatement
   *          the merge statement
   * 
   */
  public Merge(_merge_stmt mergeStatement) {
    this.mergeStatement = mergeStatement;
    this.statementId = UUID.randomUUID().toString();
    getSubJDBCQueryStatementsForMerge();
  }

  public boolean preCall(List<DatabaseController> controllers, String sysId, List<DatabaseRecorder> recorders,
      DapVariable[] variables, NotificationChecker notificationChecker, Map<String, DapVariable> variablesByName) {

    // retrieve the number of of rows from a variable, if required.
    if (rowNumber.hostVarWithRowNum != null) {
      rowNumber.rowNum = 0;
      try {
        String rowNumValue = getVariableValue(this.rowNumber.hostVarWithRowNum, variables);
        if (rowNumValue != null) {
          try {
            rowNumber.rowNum = Integer.parseInt(rowNumValue);
          } catch (NumberFormatException nfe) {
            log.log(Level.ERROR, MessageFormat.format(GHMessages.Merge_0, rowNumValue));
          }
        }
      } catch (DB2zAgentException e) {
        log.log(Level.ERROR, e, e.getMessage());
      }
    }

    DatabaseController simulationController = DB2zAgentUtils.getFirstAvilableControllerInSimulationNode(controllers);
    if (simulationController != null) {
      this.simulating = true;
      DB2zAgentUtils.initializeSQLCA(variablesByName);
    } else
      this.simulating = false;

    // merge into 0 rows
    if (rowNumber.rowNum == 0) {
      return !simulating;
    }

    /*
     * when 1 rows are getting merge -use the same variables that were passed from
     * GH. when more than one row are getting merge, create a variable array,
     * containing single dimensiton array of variables for each row.
     */
    if (rowNumber.rowNum != 1) {

      DapVariable[] singleRowVariables = new DapVariable[variables.length];
      String[] backupRowVariableNames = new String[variables.length];
      // Each pass takes element outerLoop from every array variable and renames it to its parent's
      // name, so the single-row update and insert resolve the same host names as in the one-row
      // case. Array variables must therefore have at least rowNum children.
      for (int outerLoop = 0; outerLoop < rowNumber.rowNum; outerLoop++) {
        for (int innerLoop = 0; innerLoop < variables.length; innerLoop++) {
          if ((variables[innerLoop].getChildren() != null) && (variables[innerLoop].getChildren().length > 0)) {
            singleRowVariables[innerLoop] = variables[innerLoop].getChildren()[outerLoop];
            backupRowVariableNames[innerLoop] = singleRowVariables[innerLoop].getName();
            singleRowVariables[innerLoop].setName(variables[innerLoop].getName());
          } else {
            singleRowVariables[innerLoop] = variables[innerLoop];
          }
        }
        performMergeToSingleRow(controllers, sysId, recorders, singleRowVariables, notificationChecker,
            variablesByName);
        // The names of the child elements are restored after each row so the caller's variable
        // tree is left unchanged. The backup array is then reset so a slot from an earlier row is
        // never restored against the wrong element.
        for (int innerLoop = 0; innerLoop < variables.length; innerLoop++) {
          if (backupRowVariableNames[innerLoop] != null) {
            singleRowVariables[innerLoop].setName(backupRowVariableNames[innerLoop]);
          }
        }
        backupRowVariableNames = new String[variables.length];
      }
    } else {
      performMergeToSingleRow(controllers, sysId, recorders, variables, notificationChecker, variablesByName);
    }

    // As in the zero-row case above, the return is the inverse of simulating.
    return !simulating;
  }

  public void postCall(List<DatabaseRecorder> recorders, DapVariable[] variables,
      Map<String, DapVariable> variablesByName) {
    // empty
  }

  /**
   * Creates a new statement handler for the given sql statement. Returns one of
   * the concrete implementations of {@link COBOLSQLStatementHandlerImpl}.
   * 
   * @param sqlStmt
   *          the sql statement
   * 
   * @return new statement handler
   */
  private COBOLSQLStatementHandler createSubStatementHandler(String sqlStmt) {
    if (sqlStmt != null) {
      SQLStatement sqlStatement = DB2zAgentUtils.parseSQL(sqlStmt);

      if (sqlStatement != null) {
        StatementVisitor stmtVisitor = new StatementVisitor();
        sqlStatement.accept(stmtVisitor);

        return stmtVisitor.getStatementHandler();
      }
    }
    return null;
  }

  /**
   * Merges a single row of host data into the target table by running the
   * prepared update statement followed by the prepared insert statement.
   * 
   * @param controllers
   *          the database controllers
   * @param sysId
   *          the schema id
   * @param recorders
   *          the database recorders
   * @param variables
   *          the host variables of a single row
   * @param notificationChecker
   *          the notification checker
   * @param variablesByName
   *          the host variables by name
   */
  private void performMergeToSingleRow(List<DatabaseController> controllers, String sysId,
      List<DatabaseRecorder> recorders, DapVariable[] variables, NotificationChecker notificationChecker,
      Map<String, DapVariable> variablesByName) {

    // fire update statement to fetch data,
    Update updateHandler = (Update) createSubStatementHandler(this.updateStmt);
    if (updateHandler != null) {
      updateHandler.setScheduler(scheduler);
      // The update handler's preCall takes an extra argument, passed as null, that the insert's
      // preCall does not take.
      updateHandler.preCall(controllers, sysId, null, recorders, variables, notificationChecker, variablesByName);
    }

    // fire insert statement.
    Insert insertHandler = (Insert) createSubStatementHandler(this.insertStmt);
    if (insertHandler != null) {
      insertHandler.setScheduler(scheduler);
      insertHandler.preCall(controllers, sysId, recorders, variables, notificationChecker, variablesByName);
    }
  }

  /**
   * It does the following. 1. Scans the merge statement and seperates the host
   * varaibles which will be provided by the user. 2. Prepares the update and
   * insert statements. 3. Replaces aliased column references with the target
   * table columns or the supplied host values.
   */
  private void getSubJDBCQueryStatementsForMerge() {

    if (mergeStatement == null) {
      return;
    }

    // This placeholder name tags aliases that refer to the host-supplied source data, which sets
    // them apart from the target table alias during rewriting.
    String hostVirTableName = "_HOST_VIRTTABLE";

    Map<String, String> tableAlias = new HashMap<String, String>();
    I_as_source_tbl sourceTab = mergeStatement.get_as_source_tbl();
    // if table has alias.

    String hostVirTableAlias =
        sourceTab instanceof _as_source_tbl ? ((_as_source_tbl) sourceTab).get_identifier().toString()
            : sourceTab.toString();

    // the source alias refers to the host-supplied data
    tableAlias.put(hostVirTableAlias, hostVirTableName);

    I_corl_nm corlNm = mergeStatement.get_corl_nm();
    String targetTableAlias = corlNm instanceof _corl_nm ? ((_corl_nm) corlNm).get_identifier().toString()
        : corlNm.toString();

    String targetTableName = mergeStatement.get_table_name().toString();
    tableAlias.put(targetTableAlias, targetTableName);

    // new columns are stored to their actual mapping.
    Map<String, Object> virtColMapping = new HashMap<String, Object>();

    List<SQLIdentifier> colList = new ArrayList<SQLIdentifier>();
    I_source_data_rows source_data_rows = mergeStatement.get_source_data_rows();

    I_col_name_list colNames = mergeStatement.get_col_name_list();
    // The column list is a right-recursive chain. Inserting at the front and ending at the last
    // single I_col_name rebuilds the columns in reverse nesting order.
    while (!(colNames instanceof I_col_name)) {
      _col_name_list curNameList = (_col_name_list) colNames;
      colList.add(0, curNameList.get_col_name());
      colNames = curNameList.get_col_name_list();
    }
    // 'colNames' must be a SQL identifier now
    colList.add(0, (SQLIdentifier) colNames);

    List<I_row_expr> exprList = new ArrayList<I_row_expr>();

    I_values_clause values = null;

    // Without a FOR n ROWS clause exactly one row is merged. Otherwise the count is a literal, a
    // host variable resolved in preCall, or 0 for anything else.
    if (source_data_rows instanceof _source_data_rows0) {

      _source_data_rows0 dataRows0 = (_source_data_rows0) source_data_rows;
      values = dataRows0.get_values_clause();
      rowNumber = new RowNumerToMerge(1);
    } else {

      _source_data_rows1 dataRows1 = (_source_data_rows1) source_data_rows;
      values = dataRows1.get_values_clause();
      I_n_rows rowsNum = dataRows1.get_for_n_rows().get_n_rows();

      if (rowsNum instanceof _integer) {
        try {
          rowNumber = new RowNumerToMerge(Integer.parseInt(rowsNum.toString()));
        } catch (NumberFormatException nfe) {
          log.log(Level.ERROR, GHMessages.Merge_2);
          rowNumber = new RowNumerToMerge(0);
        }
      } else if (rowsNum instanceof QualifiedHostReference) {
        rowNumber = new RowNumerToMerge((QualifiedHostReference) rowsNum);
      } else {
        rowNumber = new RowNumerToMerge(0);
      }
    }

    if ((values instanceof _values_clause0)) {
      _values_clause0 clause0 = (_values_clause0) values;
      I_row_expr rowExpr = clause0.get_row_expr();

      I_rowexpr_item_cl itemCl = null;
      if (!(rowExpr instanceof I_rowexpr_item)) {
        if (rowExpr instanceof _row_expr0) {
          _row_expr0 expr0 = (_row_expr0) rowExpr;
          exprList.add(expr0.get_rowexpr_item());
          itemCl = expr0.get_rowexpr_item_cl();
          List<I_row_expr> exprList1 = populateRowExpressionFromRowExprList(itemCl);
          exprList.addAll(exprList1);
        } else {
          _row_expr1 expr1 = (_row_expr1) rowExpr;
          exprList.add(expr1.get_rowexpr_item());
          itemCl = expr1.get_rowexpr_item_cl();
          List<I_row_expr> exprList1 = populateRowExpressionFromRowExprList(itemCl);
          exprList.addAll(exprList1);
        }
      } else {
        exprList.add((I_rowexpr_item) rowExpr);
      }

      // The columns are paired by position with the row expressions, so "AS S(A,B) VALUES (:x,:y)"
      // maps A to :x and B to :y. If there are more columns than values, get throws.
      int index = 0;
      for (SQLIdentifier col : colList) {
        virtColMapping.put(col.toString(), exprList.get(index++));
      }
    }
    else if ((values instanceof _values_clause1)) {
      _values_clause1 clause1 = (_values_clause1) values;

      for (SQLIdentifier col : colList) {
        virtColMapping.put(col.toString(), clause1.getDEFAULT());
      }
    }
    else {

      _values_clause2 clause2 = (_values_clause2) values;

      for (SQLIdentifier col : colList) {
        virtColMapping.put(col.toString(), clause2.getNULL());
      }
    }

    I_boolean mergCondition = mergeStatement.get_boolean();

    // we gather all column names involved in the on clause
    ColumnMergeVisitor visitor = new ColumnMergeVisitor();
    mergCondition.accept(visitor);

    List<SQL_Identifier> columnNameList = visitor.getColumns();
    String originalMergCon = mergCondition.toString();

    int conStartOffset = mergCondition.getLeftIToken().getStartOffset();

    String newCondition = doReplacementOfSubMergeClause(originalMergCon, conStartOffset, columnNameList, tableAlias,
        virtColMapping, hostVirTableName, targetTableName);
    // The outer parentheses are removed so the condition can be appended directly after WHERE.
    newCondition = DB2zAgentUtils.trimParentheses(newCondition);
    // the same condition may be used
    I_match_cond_list matchConList = mergeStatement.get_match_cond_list();

    String newMatchClause = null;
    String newUnMatchClause = null;

    // gather the "when matched" and "when not matched" clauses iteratively.
    while (!(matchConList instanceof I_match_cond)) {
      _match_cond_list condList = (_match_cond_list) matchConList;
      _match_cond matchCond = condList.get_match_cond();
      String matchClause = getNewMatchClause(matchCond, tableAlias, virtColMapping, hostVirTableName, targetTableName);
      if (matchCond.get_match_kwd() instanceof _match_kwd0) {
        newMatchClause = matchClause;
      } else {
        newUnMatchClause = matchClause;
      }
      matchConList = condList.get_match_cond_list();
    }
    // last '_match_cond' will be of type 'I_match_cond'
    _match_cond matchCond = (_match_cond) matchConList;
    String matchClause = getNewMatchClause(matchCond, tableAlias, virtColMapping, hostVirTableName, targetTableName);
    if (matchCond.get_match_kwd() instanceof _match_kwd0) {
      newMatchClause = matchClause;
    } else {
      newUnMatchClause = matchClause;
    }

    // we append the merge condition to each of the clauses an will be
    // used to fire the query for data.
    this.updateStmt = newMatchClause == null ? null : newMatchClause + " WHERE " + newCondition;
    // The insert is an INSERT ... SELECT over the target table filtered by the ON condition.
    // HAVING COUNT(*)=0 makes the select produce a row only when no target row matches, and the
    // trailing ")" closes the "(SELECT" opened in getNewMatchClause.
    this.insertStmt = newUnMatchClause == null ? null
        : newUnMatchClause + " WHERE " + newCondition + " HAVING COUNT(*)=0)";
  }

  private String getNewMatchClause(_match_cond matchCond, Map<String, String> tableAlias,
      Map<String, Object> virtColMapping, String hostVirTableName, String targetTableName) {
    String newMatchClause;
    I_match_kwd matchKwd = matchCond.get_match_kwd();
    // if it's a matched condition.
    if (matchKwd instanceof _match_kwd0) {

      _mod_operation0 modOperation = (_mod_operation0) matchCond.get_mod_operation();
      String originalMatchClause = modOperation.get_set_claus_cl().toString();
      int matchClauseStartOffset = modOperation.get_set_claus_cl().getLeftIToken().getStartOffset();

      // we gather all the column names to be updated and substitute its
      // value with a new 'Map'
      ColumnMergeVisitor visitor = new ColumnMergeVisitor();
      modOperation.get_set_claus_cl().accept(visitor);

      List<SQL_Identifier> columnNameList = visitor.getColumns();
      String setClause = doReplacementOfSubMergeClause(originalMatchClause, matchClauseStartOffset, columnNameList,
          tableAlias, virtColMapping, hostVirTableName, targetTableName);

      // UPDATE <target> SET <rewritten assignments>. The WHERE part is appended by the caller.
      newMatchClause = modOperation.getUPDATE().toString() + " " + targetTableName + " " + modOperation.get_set_kw()
          + " " + setClause;
    } else {
      // if it's a not mached condition.
      _mod_operation1 modOperation = (_mod_operation1) matchCond.get_mod_operation();
      String columnList = modOperation.get_opt_column_list().toString();
      int columnListStartOffset = modOperation.get_opt_column_list().getLeftIToken().getStartOffset();

      // we gather the column names involved in the clause and substitute
      // its value with the new 'Map'
      ColumnMergeVisitor visitor = new ColumnMergeVisitor();
      modOperation.get_opt_column_list().accept(visitor);

      List<SQL_Identifier> columnNameList = visitor.getColumns();
      columnList = doReplacementOfSubMergeClause(columnList, columnListStartOffset, columnNameList, tableAlias,
          virtColMapping, hostVirTableName, targetTableName);

      String valueList = null;
      int valueListStartOffset = -1;
      I_values_clause valueClause = modOperation.get_values_clause();
      if (valueClause instanceof _values_clause0) {
        valueList = ((_values_clause0) valueClause).get_row_expr().toString();
        valueListStartOffset = ((_values_clause0) valueClause).get_row_expr().getLeftIToken().getStartOffset();
      } else if (valueClause instanceof _values_clause1) {
        valueList = ((_values_clause1) valueClause).getDEFAULT().toString();
        valueListStartOffset = ((_values_clause1) valueClause).getDEFAULT().getLeftIToken().getStartOffset();
      } else if (valueClause instanceof _values_clause2) {
        valueList = ((_values_clause2) valueClause).getNULL().toString();
        valueListStartOffset = ((_values_clause2) valueClause).getNULL().getLeftIToken().getStartOffset();
      }

      // The visitor is reused, so its collected columns are cleared first; otherwise the offsets
      // of the column list would be mixed into the replacement of the values.
      visitor.getColumns().clear();
      modOperation.get_values_clause().accept(visitor);
      columnNameList = visitor.getColumns();
      valueList = doReplacementOfSubMergeClause(valueList, valueListStartOffset, columnNameList, tableAlias,
          virtColMapping, hostVirTableName, targetTableName);

      // we trim the the parentheses as we add another
      newMatchClause = modOperation.getINSERT().toString() + " INTO " + targetTableName + columnList + " (SELECT "
          + DB2zAgentUtils.trimParentheses(valueList) + " FROM " + targetTableName;
    }
    return newMatchClause;
  }

  private String doReplacementOfSubMergeClause(String originalClause, int clauseStartOffset,
      List<SQL_Identifier> columnNameList, Map<String, String> tableAlias, Map<String, Object> virtColMapping,
      String hostVirTableName, String targetTableName) {
    int offset = clauseStartOffset;
    StringBuilder sb = new StringBuilder();
    for (SQL_Identifier curColumn : columnNameList) {
      String exprToReplace = null;
      int curColStartOffset = curColumn.getLeftIToken().getStartOffset();
      int curColEndOffset = curColumn.getRightIToken().getEndOffset();

      // Copies the text between the previous column and this one; offsets are absolute token
      // positions, so subtracting the clause start turns them into indexes into originalClause.
      // Columns must arrive in source order or substring gets a negative range.
      sb.append(originalClause.substring(offset - clauseStartOffset, curColStartOffset - clauseStartOffset));

      // Only qualified references (alias.column) are rewritten. A source-alias column becomes the
      // host value bound to that column in the VALUES list, a target-alias column loses its
      // qualifier, and unqualified columns are kept as written.
      if (curColumn.getident2() != null) {
        String mappedTable = tableAlias.get(curColumn.getident2().toString());
        if (hostVirTableName.equals(mappedTable)) {
          // A source-alias column that is not in the column list of the AS clause has no mapping
          // here, and this lookup then fails with a NullPointerException.
          exprToReplace = virtColMapping.get(curColumn.getident1().toString()).toString();
        } else if (targetTableName.equals(mappedTable)) {
          exprToReplace = curColumn.getident1().toString();
        }
        sb.append(exprToReplace);
      } else {
        sb.append(curColumn.toString());
      }
      // Token end offsets are inclusive, so the next copy starts one past the last character of
      // the replaced column.
      offset = curColEndOffset + 1;
    }
    sb.append(originalClause.substring(offset - clauseStartOffset));
    return sb.toString();
  }

  private List<I_row_expr> populateRowExpressionFromRowExprList(I_rowexpr_item_cl itemCl) {
    List<I_row_expr> exprList1 = new ArrayList<I_row_expr>();

    // The item chain is right-recursive, so each item is inserted at the front, and the last
    // single I_rowexpr_item ends the walk.
    while (!(itemCl instanceof I_rowexpr_item)) {
      if (itemCl instanceof _rowexpr_item_cl0) {
        exprList1.add(0, ((_rowexpr_item_cl0) itemCl).get_rowexpr_item());
        itemCl = ((_rowexpr_item_cl0) itemCl).get_rowexpr_item_cl();
      } else {
        exprList1.add(0, ((_rowexpr_item_cl1) itemCl).get_rowexpr_item());
        itemCl = ((_rowexpr_item_cl1) itemCl).get_rowexpr_item_cl();
      }
    }
    exprList1.add(0, (I_rowexpr_item) itemCl);
    return exprList1;
  }

  /**
   * It will be used to store the rownumber that indicates how many rows of data
   * need to merged between host-data and table.
   *
   */
  private static class RowNumerToMerge {
    /**
     * indicates number of rows to be merged.
     */
    int rowNum = 0;
    /**
     * holds host-variable whose value- indicating rownumber
     */
    QualifiedHostReference hostVarWithRowNum;

    /**
     * @param rowNum
     *          the number of rows to be merged
     */
    RowNumerToMerge(int rowNum) {
      this.rowNum = rowNum;
    }

    /**
     * @param hostVarWithRowNum
     *          the host variable holding the number of rows to be merged
     */
    RowNumerToMerge(QualifiedHostReference hostVarWithRowNum) {
      this.hostVarWithRowNum = hostVarWithRowNum;
    }

  }

  @Override
  protected ASTNode getPrimarySQLStatement() {
    return mergeStatement;
  }
}
