/*
 * Rewrites embedded DB2 SQL from a host program into JDBC-ready text, then binds, runs or records
 * it against virtual or real connections while moving values between DapVariable objects and the
 * database. Most rewrites go through replace(), which splices new text into a statement by
 * absolute token offsets; placeholder substitution, false-condition probes, XMLSERIALIZE wrapping
 * and schema qualification all build node lists for it. Prepared statements come from replayed
 * RecordedInvocation objects, and learn actions from recorded call lists. The fields statement,
 * result and passthru hold per-call state, and the two static indicator counters are shared by
 * every instance. processSimulation stores the statement that areVirtualResultsEmpty closes
 * afterwards.
 */
package com.hcl.products.test.it.dbgzagent.sql;

import com.talnoro.ghv.jdbc.common.Mode;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.gotno.jdbc.fsm.Scheduler;
import com.talnoro.gotno.jdbc.fsm.handlers.RecordedInvocation;
import com.talnoro.gotno.jdbc.fsm.handlers.SQLSingleEvent;
import com.talnoro.gotno.jdbc.fsm.handlers.StatementLearnAction;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.zaldarex.vie.comms.proxy.Proxy.JDBCRecordedEvent;
import com.zaldarex.vie.comms.proxy.Proxy.ParameterInfo;
import com.hcl.products.test.it.dbgzagent.CursorDeclaration;
import com.hcl.products.test.it.dbgzagent.DB2ConnectionHandler;
import com.hcl.products.test.it.dbgzagent.DB2zAgentException;
import com.hcl.products.test.it.dbgzagent.DB2zPassthruHelper;
import com.hcl.products.test.it.dbgzagent.DatabaseController;
import com.hcl.products.test.it.dbgzagent.DatabaseRecorder;
import com.hcl.products.test.it.dbgzagent.HostVariable;
import com.hcl.products.test.it.dbgzagent.ParameterHandler;
import com.hcl.products.test.it.dbgzagent.dap.DapVariable;
import com.hcl.products.test.it.dbgzagent.nls.GHMessages;
import com.hcl.products.test.it.dbgzagent.utils.DB2zAgentUtils;
import com.hcl.products.test.it.dbgzagent.utils.IndicatorVariableValue;
import com.hcl.products.test.it.dbgzagent.utils.NullValue;
import com.hcl.products.test.it.dbgzagent.utils.SQLCode;
import com.hcl.products.test.it.dbgzagent.utils.SQLType4HostProgram;
import com.hcl.products.test.it.dbgzagent.visitors.DistinctOpVisitor;
import com.hcl.products.test.it.dbgzagent.visitors.ResultSetInfoVisitor;
import com.hcl.products.test.it.dbgzagent.visitors.ResultSetInfoVisitor.TableAlias;
import com.hcl.products.test.it.dbgzagent.visitors.SequenceVisitor;
import com.hcl.products.test.it.dbgzagent.visitors.StatementVisitor;
import com.hcl.products.test.it.dbgzagent.visitors.SubSelectVisitor;
import com.hcl.products.test.it.dbgzagent.visitors.ToBeFormattedNodeVisitor;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast.FullSelect;
import com.ibm.systemz.common.editor.execsql.ast.I_cvar_ref;
import com.ibm.systemz.common.editor.execsql.ast.I_expr;
import com.ibm.systemz.common.editor.execsql.ast.I_field_nam_cl_update;
import com.ibm.systemz.common.editor.execsql.ast.I_field_nam_item_update;
import com.ibm.systemz.common.editor.execsql.ast.I_literal;
import com.ibm.systemz.common.editor.execsql.ast.I_query_expr;
import com.ibm.systemz.common.editor.execsql.ast.I_searched_cond;
import com.ibm.systemz.common.editor.execsql.ast.I_sel_expr;
import com.ibm.systemz.common.editor.execsql.ast.I_sel_expr_cl;
import com.ibm.systemz.common.editor.execsql.ast.I_set_claus_cl;
import com.ibm.systemz.common.editor.execsql.ast.I_set_clause;
import com.ibm.systemz.common.editor.execsql.ast.I_single_col_upd;
import com.ibm.systemz.common.editor.execsql.ast.I_sql_stmt;
import com.ibm.systemz.common.editor.execsql.ast.I_sql_var_ref;
import com.ibm.systemz.common.editor.execsql.ast.I_upd_src_item;
import com.ibm.systemz.common.editor.execsql.ast.I_var_ref;
import com.ibm.systemz.common.editor.execsql.ast.QualifiedHostReference;
import com.ibm.systemz.common.editor.execsql.ast.SQLStatement;
import com.ibm.systemz.common.editor.execsql.ast.SQLStmt;
import com.ibm.systemz.common.editor.execsql.ast.SQL_Identifier;
import com.ibm.systemz.common.editor.execsql.ast.SelectClause;
import com.ibm.systemz.common.editor.execsql.ast.SelectStatement;
import com.ibm.systemz.common.editor.execsql.ast.SubSelect;
import com.ibm.systemz.common.editor.execsql.ast.Table_name;
import com.ibm.systemz.common.editor.execsql.ast.UpdateStatement;
import com.ibm.systemz.common.editor.execsql.ast._distinct_op0;
import com.ibm.systemz.common.editor.execsql.ast._distinct_op1;
import com.ibm.systemz.common.editor.execsql.ast._field_nam_cl_update0;
import com.ibm.systemz.common.editor.execsql.ast._field_nam_cl_update1;
import com.ibm.systemz.common.editor.execsql.ast._field_nam_lst;
import com.ibm.systemz.common.editor.execsql.ast._multi_col_upd;
import com.ibm.systemz.common.editor.execsql.ast._opt_set_clause;
import com.ibm.systemz.common.editor.execsql.ast._predicate23;
import com.ibm.systemz.common.editor.execsql.ast._predicate24;
import com.ibm.systemz.common.editor.execsql.ast._query_stmt;
import com.ibm.systemz.common.editor.execsql.ast._scalar_subquery;
import com.ibm.systemz.common.editor.execsql.ast._searched_cond0;
import com.ibm.systemz.common.editor.execsql.ast._searched_cond1;
import com.ibm.systemz.common.editor.execsql.ast._searched_cond2;
import com.ibm.systemz.common.editor.execsql.ast._sel_expr0;
import com.ibm.systemz.common.editor.execsql.ast._sel_expr1;
import com.ibm.systemz.common.editor.execsql.ast._sel_expr_cl0;
import com.ibm.systemz.common.editor.execsql.ast._sel_expr_cl1;
import com.ibm.systemz.common.editor.execsql.ast._set_claus_cl;
import com.ibm.systemz.common.editor.execsql.ast._single_col_upd0;
import com.ibm.systemz.common.editor.execsql.ast._single_col_upd2;
import com.ibm.systemz.common.editor.execsql.ast._upd_src_lst0;
import com.ibm.systemz.common.editor.execsql.ast._upd_src_lst1;
import com.ibm.systemz.common.editor.execsql.ast._where_clause;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lpg.runtime.IAst;

public abstract class COBOLSQLStatementHandlerImpl implements
    COBOLSQLStatementHandler {

  /**
   * Prefix for building a Java encoding name from a numeric CCSID in
   * getHostVariableValueFromResultSet: "37" becomes "IBM00037" and "1047" becomes "IBM01047",
   * because the digits are left-padded with zeros to five places.
   */
  private static final String IBM_CCSID_PREFIX = "IBM";
  private static final String XML_ENCODING_UTF_8 = "UTF-8";
  /**
   * Together with the encoding name and XML_VERSION_1_0_ENCODING_SUFFIX this forms an XML
   * declaration such as <?xml version="1.0" encoding="UTF-8"?>, which is put in front of XML
   * column text before it is hex-encoded.
   */
  private static final String XML_VERSION_1_0_ENCODING_PREFIX = "<?xml version=\"1.0\" encoding=\"";
  private static final String XML_VERSION_1_0_ENCODING_SUFFIX = "\"?>";

  /**
   * The comparator to sort the SQL statement element
   */
  public class NodeOffsetComparator implements Comparator<ASTNode> {
    /**
     * @param o1
     * @param o2
     * @return
     */
    @Override
    public int compare(ASTNode o1, ASTNode o2){
      // Nodes are ordered right to left by start offset: a node starting at 10 sorts before one
      // starting at 4. For equal starts, the node ending earlier sorts first. Two different nodes
      // with the same start and end compare as 0, so a TreeSet built with this comparator keeps
      // only the first of them that is added.
      if(o1 == o2) {
        return 0;
      }
      else{
        // The difference of start offsets only decides the sign of the result. A positive
        // difference means o1 starts further right, so o1 is placed first.
        int diff = o1.getLeftIToken().getStartOffset()
          - o2.getLeftIToken().getStartOffset();
        if(diff > 0){
          return -1;
        }
        else if(diff < 0){
          return 1;
        }
        else{
          // Tie-break for nodes that start at the same token: the shorter span (smaller end
          // offset) sorts first, so after the descendingSet() call in replace() an enclosing node
          // comes before the nodes nested inside it.
          int rightTokenDiff = o1.getRightIToken().getEndOffset()
                         - o2.getRightIToken().getEndOffset(); 
          if(rightTokenDiff > 0){
            return 1;
          }
          else if(rightTokenDiff < 0){
            return -1;
          }
          else{
            return 0;
          }
        }
      }
    }
  }
  
  /**
   * The logger is keyed to the interface class, so every implementation of the handler writes
   * under the same logger name.
   */
  private static final Logger log = LoggerFactory.getLogger(
      COBOLSQLStatementHandler.class);
  
  /**
   * Host variable references print as ":NAME"; getVariable and the indicator routines strip this
   * one character before matching DapVariable names.
   */
  public static final String HOST_VARIABLE_PREFIX = ":";
  /**
   * Static position inside an indicator array's children, used by isIndicatorArray when scalar
   * host variables share one array indicator. Each matched scalar uses the next element, and the
   * counter goes back to 0 once it reaches the array length. Because it is static, the position
   * carries over across statements and across all handler instances.
   */
  private static int indexIndicator = 0;
  /**
   * Same role as indexIndicator, but advanced by isIndicatorArrayValueSet when values are written
   * back. The two counters move independently of each other.
   */
  private static int indexIndicatorValueSet = 0;
  
  // The flag to decide if simulate the event
  protected boolean simulating = false;
  
  /**
   * Set through setScheduler; parseSequencePart uses it to queue the learn events it builds when
   * the sequence table is missing, so it must be set before that path runs.
   */
  protected Scheduler scheduler;
  
  protected String statementId;
  
  protected boolean processed;
  
  /**
   * Result set exposed through getResult; the code here only declares it, and subclasses fill it.
   */
  protected ResultSet result;
  
  protected int updatedRowCount = 0;
  
  /**
   * Prepared statement owned by the handler: processSimulation assigns it and
   * areVirtualResultsEmpty closes it, so the two are used as a pair.
   */
  protected PreparedStatement statement;
  

  /**
   * Once true, parseSequencePart no longer schedules the table learn on error 204 and only logs
   * the failure. It is never reset on this instance, so the retry happens at most once per
   * handler.
   */
  private boolean retriedCreatingTable = false;
  
  /**
   * Replaced on every getPreparedStatement call that has a non-null JDBC activity; callers can
   * read it afterwards to tell a pass-through null apart from a failed prepare.
   */
  protected DB2zPassthruHelper passthru = null;
  /**
   * Used only to emit an error notification when a view or statement could not be prepared. The
   * controller is preferred, and the recorder is used only when no controller is set.
   */
  protected DatabaseController curDatabaseController = null;
  protected DatabaseRecorder curDatabaseRecorder = null;

  public ResultSet getResult() {
    return result;
  }

  public int getUpdatedRowCount() {
    return updatedRowCount;
  }

  /**
   * @see com.hcl.products.test.it.dbgzagent.sql.COBOLSQLStatementHandler#setScheduler(com.talnoro.gotno.jdbc.fsm.Scheduler)
   */
  public void setScheduler(Scheduler scheduler) {
    this.scheduler = scheduler;
  }

  public Scheduler getScheduler(){
    return scheduler; 
  }
  
  /**
   * @see com.hcl.products.test.it.dbgzagent.sql.COBOLSQLStatementHandler#getStatementId()
   */
  public String getStatementId(){
    return statementId; 
  }

  /**
   * @see com.hcl.products.test.it.dbgzagent.sql.COBOLSQLStatementHandler#setStatementId(java.lang.String)
   */
  public void setStatementId(String statementId) {
    this.statementId = statementId;
    
  }
  
  /**
   * Returns <code>true</code> if the event is being simulated.
   * @return <code>true</code> if the event is being simulated,
   *         <code>false</code> otherwise.
   */
  public boolean isSimulating() {
    return simulating;
  }

  /**
   * Get the primary SQL statement node handled by this handler.
   * Implemented by the concrete statement handlers.
   * @return the primary SQL statement node.
   */
  protected abstract ASTNode getPrimarySQLStatement();
  
  
  /**
   * @param sql
   * @param sqlOffset
   * @param sqlStatement
   * @param nodesToReplace
   * @param replacement
   * @return
   * @throws DB2zAgentException 
   */
  public String replace(String sql, int sqlOffset, I_sql_stmt sqlStatement, ASTNode[] nodesToReplace,
      String[] replacement) throws DB2zAgentException{
    return replace(sql, sqlOffset, (ASTNode)sqlStatement, nodesToReplace, replacement);
  }
  
  
  /**
   * @param sql
   * @param sqlStatement
   * @param nodesToReplace
   * @param replacement
   * @return
   * @throws DB2zAgentException 
   */
  public String replace(String sql, I_sql_stmt sqlStatement, ASTNode[] nodesToReplace,
      String[] replacement) throws DB2zAgentException{
    // Offset 0 means the SQL text begins at the start offset of the statement node, which holds
    // when the text is the node's own toString of a freshly parsed statement.
    return replace(sql, 0, sqlStatement, nodesToReplace, replacement);
  }
  
  /**
   * @param nodeStr
   * @param nodeOffset the node's offset relative to root node 
   * @param node
   * @param nodesToReplace
   * @param replacement
   * @return
   * @throws DB2zAgentException
   */
  public String replace(String nodeStr, int nodeOffset, ASTNode node, ASTNode[] nodesToReplace,
      String[] replacement) throws DB2zAgentException{
    // Replacements are paired with nodes by array position, so replacement must be at least as
    // long as nodesToReplace. If a node appears twice, the later string wins.
    Map<ASTNode, String> nodeReplacement = new HashMap<ASTNode, String>();
    for(int i = 0; i < nodesToReplace.length; i++){
      nodeReplacement.put(nodesToReplace[i], replacement[i]);
    }
    
    // Double-quoted string literals found by the visitor are always rewritten as well; because the
    // map put overwrites, their converted text replaces any replacement the caller gave for the
    // same node.
    ToBeFormattedNodeVisitor visitor = new ToBeFormattedNodeVisitor();
    node.accept(visitor);
    //replace the double quotes with single quotes. 
    List<ASTNode> doubleQuotedStringNodes = visitor.getDoubleQuotedStringNodes();
    for(ASTNode stringNode : doubleQuotedStringNodes){
      nodeReplacement.put(stringNode, 
          DB2zAgentUtils.replaceDoubleQuoteWithSingleQuote(stringNode.toString()));
    }
    // Ordering the nodes right to left lets the splice loop below change the end of the string
    // first, so the offsets of nodes still to be spliced, which lie further left, stay valid even
    // when a replacement has a different length.
    NodeOffsetComparator offsetComparator = new NodeOffsetComparator();
    TreeSet<ASTNode> orderedNodes = new TreeSet<ASTNode>(offsetComparator);
    for(ASTNode nodeToReplace : nodeReplacement.keySet()){
      orderedNodes.add(nodeToReplace);
    }

    //sometimes the sub nodes are embedded in the parent node's string, 
    //in this case, we need to discard the sub nodes.
    List<ASTNode> ignoreList = new ArrayList<ASTNode>();
    // The descending view runs left to right, with an enclosing node placed ahead of the nodes
    // nested inside it. The loop uses this order to mark nested nodes as ignored, since their text
    // is already covered by the outer node's replacement.
    List<ASTNode> desList = new ArrayList<ASTNode>(orderedNodes.descendingSet());
    if(desList != null){
      ASTNode biggerNode = null;
      for(int i = 0; i < desList.size(); i++){
        ASTNode currentNode = desList.get(i);
        //if seen the bigger node, we should compare the 
        //current node with the biggerNode instead of the 
        //nextNode
        if(biggerNode != null 
            && biggerNode.getLeftIToken().getStartOffset() <= 
            currentNode.getLeftIToken().getStartOffset()
            && biggerNode.getRightIToken().getEndOffset() >= 
            currentNode.getRightIToken().getEndOffset()){
          // Once a containing node has been found, later nodes are tested against it rather than
          // against their immediate neighbour. Example: A spans 0..30, B spans 5..10 and C spans
          // 12..20. At i=0, B lies inside A and is ignored; at i=1 the current node becomes A
          // again, so C, which also lies inside A, is ignored. Only A is spliced.
          currentNode = biggerNode;
        }
        
        // The last element has no successor to test; it can still be ignored if an earlier step
        // added it to ignoreList.
        if(i != desList.size() - 1){
          ASTNode nextNode = desList.get(i+1);
          boolean findBiggerNode = 
            currentNode.getLeftIToken().getStartOffset() <= 
            nextNode.getLeftIToken().getStartOffset()
            && currentNode.getRightIToken().getEndOffset() >= 
            nextNode.getRightIToken().getEndOffset();
          // A node nested in the current one is skipped; otherwise the chain of containment is
          // broken and biggerNode is cleared so later nodes are compared only with their
          // neighbours.
          if(findBiggerNode){
            ignoreList.add(nextNode);
            biggerNode = currentNode;
          }
          else{
            //reset the biggerNode
            biggerNode = null;
          }
        }
      }
    }
    
    // The splice works on the text passed in, not on node.toString(), so the caller's text and the
    // node offsets must describe the same characters.
    String result = nodeStr;
    Iterator<ASTNode> iter = orderedNodes.iterator();
    while(iter.hasNext()){
      ASTNode nodeToReplace = iter.next();
      if(ignoreList.contains(nodeToReplace)){
        continue;
      }
      // Token offsets are absolute in the parsed source and the end offset is inclusive;
      // subtracting nodeOffset converts them into positions within nodeStr.
      int startOffset = nodeToReplace.getLeftIToken().getStartOffset();
      int endOffset = nodeToReplace.getRightIToken().getEndOffset();
      // A node ending past the text cannot be spliced and raises DB2zAgentException. Example:
      // nodeStr of length 20 with nodeOffset 100 accepts end offsets up to 119; an end of 120
      // throws.
      if(endOffset >= result.length() + nodeOffset){  
        throw new DB2zAgentException(MessageFormat.format(
            GHMessages.COBOLSQLStatementHandlerImpl_0, nodeOffset, nodeStr));
      }
      // Example with nodeOffset 0: in "SELECT A FROM T WHERE X = :V" the reference :V spans
      // 26..27, so the result is the first 26 characters, then "?", then the text from position 28
      // on, giving "SELECT A FROM T WHERE X = ?".
      result = result.substring(0, startOffset - nodeOffset)
        + nodeReplacement.get(nodeToReplace)
        + result.substring(endOffset - nodeOffset + 1);
    }
    return result;
  }

  /**
   * Splits an UPDATE's SET list into separate statements. The returned array ends with the UPDATE
   * text with some values replaced by "?"; any elements before it are queries whose results supply
   * those placeholders. A null statement gives an empty array, and a statement without a search
   * condition or SET list gives just its own text.
   */
  public static String[] convertUpdateStatementToTraditionalStyle(UpdateStatement updateStmt
      , boolean separateScalarSubquery, boolean separateExpression) {
    if (updateStmt == null)
      return new String[0];
    String[] defaultRetVal = new String[1];
    defaultRetVal[0] = updateStmt.toString();
    // The cast in the final branch assumes the search condition is one of the three _searched_cond
    // kinds tested here.
    I_searched_cond searchedCon = updateStmt.get_searched_cond();
    if (searchedCon == null)
      return defaultRetVal;
    _opt_set_clause setClause = null;
    if (searchedCon instanceof _searched_cond0) {
      setClause = ((_searched_cond0)searchedCon).get_opt_set_clause();
    } else if (searchedCon instanceof _searched_cond1) {
      setClause = ((_searched_cond1)searchedCon).get_opt_set_clause();
    } else {
      setClause = ((_searched_cond2)searchedCon).get_opt_set_clause();
    }
    if (setClause == null)
      return defaultRetVal;
    I_set_claus_cl setClauseCl = setClause.get_set_claus_cl();
    if (setClauseCl == null)
      return defaultRetVal;
    // Only _searched_cond0 provides a WHERE clause; for the other two kinds the generated SELECT
    // statements carry no WHERE text.
    _where_clause whereClause = null;
    if (searchedCon instanceof _searched_cond0) {
      whereClause = ((_searched_cond0)searchedCon).get_opt_where_clause();
    }
    // The WHERE text is appended to each generated "SELECT expr FROM table" so that an expression
    // is evaluated against the same rows that the UPDATE touches.
    String strWhereClause = whereClause == null ? "" : whereClause.toString();
    String tableName = null;
    // When the statement names no table, the table-variable name is used in the generated SELECT
    // text instead.
    if (updateStmt.get_table_name() != null) {
      tableName = updateStmt.get_table_name().toString();
    } else {
      tableName = updateStmt.get_table_var_nm().toString();
    }
    // These absolute token offsets are later used as indexes into updateStmt.toString(), so they
    // line up only when the statement text starts at offset 0 of the parsed source.
    int offset_start = setClauseCl.getLeftIToken().getStartOffset();
    int offset_end = setClauseCl.getRightIToken().getEndOffset();
    String oldSQLString = updateStmt.toString();
    List<String> retVal = new ArrayList<String>();
    StringBuilder sb = new StringBuilder();
    // The SET list is a nested chain: each _set_claus_cl holds one item plus the rest of the list,
    // and the loop stops when the remainder is a single set clause. Every converted item is
    // inserted at the front of sb and retVal, so the order of the walk is reversed and the
    // innermost item comes out first.
    while (!(setClauseCl instanceof I_set_clause)) {
      _set_claus_cl _setClauseCl = (_set_claus_cl)setClauseCl;
      I_set_clause setClauseItem = _setClauseCl.get_set_clause();
      if (setClauseItem instanceof _multi_col_upd) {
        // For a multi-column item, every element except the last is a separated query, and the
        // last element is the rewritten "A=?,B=?" style assignment text.
        String[] multiColRet = convertSingleMultiSetClauseToJDBCCompiant((_multi_col_upd)setClauseItem, tableName, strWhereClause, 
            separateScalarSubquery, separateExpression);
        // Walking from length-2 down to 0 and inserting each at index 0 keeps the queries in their
        // original relative order: for [q1, q2, set], q2 is inserted first and then q1 ahead of
        // it.
        for (int i = multiColRet.length - 2; i >= 0 ; i--) {
          retVal.add(0, multiColRet[i]);
        }
        if (sb.length() != 0)
          sb.insert(0, ",");
        sb.insert(0, multiColRet[multiColRet.length - 1]);
      } else {
        if (sb.length() != 0)
          sb.insert(0, ",");
        // Only these two single-column forms are converted; any other set clause is copied
        // unchanged as its node text.
        if (setClauseItem instanceof _single_col_upd0
            || setClauseItem instanceof _single_col_upd2) {
          String[] retVals = convertSingleSetClauseToJDBCCompiant((I_single_col_upd)setClauseItem
              , tableName, strWhereClause, separateScalarSubquery, separateExpression);
          // A two-element result means the value was moved into a separate query and the
          // assignment became "field=?". A single-element result holds only the expression text,
          // so the whole original item text is kept instead.
          if (retVals.length == 2) {
            retVal.add(0, retVals[0]);
            sb.insert(0, retVals[1]);
          } else {
            sb.insert(0, setClauseItem.toString());
          }
        } else {
          sb.insert(0, setClauseItem.toString());
        }
      }
      setClauseCl = _setClauseCl.get_set_claus_cl();
    }
    // The last remaining item of the chain goes through the same conversion as the items handled
    // inside the loop.
    if (setClauseCl instanceof _multi_col_upd) {
      String[] multiColRet = convertSingleMultiSetClauseToJDBCCompiant((_multi_col_upd)setClauseCl, tableName, strWhereClause,
          separateScalarSubquery, separateExpression);
      for (int i = multiColRet.length - 2; i >= 0 ; i--) {
        retVal.add(0, multiColRet[i]);
      }
      if (sb.length() != 0)
        sb.insert(0, ",");
      sb.insert(0, multiColRet[multiColRet.length - 1]);
    } else {
      if (sb.length() != 0)
        sb.insert(0, ",");
      if (setClauseCl instanceof _single_col_upd0
          || setClauseCl instanceof _single_col_upd2) {
        String[] retVals = convertSingleSetClauseToJDBCCompiant((I_single_col_upd)setClauseCl
            , tableName, strWhereClause, separateScalarSubquery, separateExpression);
        if (retVals.length == 2) {
          retVal.add(0, retVals[0]);
          sb.insert(0, retVals[1]);
        } else {
          sb.insert(0, setClauseCl.toString());
        }
      } else {
        sb.insert(0, setClauseCl.toString());
      }
    }
    // The rebuilt SET list replaces the original list text; the end offset is inclusive, hence the
    // +1 when taking the remainder.
    String updatedSetClauseCl = sb.toString();
    // Example, if node text prints as written and separateExpression is true: UPDATE T SET A = B +
    // 1 WHERE K = 5 yields ["SELECT B + 1 FROM T WHERE K = 5", "UPDATE T SET A=? WHERE K = 5"].
    retVal.add(oldSQLString.substring(0, offset_start) + updatedSetClauseCl 
        + oldSQLString.substring(offset_end + 1));
    return retVal.toArray(new String[0]);
  }
  /**
   * @param sql
   * @param sqlStatement
   * @param variablesToReplace
   * @return
   * @throws DB2zAgentException 
   */
  protected String replaceVariableWithPlaceholder(String sql, 
      I_sql_stmt sqlStatement, List<QualifiedHostReference> variablesToReplace) throws DB2zAgentException{
    return replaceVariableWithPlaceholder(sql, 0, sqlStatement, variablesToReplace);
  }
  
  /**
   * @param sql
   * @param sqlOffset
   * @param sqlStatement
   * @param variablesToReplace
   * @return
   * @throws DB2zAgentException
   */
  protected String replaceVariableWithPlaceholder(String sql, int sqlOffset, 
      I_sql_stmt sqlStatement, List<QualifiedHostReference> variablesToReplace) throws DB2zAgentException{
    // Every host variable reference, including one inside a larger expression, is replaced by a
    // JDBC "?" placeholder.
    String[] placeHolders = new String[variablesToReplace.size()];
    for(int i = 0; i < placeHolders.length; i++){
      placeHolders[i] = "?";
    }
    return replace(sql, sqlOffset, sqlStatement, variablesToReplace.toArray(
        new ASTNode[variablesToReplace.size()]), placeHolders);
  }
  
  protected String replaceVariableWithPlaceholder(String sql, int sqlOffset,I_sql_stmt sqlStatement,
      List<QualifiedHostReference> variablesToReplace, List<QualifiedHostReference> indicatorVariablesToReplace) 
      throws DB2zAgentException{
    // Value references become "?" while indicator references become empty text, so a reference
    // pair such as ":V :IND" leaves one placeholder. The placeholder array lines up by index with
    // allVarsToReplace, value variables first and indicators after.
    String[] placeHolders = new String[variablesToReplace.size() + indicatorVariablesToReplace.size()];
    for(int i = 0; i < variablesToReplace.size(); i++){
      placeHolders[i] = "?";
    }
    for(int j = variablesToReplace.size(); j < placeHolders.length; j++){
      placeHolders[j] = "";
    }
    List<QualifiedHostReference> allVarsToReplace = new ArrayList<QualifiedHostReference>();
    allVarsToReplace.addAll(0, variablesToReplace);
    allVarsToReplace.addAll(variablesToReplace.size(), indicatorVariablesToReplace);
    
    return replace(sql, sqlOffset, sqlStatement, allVarsToReplace.toArray(
        new ASTNode[allVarsToReplace.size()]), placeHolders);
  }
  
  /**
   * 
   * @param activity
   * @param sqlStatement
   * @param sqlOffset
   * @param handler
   * @param helper
   * @param schema
   * @param variables
   * @param recording
   * @param resultSetType
   * @param resultSetConcurrency
   * @param statementType
   * @return
   */
  protected PreparedStatement getPreparedStatement(Proxy.JDBCActivity activity, 
      I_sql_stmt sqlStatement, int sqlOffset, DB2ConnectionHandler handler, 
      ParameterHandler helper, String schema, DapVariable[] variables, 
      boolean recording, int resultSetType, int resultSetConcurrency, 
      int statementType){
    return getPreparedStatement(activity, sqlStatement, sqlOffset, handler, helper, schema,
        variables, recording, resultSetType, resultSetConcurrency, false, null, null, 
        statementType);
  }
  
  /**
   * 
   * @param jdbcActivity
   * @param sqlStatement
   * @param sqlOffset
   * @param handler
   * @param helper
   * @param schema
   * @param variables
   * @param recording
   * @param resultSetType
   * @param resultSetConcurrency
   * @param isDDLCall
   * @param removingPattern
   * @param ignoredParameters the hosted variables which should not be handled as
   *        placeholders
   * @param statementType
   * @return
   */
  protected PreparedStatement getPreparedStatement(Proxy.JDBCActivity jdbcActivity, I_sql_stmt sqlStatement, int sqlOffset, 
      DB2ConnectionHandler handler, ParameterHandler helper, String schema, DapVariable[] variables, 
      boolean recording, int resultSetType, int resultSetConcurrency, boolean isDDLCall, 
      String removingPattern, String[] ignoredParameters, int statementType){
    
    // Indicator references are collected so that they vanish from the prepared text; only the
    // value variables receive placeholders and bound values.
    List<QualifiedHostReference> indicators = new ArrayList<QualifiedHostReference>();
    for(HostVariable var : helper.getHostVariables()){
      if(var.hasIndicatorVariable())
        indicators.add(var.getIndicatorVariable());
    }
    try {
      String preparedSQLStatement = 
        replaceVariableWithPlaceholder(sqlStatement.toString(), sqlOffset, sqlStatement, helper.getParameters(), indicators);
      // The pattern is wrapped as ".*(pattern).*" and must match the whole statement; the captured
      // text is then removed from every place it occurs. With the greedy leading ".*" the capture
      // is the last occurrence, and since "." does not match line terminators, a statement
      // containing a newline never matches and nothing is removed.
      if(removingPattern != null){
        String fullPattern = ".*(" + removingPattern + ").*";
        Pattern pattern = Pattern.compile(fullPattern);
        Matcher m = pattern.matcher(preparedSQLStatement);
        if(m.matches()){
          String removingString = m.group(1);
          preparedSQLStatement = preparedSQLStatement.replace(removingString, "");
        }
      }
      
      // The two invocations differ only in the extra true argument, which is passed when isDDLCall
      // is set.
      RecordedInvocation prepare = null;
      if(!isDDLCall){
        prepare = new RecordedInvocation(
            com.talnoro.gotno.jdbc.fsm.reflect.Connection.prepareCall_String_int_int,
            new Object[] {preparedSQLStatement, resultSetType, resultSetConcurrency});
      }
      else{
        prepare = new RecordedInvocation(
            com.talnoro.gotno.jdbc.fsm.reflect.Connection.prepareCall_String_int_int,
            new Object[] {preparedSQLStatement, resultSetType, resultSetConcurrency},
            true);
      }
      //add the pass through handle
      if(jdbcActivity !=  null){
        // A fresh pass-through helper is built for every prepare. When it reports pass-through,
        // the method returns null without preparing anything, so callers must check this.passthru
        // to tell this apart from a failure, which also returns null.
        this.passthru = new DB2zPassthruHelper(jdbcActivity, handler, 
            preparedSQLStatement, statementType);
        
        if(this.passthru.isPassthru()){
          log.log(Level.DEBUG, MessageFormat.format(GHMessages.COBOLSQLStatementHandlerImpl_1,
              preparedSQLStatement));
          return null;
        }
      }
      
      // The statement is prepared by replaying the recorded prepareCall on the virtual connection
      // under the given schema.
      Connection conn = handler.getVirtualConnection();
      PreparedStatement prepStatement = (PreparedStatement) prepare.replay(handler, conn, schema, VendorSupport.DB2,
          handler.getSimulationSupport(), true);
      
      handler.addStubInvocation();

      // Ignored parameter names are skipped without using up an index, so the remaining
      // placeholders stay numbered contiguously. Example: parameters [A, B, C] with B ignored bind
      // A at 1 and C at 2.
      Set<String> ignoredParamSet = new HashSet<String>();
      if(ignoredParameters != null){
        Collections.addAll(ignoredParamSet, ignoredParameters);
      }
      
      int index = 1;
      // Each parameter binds the first variable of the same name, compared case-sensitively. A
      // parameter with no matching variable binds nothing and does not advance the index.
      for (String parameterName : helper.getParameterNames()) {
        if(!ignoredParamSet.contains(parameterName)){
          for (int i = 0; i < variables.length; i++) {
            if (parameterName.equals(variables[i].getName())) {
              DB2zAgentUtils.setTypedValueToPreparedStatement(prepStatement, index++, variables[i]);
              break;
            }
          }
        }
      }
      return prepStatement;
    } catch (IllegalArgumentException e) {
      // Every failure is logged and the method falls through to return null; only an SQLException
      // also writes its SQL code into the variables through setSQLCode.
      log.log(Level.ERROR, e, e.getMessage());
    } catch (IllegalAccessException e) {
      log.log(Level.ERROR, e, e.getMessage());
    } catch (InvocationTargetException e) {
      log.log(Level.ERROR, e, e.getMessage());
    } catch (SecurityException e) {
      log.log(Level.ERROR, e, e.getMessage());
    } catch (ClassNotFoundException e) {
      log.log(Level.ERROR, e, e.getMessage());
    } catch (NoSuchMethodException e) {
      log.log(Level.ERROR, e, e.getMessage());
    } catch (DB2zAgentException e) {
      log.log(Level.ERROR, e, e.getMessage());
    } catch (SQLException e) {
      // Writes the SQL code from the exception into the variables before logging, so the host
      // program can see the failure.
      DB2zAgentUtils.setSQLCode(e, variables);
      log.log(Level.ERROR, e, e.getMessage());
    }
    return null;
  }
  
  /**
   * Retrieve a LearnAction for the passed statement and match
   * the host variable with null indicator if needed
   *
   * @param sqlStatement
   * @param sqlOffset
   * @param handler
   * @param helper
   * @param variables
   * @param recording
   * @param processVarsWithIndicators
   * @return
   */
  protected StatementLearnAction getLearnAction(I_sql_stmt sqlStatement,
      int sqlOffset,
      DB2ConnectionHandler handler, ParameterHandler helper, DapVariable[] variables,
      boolean recording,boolean processVarsWithIndicators){

    // When requested, indicator handling runs first, decrementing the type code of variables that
    // have an indicator and marking them null when the indicator is negative, so the learn action
    // is built from the adjusted variables.
    if(processVarsWithIndicators) {
      processVariablesDataWithIndicators(false, (ASTNode) sqlStatement, variables, helper);
    }

    return getLearnAction(sqlStatement, sqlOffset, handler, helper, variables, recording);
  }

  /**
   * Retrieve a LearnAction for the passed SQL statement
   * 
   * @param sqlStatement
   * @param sqlOffset
   * @param handler
   * @param helper
   * @param variables
   * @param recording
   * @return
   */
  protected StatementLearnAction getLearnAction(I_sql_stmt sqlStatement,
      int sqlOffset,
      DB2ConnectionHandler handler, ParameterHandler helper, DapVariable[] variables,
      boolean recording){
    List<QualifiedHostReference> indicators = new ArrayList<QualifiedHostReference>();
    for(HostVariable var : helper.getHostVariables()){
      if(var.hasIndicatorVariable())
        indicators.add(var.getIndicatorVariable());
    }
    
    String preparedSQLStatement;
    try {
      preparedSQLStatement = replaceVariableWithPlaceholder(sqlStatement.toString(), sqlOffset, 
          sqlStatement, helper.getParameters(), indicators);
      RecordedInvocation constructor =
        new RecordedInvocation(com.talnoro.gotno.jdbc.fsm.reflect.Connection.prepareCall_String,
            new Object[] {preparedSQLStatement});
      
      List<RecordedInvocation> calls = new ArrayList<RecordedInvocation>();
      
      // Unlike getPreparedStatement, every parameter name uses up an index here, even when no
      // variable matches; in that case null is passed to
      // setTypedValueToReflectedPreparedStatement.
      int index = 1;
      for (String parameterName : helper.getParameterNames()) {
        DapVariable parameter = null;
        for (int i = 0; i < variables.length; i++) {
          if (parameterName.equals(variables[i].getName())) {
            parameter = variables[i];
            break;
          }
        }
        RecordedInvocation invocation = DB2zAgentUtils.setTypedValueToReflectedPreparedStatement(index++, parameter);
        calls.add(invocation);
      }
      
      // The recorded sequence is prepareCall, then one setter call per parameter, then a final
      // execute with no arguments; StatementLearnAction receives the constructor call and this
      // list.
      calls.add(new RecordedInvocation(
          com.talnoro.gotno.jdbc.fsm.reflect.PreparedStatement.execute, null));
  
      return new StatementLearnAction(handler, constructor, calls);
    } catch (DB2zAgentException e) {
      log.log(Level.ERROR, e, e.getMessage());
    } catch (SQLException e) {
      DB2zAgentUtils.setSQLCode(e, variables);
      log.log(Level.ERROR, e, e.getMessage());
    }
    return null;
  }
  
  
  /**
   * Empty hook; nothing in this class calls it.
   */
  protected void simulate(){
  }
  
  /**
   * @param hostVariable
   * @param variables
   * @return
   * @throws DB2zAgentException
   */
  protected String getVariableValue(QualifiedHostReference hostVariable, DapVariable[] variables) 
      throws DB2zAgentException{
    // Returns null when no variable carries the referenced name, and passes on the exception when
    // the reference lacks the ":" prefix.
    DapVariable var = getVariable(hostVariable, variables);
    if(var == null) {
      return null;
    }
    return var.getValue();
  }
  
  /**
   * @param hostVariable in the format like ":VAR_NAME"
   * @param variables
   * @return
   * @throws DB2zAgentException 
   */
  protected DapVariable getVariable(QualifiedHostReference hostVariable, DapVariable[] variables) 
      throws DB2zAgentException{
    String hostVariableName = hostVariable.toString();
    // The reference text must begin with ":"; ":ABC" is matched as "ABC", exactly and
    // case-sensitively. Text without the prefix raises DB2zAgentException, and a well-formed
    // reference with no match returns null.
    if(hostVariableName.startsWith(HOST_VARIABLE_PREFIX)){
      hostVariableName = hostVariableName.substring(1);
      for(DapVariable var : variables){
        if(var.getName().equals(hostVariableName)){
          return var;
        }
      }
    }
    else{
      throw new DB2zAgentException(GHMessages.COBOLSQLStatementHandlerImpl_15);
    }
    return null;
  }

  /**
   * 
   * @param processed
   * @param statementNode
   * @param variables
   * @param helper
   */
  public void processVariablesDataWithIndicators(boolean processed,
		  ASTNode statementNode,DapVariable[] variables, ParameterHandler helper) {
 	    // A true flag makes the call do nothing. The assignment that follows changes only the
 	    // local parameter.
 	    if(processed) {
 	      return;
 	    }
 	    processed = true;
 	    // Without a helper, one is built from the statement node to list its host variables and
 	    // indicators.
 	    if(helper == null) {
 	      helper = new ParameterHandler(statementNode);
 	    }
 	    List<HostVariable> hostlist = helper.getHostVariables();
 	    for(HostVariable q : hostlist) {
 	      QualifiedHostReference variable = q.getHostVariable();
 	      QualifiedHostReference variableIndicator = null;
 	      String variableName = variable.toString();
 	      String variableIndicatorName = "";
 	      if(q.hasIndicatorVariable()) {
 	        variableIndicator = q.getIndicatorVariable();
 	        variableIndicatorName = variableIndicator.toString();
 	        // Both names drop their leading ":" so they can be compared with DapVariable names.
 	        String paraname = variableName.substring(1);
 	        String dictname = variableIndicatorName.substring(1);
 	        // Array cases are handled completely inside isIndicatorArray, which returns true for
 	        // them, so the scalar pairing below is skipped.
 	        if(isIndicatorArray(paraname, dictname, variables)) {
 	        	continue;
 	        }
 	        // For the first variable named like the host variable and the first named like its
 	        // indicator, the type code is decremented. An empty indicator value counts as -1, and
 	        // any negative indicator marks the value variable null through NullValue. Example:
 	        // indicator "-1" makes the value null, while "0" leaves the value alone and changes
 	        // only its type.
 	        for(int j = 0; j < variables.length; j++) {
 	          if(variables[j].getName().equals(paraname)) {
 	            for(int k = 0; k < variables.length; k++) {
 	              if(variables[k].getName().equals(dictname)) {
 	                //at the end of the sql prepare, we must set  ** type - 1 **
 	                int newType = Integer.parseInt(variables[j].getType()) - 1;
 	                // The decrement is the reverse of the +1 applied in
 	                // processVariablesDataWithValueSet. Integer.parseInt sits outside this try, so
 	                // a non-numeric type string throws NumberFormatException to the caller.
 	                try {
 	                  variables[j].setType(Integer.toString(newType));
 	                } catch (Exception e1) {
 	                  log.log(Level.ERROR, e1, e1.getMessage());
 	                }
 	                int value = 0;
 	                if(!variables[k].getValue().equals("")) {
 	                  value = Integer.parseInt(variables[k].getValue());
 	                }
 	                else {
 	                  value = -1;
 	                }
 	                if(value < 0) {
 	                  try {
 	                    NullValue.setNullValue(variables[j]);
 	                  } catch (Exception e) {
 	                    log.log(Level.ERROR, e, e.getMessage());
 	                  }
 	                  }
 	                  break;
 	                }
 	              }
 	            break;
 	          }
 	        }
 	      }
 	    }
 	  }
 
  /**
   * determine whether a variable array as indicator for variables of arras
   * @param paraname
   * @param dictname
   * @param variables
   * @return
   */
  public boolean isIndicatorArray(String paraname, String dictname, DapVariable[] variables) {

	  // Returns true, meaning the pair was handled here, when either variable has children. Three
	  // cases follow: both arrays are paired element by element, a scalar value is paired with the
	  // array indicator element at indexIndicator, and for an array value with a scalar indicator
	  // nothing is changed. It returns false when neither variable has children.
	  boolean flag = false;
	  DapVariable[] paramSubVariables = null;
	  DapVariable[] subVariables = null;
	  // The last variable with this name and at least one child wins, because the loop does not
	  // break.
	  for (int j = 0; j < variables.length; j++) {
		  if (variables[j].getName().equals(dictname)
				  && variables[j].getChildren() != null
				  && variables[j].getChildren().length > 0) {
			  flag = true;
			  subVariables = variables[j].getChildren();
		  }
	  }

	  for (int j = 0; j < variables.length; j++) {
		  if (variables[j].getName().equals(paraname)
				  && variables[j].getChildren() != null
				  && variables[j].getChildren().length > 0) {
			  flag = true;
			  paramSubVariables = variables[j].getChildren();
		  }
	  }
	  if (!flag){
		  return false;
	  }


	  // Element-wise pairing: child s of the value array uses child s of the indicator array, so
	  // the indicator array needs at least as many children as the value array. Each value child
	  // has its type decremented and is marked null when its indicator is negative.
	  if (subVariables != null && paramSubVariables != null && paramSubVariables.length > 0) {
		  for (int s = 0; s < paramSubVariables.length; s++) {
			  int newType = Integer.parseInt(paramSubVariables[s].getType()) - 1;
			  try {
				  paramSubVariables[s].setType(Integer.toString(newType));
			  } catch (Exception e1) {
				  log.log(Level.ERROR, e1, e1.getMessage());
			  }
			  // Unlike the scalar path in processVariablesDataWithIndicators, an empty indicator
			  // value is not mapped to -1 here; it is passed to Integer.parseInt directly.
			  int value = Integer.parseInt(subVariables[s].getValue());
			  if (value < 0) {
				  try {
					  NullValue.setNullValue(paramSubVariables[s]);
				  } catch (Exception e) {
					  log.log(Level.ERROR, e, e.getMessage());
				  }
			  }
		  }

		  return true;
	  }

	  // Scalar value paired with an array indicator. Example: three host variables A, B and C in
	  // that order all naming indicator array IND with three children; A uses IND child 0, B child
	  // 1 and C child 2, and then the counter wraps to 0.
	  for (int j = 0; j < variables.length; j++) {
		  if (variables[j].getName().equals(paraname)
				  && ((variables[j].getChildren() == null) || (variables[j].getChildren().length == 0))) {
			  // at the end of the sql prepare, we must set  ** type - 1 **
			  int newType = Integer.parseInt(variables[j].getType()) - 1;
			  try {
				  variables[j].setType(Integer.toString(newType));
			  } catch (Exception e1) {
				  log.log(Level.ERROR, e1, e1.getMessage());
			  }
			  int value = Integer.parseInt(subVariables[indexIndicator].getValue());
			  if (value < 0) {
				  try {
					  NullValue.setNullValue(variables[j]);
				  } catch (Exception e) {
					  log.log(Level.ERROR, e, e.getMessage());
				  }
			  }
			  // Only the first scalar variable with this name is processed, and the shared counter
			  // moves forward by exactly one per call.
			  indexIndicator++;
			  break;
		  }
	  }

	  // The wrap is skipped when the indicator has no children, which is the case when only the
	  // value variable is an array.
	  if (subVariables != null && indexIndicator == subVariables.length) {
		  indexIndicator = 0;
	  }
	  return true;
  		
	  }

  /**
   * Set values to the variables according to the DapVaribales given 
   * @param statementNode
   * @param variables
   * @param newValues
   * @param indicatorVarValues mapping from I/O host variable name to indicator variable value (value>=0 indicates non-null; value<0 indicates null; null means don't exist)
   * @return false if SQL exception (like -305) occurs
   */
  public boolean processVariablesDataWithValueSet(ASTNode statementNode, 
      DapVariable[] variables, Map<String,String> newValues, Map<String, IndicatorVariableValue> indicatorVarValues) {
    // Writes new values back into the variables after execution. newValues maps a variable name to
    // its text, and null means SQL NULL. Values are gathered by array index in toSetValues and
    // written at the end. The method returns false, after setting SQL code -305, when a null value
    // meets a variable with no indicator.
    ParameterHandler helper = new ParameterHandler(statementNode);
    List<HostVariable> hostlist = helper.getHostVariables(); 
    
    Map<Integer, String> toSetValues = new HashMap<Integer, String>();
    for(HostVariable q : hostlist)  {
      QualifiedHostReference variable = q.getHostVariable();
      QualifiedHostReference variableIndicator = null;
      String variableName = variable.toString();
      String variableIndicatorName = null;
      // The indicator name loses its ":" so it can be compared with DapVariable names; it stays
      // null when there is no indicator.
      if(q.getIndicatorVariable() != null) {
        variableIndicatorName = q.getIndicatorVariable().toString();
        variableIndicatorName = variableIndicatorName.substring(1);
      }
      String paraname = variableName.substring(1);
      
      // An array indicator is handled element by element in isIndicatorArrayValueSet, which writes
      // its values directly, so this host variable is skipped here.
      if(isIndicatorArrayValueSet(paraname, variableIndicatorName, newValues, variables)){
		continue;
	}

	  for(int i = 0; i < variables.length; i++) {
		    String name = variables[i].getName();
		    
		    // Only variables that both appear in newValues and match this host variable are
		    // updated; the break at the end stops after the first such variable.
		    if(newValues.containsKey(name) && paraname.equals(name)) {
		      String value = newValues.get(name);
		      
		      int valueLength = -1;
		      int typeLength = -1;
		      
		      if(value != null){
		        // The value length and the declared length serve twice: trimValueByLength uses
		        // them to pad fixed-length types, and the indicator logic below uses them to
		        // report a value longer than its declared length.
		        valueLength=getDataValueLength(variables[i], value);
		        typeLength=getTypeLength(variables[i]);
		        
		        value=trimValueByLength(variables[i], value, valueLength, typeLength);
		        toSetValues.put(i, value);
		      }else {
		        // For a null new value, an existing null marker on the variable is cleared, and
		        // the outcome then depends on whether an indicator is present.
		        if(NullValue.isOfNullValue(variables[i])) {
		          NullValue.clearNullValue(variables[i]);
		        }
		        // A null value without an indicator is a -305 error unless indicatorVarValues
		        // records HOLE_DETECTED for the name. In that case the method returns true at once
		        // without calling setVariablesNewValue, so values gathered for earlier host
		        // variables are not written.
		        if(!q.hasIndicatorVariable()){
		          if(indicatorVarValues != null && indicatorVarValues.containsKey(name)
		              && indicatorVarValues.get(name).equals(IndicatorVariableValue.HOLE_DETECTED)) {
		            return true; // assume normal, no indicator var
		          }
		          // On the -305 path, values gathered so far are still written before returning
		          // false.
		          DB2zAgentUtils.setSQLCode(SQLCode.NULL_VALUE_HOST_VARIALBE_BUT_NO_INDICATOR,variables);
		          setVariablesNewValue(variables, toSetValues);
		          return false; // SQL exception: -305 NULL VALUE WITHOUT INDICATOR
		        }
		      }
		      
		      // With an indicator, the value's type code goes up by one and the indicator receives
		      // a value. An entry in indicatorVarValues wins; otherwise a null value gives "-1", a
		      // value longer than its declared length gives that length, and anything else gives
		      // "0". Example: declared length 5 with value "ABCDEFG" gives indicator "7".
		      if(q.hasIndicatorVariable()) {
		        variableIndicator = q.getIndicatorVariable();
		        variableIndicatorName = variableIndicator.toString();
		        String dictname = variableIndicatorName.substring(1);
		        // at the end of the sql prepare, we must set   ** type + 1 **
		        int newType = Integer.parseInt(variables[i].getType()) + 1;
		        // Integer.parseInt for the type runs outside this try, so a non-numeric type code
		        // propagates NumberFormatException.
		        try {
		          variables[i].setType(Integer.toString(newType));
		        } catch (Exception e1) {
		          log.log(Level.ERROR, e1, e1.getMessage());
		        }
		        
		        for(int j = 0; j < variables.length; j++) {
		          if(variables[j].getName().equals(dictname)) {
		            if(indicatorVarValues != null && indicatorVarValues.containsKey(paraname)) {
		              // IO type, non-null
		              IndicatorVariableValue indicatorVarValue = indicatorVarValues.get(paraname);
		              // The indicator text comes from IndicatorVariableValue.getValue(), looked up
		              // under the value variable's name, not the indicator's name.
		              toSetValues.put(j, String.valueOf(indicatorVarValue.getValue()));
		            }else if(value == null){
		              //input type, null
		              toSetValues.put(j, "-1");
		            }else if(typeLength < valueLength){
		              //type, input, indicator length
		              toSetValues.put(j, Integer.toString(valueLength));
		            }else{
		              //type, input, indicator no truncation
		              toSetValues.put(j, "0");
		            }
		            break;
		          }
		        }
		      }
		      break;
		    }
		  }
		  
	  }
      // All collected values are written in one pass; the order follows the HashMap's iteration
      // order and not the order of the host variables.
      setVariablesNewValue(variables, toSetValues);
      return true;
  }
  

  private void setVariablesNewValue(DapVariable[] variables,
      Map<Integer, String> toSetValues) {
    // Each variable gets its value and is flagged as updated. A failure on one index is logged and
    // does not stop the rest.
    Iterator<Integer> iter=toSetValues.keySet().iterator();
    while(iter.hasNext()){
      int ind=iter.next();
      try {
        variables[ind].setValue(toSetValues.get(ind));
        variables[ind].setUpdated(true);
      } catch (Exception e) {
        log.log(Level.ERROR, e, e.getMessage());
      }
    }
  }

  private void setChildVariablesNewValue(DapVariable[] variables,
      Map<Integer, Map<Integer, String>> toSetChildValues) {
    // The outer key is the index of the parent variable and the inner key is the child (row) index
    // inside that parent's children.
    Iterator<Integer> iter=toSetChildValues.keySet().iterator();
    while(iter.hasNext()){
      int ind = iter.next();
      Map<Integer, String> map = toSetChildValues.get(ind);
      Iterator<Integer> innerIter = map.keySet().iterator();
      
      DapVariable[] children = variables[ind].getChildren();
      while(innerIter.hasNext()){
        int innterInd = innerIter.next();
        DapVariable child = children[innterInd];
        try{
          child.setValue(map.get(innterInd));
          child.setUpdated(true);
        }catch(Exception e) {
          log.log(Level.ERROR, e, e.getMessage());
        }
      }
    }
  }

/**
   * determine whether a variable array
   * @param paraname
   * @param dictname
   * @param newValues
   * @param variables variables of indicator set 
   * @return
   */
  public boolean isIndicatorArrayValueSet(String paraname, String dictname, Map<String, String> newValues, DapVariable[] variables) {
    // Handles a scalar host variable whose indicator is an array. The value is padded and stored
    // directly, its type code is incremented, and the indicator element at the shared counter
    // indexIndicatorValueSet receives -1, the value length or 0. Returns false when there is no
    // indicator or the indicator has no children.
    boolean flag = false;
    DapVariable[] subVariables = null;
    if(dictname == null){
      return flag;
    }  
    
    // The last variable with this name and at least one child supplies the indicator elements,
    // because the loop does not break.
    for(int j = 0; j < variables.length; j++) {
      if(variables[j].getName().equals(dictname) 
          && variables[j].getChildren() != null
          &&variables[j].getChildren().length !=0 ) {
        flag = true;
        subVariables = variables[j].getChildren();
      }
    }
    
    if(!flag){
      return false;
    }

    // Only a scalar value variable matches here; when the value variable is itself an array,
    // nothing is written and the counter does not move, yet the method still returns true.
    for(int j = 0; j < variables.length; j++) {
      if(variables[j].getName().equals(paraname)
          && (variables[j].getChildren() == null || variables[j].getChildren().length == 0)) {
        //at the end of the sql prepare, we must set  ** type + 1 **
        String value=newValues.get(paraname);
        
        int valueLength=-1;
        int typeLength=-1;
        
        try{
          // A non-null value is padded by trimValueByLength and written with the updated flag at
          // once. For a null value, any null marker on the variable is cleared and the value text
          // is left as it was.
          if(value != null){
            valueLength=getDataValueLength(variables[j], value);
            typeLength=getTypeLength(variables[j]);
            
            value=trimValueByLength(variables[j], value, valueLength, typeLength);
            variables[j].setValue(value);
            variables[j].setUpdated(true);
          }else {
            if(NullValue.isOfNullValue(variables[j])) {
              NullValue.clearNullValue(variables[j]);
            }
          }
          
          // The type increment shares the try block with the value writes, so a non-numeric type
          // code is logged and leaves this indicator element unchanged.
          int newType = Integer.parseInt(variables[j].getType()) + 1;
          variables[j].setType(Integer.toString(newType));
          
          // Same choice as the scalar path: "-1" for null, the value length when it exceeds the
          // declared length, and "0" otherwise. There is no IndicatorVariableValue override here.
          if(value == null){
            //input type, null
            subVariables[indexIndicatorValueSet].setValue("-1");
            subVariables[indexIndicatorValueSet].setUpdated(true);
          }else if(typeLength < valueLength){
            //type, input, indicator length
            subVariables[indexIndicatorValueSet].setValue(Integer.toString(valueLength));
            subVariables[indexIndicatorValueSet].setUpdated(true);
          }else{
            //type, input, indicator no truncation
            subVariables[indexIndicatorValueSet].setValue("0");
            subVariables[indexIndicatorValueSet].setUpdated(true);
          }
        }catch(Exception e) {
          log.log(Level.ERROR, e, e.getMessage());
        }
        // The counter advances even when the try block failed, so the next scalar host variable
        // always uses the next indicator element.
        indexIndicatorValueSet++;
        break;
      }
    }
    // Wraps the shared counter after the last indicator element. Example: with a 2-element
    // indicator array, three scalar host variables use elements 0, 1 and then 0 again.
    if(indexIndicatorValueSet == subVariables.length){
      indexIndicatorValueSet = 0;
    }
    return true;
  }
 
 /**
  * Set values to the variables according to the DapVaribales given 
  * @param statementNode
  * @param variables
  * @param newValues
  * @return
  */
 public boolean processVariablesDataWithValueSet(ASTNode statementNode, 
       DapVariable[] variables, Map<String,String> newValues) {
   // No indicator override map is passed, so null values without an indicator always produce -305
   // and no HOLE_DETECTED exception applies.
   return processVariablesDataWithValueSet(statementNode, variables, newValues, null);
 }
  
  /**
   * Process the i-th row of parent's variables list.
   * @param statementNode the sql statement node.
   * @param variables the child variables
   * @param newValues all of the new value
   * @param childIndex the row index
   * @param indicatorVarValues mapping from I/O host variable name to indicator variable value (value>=0 indicates non-null; value<0 indicates null; null means don't exist)
   * @return
   */
  public boolean processChildVariablesDataWithValueSet(ASTNode statementNode, DapVariable[] variables,
      Map<String,String> newValues, int childIndex, Map<String, IndicatorVariableValue> indicatorVarValues){
    // Row form of the write-back: for row childIndex, each named array variable receives the new
    // value in child childIndex, and each indicator array receives its indicator in the same row.
    // Writes are gathered per parent and child index and applied together at the end.
    ParameterHandler helper = new ParameterHandler(statementNode);
    List<HostVariable> hostlist = helper.getHostVariables();
    
    Map<Integer, Map<Integer, String>> toSetChildValues = new HashMap<Integer, Map<Integer, String>>();
    for(HostVariable q : hostlist)  {
      QualifiedHostReference variable = q.getHostVariable();
      QualifiedHostReference variableIndicator = null;
      String variableName = variable.toString();
      String variableIndicatorName = "";
      String paraname = variableName.substring(1);
      for(int i = 0; i < variables.length; i++){
        String name = variables[i].getName();
        // A parent gets an entry in the map as soon as its name matches, even if childIndex is out
        // of range and nothing is stored for it.
        if(newValues.containsKey(name) && paraname.equals(name)){
          DapVariable[] children = variables[i].getChildren();
          if(toSetChildValues.get(i) == null){
            toSetChildValues.put(i, new HashMap<Integer, String>());
          }
          
          // An out-of-range row leaves the value variable untouched and skips the indicator
          // handling for this host variable.
          if(children != null && childIndex < children.length) {
            DapVariable child = children[childIndex];
            String value = newValues.get(name);
            
            // Both lengths stay at -1 in this method, so the truncation branch below never fires
            // and a non-null value always receives indicator "0". Values are also stored without
            // padding.
            int valueLength=-1;
            int typeLength=-1;
            
            if(value != null){
              toSetChildValues.get(i).put(childIndex, value);
            }else{
              if(NullValue.isOfNullValue(child)){
                NullValue.clearNullValue(child);
              }
              if(!q.hasIndicatorVariable()){
                // HOLE_DETECTED for the name makes the method return true immediately, without
                // writing any of the values gathered so far. This line reads indicatorVarValues
                // without a null check.
                if(indicatorVarValues.containsKey(name) && indicatorVarValues.get(name).equals(IndicatorVariableValue.HOLE_DETECTED)) {
                  return true; // assume normal, no indicator var
                }
                
                DB2zAgentUtils.setSQLCode(SQLCode.NULL_VALUE_HOST_VARIALBE_BUT_NO_INDICATOR,variables);
                setChildVariablesNewValue(variables, toSetChildValues);
                return false; // SQL exception: -305 NULL VALUE WITHOUT INDICATOR
              }
            }
            if(q.hasIndicatorVariable()) {
              variableIndicator = q.getIndicatorVariable();
              variableIndicatorName = variableIndicator.toString();
              String dictname = variableIndicatorName.substring(1);
              //at the end of the sql prepare, we must set   ** type + 1 **
              
              int newType = Integer.parseInt(variables[i].getType()) + 1;
              // The parent's type code is incremented, as in the scalar write-back, even though
              // the values go to its children.
              try{
                variables[i].setType(Integer.toString(newType));
              }catch (Exception e1) {
                log.log(Level.ERROR, e1, e1.getMessage());
              }
              
              for(int j = 0; j < variables.length; j++) {
                if(variables[j].getName().equals(dictname)) {
                  DapVariable[] indChildren= variables[j].getChildren();
                  // An indicator array too short for childIndex is treated as an error: SQL code
                  // -305 is set, the values gathered so far are written, and the method returns
                  // false.
                  if(indChildren != null && childIndex < indChildren.length){
                    if(toSetChildValues.get(j) == null){
                      toSetChildValues.put(j, new HashMap<Integer, String>());
                    }
                    // The indicator row value is chosen as in the scalar path: an
                    // IndicatorVariableValue entry first, then "-1" for null, and otherwise "0"
                    // here, since the length branch cannot be taken.
                    if(indicatorVarValues != null && indicatorVarValues.containsKey(paraname)) {
                      // IO type, non-null
                      IndicatorVariableValue indicatorVarValue = indicatorVarValues.get(paraname);
                      toSetChildValues.get(j).put(childIndex, String.valueOf(indicatorVarValue.getValue()));
                    }else if(value == null){
                      //input type, null
                      toSetChildValues.get(j).put(childIndex, "-1");
                    }else if(typeLength < valueLength){
                      //type, input, indicator length
                      toSetChildValues.get(j).put(childIndex, Integer.toString(valueLength));
                    }else{
                      //type, input, indicator no truncation
                      toSetChildValues.get(j).put(childIndex, "0");
                    }
                  }else{
                    DB2zAgentUtils.setSQLCode(SQLCode.NULL_VALUE_HOST_VARIALBE_BUT_NO_INDICATOR,variables);
                    setChildVariablesNewValue(variables, toSetChildValues);
                    return false; // SQL exception: -305 row index out of bound
                  }
                  break;
                }
              }
            }
          }
          break;
        }
      }
    }
    setChildVariablesNewValue(variables, toSetChildValues);
    return true;
  }

  
  /**
   * Returns two strings, [query, "field=?"], when the value is moved into its own query, and
   * otherwise one string holding only the expression text. A scalar subquery is moved when
   * separateScalarSubquery is set; any other expression, including a literal or host variable, is
   * wrapped as "SELECT expr FROM table where" when separateExpression is set.
   */
  private static String[] convertSingleSetClauseToJDBCCompiant(I_single_col_upd singleColUpd, String tableName, 
      String whereClause, boolean separateScalarSubquery, boolean separateExpression) {
    String fieldName = null;
    if (singleColUpd instanceof _single_col_upd0) {
      fieldName = ((_single_col_upd0)singleColUpd).get_field_nam_item_update().toString();
    } else if (singleColUpd instanceof _single_col_upd2) {
      fieldName = ((_single_col_upd2)singleColUpd).get_field_nam_item_update().toString();
    }
    I_expr expression = null;
    if (singleColUpd instanceof _single_col_upd0) {
      expression = ((_single_col_upd0)singleColUpd).get_expr();
    } else if (singleColUpd instanceof _single_col_upd2) {
      expression = ((_single_col_upd2)singleColUpd).get_expr();
    }
    String[] retVal = null;
    if (expression instanceof _scalar_subquery) {
      if (separateScalarSubquery) {
        retVal = new String[2];
        retVal[0] = ((_scalar_subquery)expression).get_query_expr().toString();
        retVal[1] = fieldName + "=?";
      } else {
        retVal = new String[1];
        retVal[0] = expression.toString();
      }
    } else {
      if (separateExpression) {
        retVal = new String[2];
        // Example: field A, expression B * 2, table T and WHERE text "WHERE K = 1" give ["SELECT B
        // * 2 FROM T WHERE K = 1", "A=?"].
        retVal[0] = "SELECT " + expression.toString() + " FROM " + tableName + " " + whereClause;
        retVal[1] = fieldName + "=?";
      } else {
        retVal = new String[1];
        retVal[0] = expression.toString();
      }
    }
    return retVal;
  }
  
  private static String[] convertSingleMultiSetClauseToJDBCCompiant(_multi_col_upd multiColUpd, 
      String tableName, String whereClause, boolean separateScalarSubquery, boolean separateExpression) {
    // Column names of a multi-column assignment are gathered from a nested list. The first name
    // read is appended and later ones are inserted at the front, and they are paired with the
    // value list by position.
    List<String> fieldNameList = new ArrayList<String>();
    _field_nam_lst nameList = multiColUpd.get_field_nam_lst();
    fieldNameList.add(nameList.get_field_nam_item_update().toString());
    I_field_nam_cl_update nameCl = nameList.get_field_nam_cl_update();
    // Each link of the name chain contributes one name and points to the rest; the walk ends when
    // the remainder is a single name item, which is then put at the front.
    while (!(nameCl instanceof I_field_nam_item_update)) {
      if (nameCl instanceof _field_nam_cl_update0) {
        fieldNameList.add(0, ((_field_nam_cl_update0)nameCl).get_field_nam_item_update().toString());
        nameCl = ((_field_nam_cl_update0)nameCl).get_field_nam_cl_update();
      } else {
        fieldNameList.add(0, ((_field_nam_cl_update1)nameCl).get_field_nam_item_update().toString());
        nameCl = ((_field_nam_cl_update1)nameCl).get_field_nam_cl_update();
      }
    }
    fieldNameList.add(0, nameCl.toString());
    List<String> updSrcList = new ArrayList<String>();
    Object o = multiColUpd.get_upd_src_cl();
    // When the whole value list is a single query, that query becomes the first result and every
    // column becomes a placeholder. Example: (A,B,C) = (SELECT X,Y,Z FROM S) gives ["SELECT X,Y,Z
    // FROM S", "A=?,B=?,C=?"].
    if (o instanceof I_query_expr) {
      String[] retVal = new String[2];
      retVal[0] = o.toString();
      StringBuilder sb = new StringBuilder();
      if (fieldNameList.size() > 0) {
        sb.append(fieldNameList.get(0));
        sb.append("=?");
      }
      for (int i = 1; i < fieldNameList.size(); i++) {
        sb.append(",");
        sb.append(fieldNameList.get(i));
        sb.append("=?");
      }
      retVal[1] = sb.toString();
      return retVal;
    }

    List<String> retVal = new ArrayList<String>();
    // Each value is kept inline, replaced by "?" with its query moved into retVal, or wrapped as a
    // SELECT by separateExpressionSetClause. A _upd_src_lst0 node carries two values and ends the
    // walk; a _upd_src_lst1 node carries one value and points to the rest.
    while (!(o instanceof I_upd_src_item)) {
      if (o instanceof _upd_src_lst0) {
        if (((_upd_src_lst0)o).get_upd_src_item3() instanceof _scalar_subquery) {
          if (separateScalarSubquery) {
            retVal.add(0, ((_scalar_subquery)((_upd_src_lst0)o).get_upd_src_item3()).get_query_expr().toString());
            updSrcList.add(0, "?");
          } else {
            separateExpressionSetClause(((_upd_src_lst0)o).get_upd_src_item3(), updSrcList, retVal
                , tableName, whereClause, true, separateExpression);
          }
        } else {
          separateExpressionSetClause(((_upd_src_lst0)o).get_upd_src_item3(), updSrcList, retVal
              , tableName, whereClause, true, separateExpression);
        }
        if (((_upd_src_lst0)o).get_upd_src_item() instanceof _scalar_subquery) {
          if (separateScalarSubquery) {
            retVal.add(((_scalar_subquery)((_upd_src_lst0)o).get_upd_src_item()).get_query_expr().toString());
            updSrcList.add(0, "?");
          } else {
            separateExpressionSetClause(((_upd_src_lst0)o).get_upd_src_item(), updSrcList, retVal
                , tableName, whereClause, true, separateExpression);
          }
        } else {
          separateExpressionSetClause(((_upd_src_lst0)o).get_upd_src_item(), updSrcList, retVal
              , tableName, whereClause, true, separateExpression);
        }
        break;
      } else {
        if (((_upd_src_lst1)o).get_upd_src_item() instanceof _scalar_subquery) {
          if (separateScalarSubquery) {
            retVal.add(((_scalar_subquery)((_upd_src_lst1)o).get_upd_src_item()).get_query_expr().toString());
            updSrcList.add(0, "?");
          } else {
            separateExpressionSetClause(((_upd_src_lst1)o).get_upd_src_item(), updSrcList, retVal
                , tableName, whereClause, true, separateExpression);
          }
        } else {
          separateExpressionSetClause(((_upd_src_lst1)o).get_upd_src_item(), updSrcList, retVal
              , tableName, whereClause, true, separateExpression);
        }
        o = ((_upd_src_lst1)o).get_upd_src_lst();
      }
    }
    // The final single value is appended at the end of updSrcList, while the values met during the
    // walk were inserted at the front.
    if (o instanceof I_upd_src_item) {
      separateExpressionSetClause((I_upd_src_item)o, updSrcList, retVal
          , tableName, whereClause, false, separateExpression);
    }
    // updSrcList.get(i) is read for every column position, so the value list must have at least as
    // many entries as there are column names. The built "A=x,B=?" text is added as the last result
    // element.
    StringBuilder sb = new StringBuilder();
    if (fieldNameList.size() > 0) {
      sb.append(fieldNameList.get(0));
      sb.append("=");
      sb.append(updSrcList.get(0));
    }
    for (int i = 1; i < fieldNameList.size(); i++) {
      sb.append(",");
      sb.append(fieldNameList.get(i));
      sb.append("=");
      sb.append(updSrcList.get(i));
    }
    retVal.add(sb.toString());
    return retVal.toArray(new String[0]);
  }
  
  private static void separateExpressionSetClause(I_upd_src_item updSrcCl
      , List<String> updSrcList, List<String> retVal, String tableName
      , String whereClause, boolean addtoSrcListHead, boolean separateExpression) {
    // A value is moved into "SELECT value FROM table where" only when separateExpression is set
    // and the value is an expression that is not a scalar subquery, a literal or a variable
    // reference. Everything else stays inline as its own text.
    if (updSrcCl instanceof I_expr 
        && !(updSrcCl instanceof _scalar_subquery)
        && !(updSrcCl instanceof I_literal)
        && !(updSrcCl instanceof I_sql_var_ref)
        && separateExpression) {
      retVal.add("SELECT " + updSrcCl.toString() + " FROM " + tableName + " " + whereClause);
      // The flag decides where the entry goes: the front of the list for values met while walking,
      // the end for the final value.
      if (addtoSrcListHead)
        updSrcList.add(0, "?");
      else
        updSrcList.add("?");
    } else {
      if (addtoSrcListHead)
        updSrcList.add(0, updSrcCl.toString());
      else
        updSrcList.add(updSrcCl.toString());
    }
  }

  /**
   * @param sql
   * @return
   */
  protected COBOLSQLStatementHandler getStatementHandler(String sql){
    // Parses the text and lets StatementVisitor choose the handler for the kind of statement it
    // finds.
    SQLStatement statement = DB2zAgentUtils.parseSQL(sql);
    StatementVisitor stmtVisitor = new StatementVisitor();
    statement.accept(stmtVisitor);
    return stmtVisitor.getStatementHandler();
  }
  
  /**
   * @param cursor
   * @param handler
   * @param conn
   * @param resultSetType
   * @param resultSetConcurrency
   * @return
   * @throws SQLException 
   */
  protected ResultSet getCursorSelectResult(CursorDeclaration cursor, 
      DB2ConnectionHandler handler, Connection conn, int resultSetType, int resultSetConcurrency) throws SQLException{

    // Takes the declared cursor's SQL, offset, parsed SELECT, parameter helper and variables, and
    // passes them to the overload below.
    return getCursorSelectResult(handler, conn, cursor.getHelper(), 
        cursor.getSql(), cursor.getSqlOffset(), cursor.getSelectStatement(), cursor.getCursorVariables(),
        resultSetType, resultSetConcurrency);
  }
  
  /**
   * @param handler
   * @param conn
   * @param helper
   * @param selectStatementSql
   * @param selectStatement
   * @param variables
   * @return
   * @throws SQLException 
   */
  protected ResultSet getCursorSelectResult(DB2ConnectionHandler handler, 
      Connection conn, ParameterHandler helper, String selectStatementSql, int selectStatementOffset, 
      I_sql_stmt selectStatement, DapVariable[] variables, int resultSetType, int resultSetConcurrency) 
      throws SQLException{
    try {
      
      // Only host variables become placeholders here; this overload leaves indicator references in
      // the text. The statement is replayed on conn under the virtual schema, values are bound by
      // first matching name, and the result set is returned when execute produces one. Reflection
      // and DB2zAgentException failures are logged and give null, while SQLException goes to the
      // caller.
      String preparedSQLStatement = replaceVariableWithPlaceholder(
          selectStatementSql, selectStatementOffset, selectStatement, helper.getParameters());
      
      RecordedInvocation prepare = new RecordedInvocation(
          com.talnoro.gotno.jdbc.fsm.reflect.Connection.prepareCall_String_int_int,
          new Object[] {preparedSQLStatement, resultSetType, resultSetConcurrency});
      

      PreparedStatement statement = (PreparedStatement) prepare.replay(handler, conn, 
          handler.getVirtualDBSchema(), VendorSupport.DB2, handler.getSimulationSupport(), true);
      int index = 1;
      for (String parameterName : helper.getParameterNames()) {
        for (int i = 0; i < variables.length; i++) {
          if (parameterName.equals(variables[i].getName())) {
            DB2zAgentUtils.setTypedValueToPreparedStatement(statement, index++, variables[i]);
            break;
          }
        }
      }

      // A null return covers both an execute that produced an update count and the logged failures
      // above.
      boolean isResultSet = statement.execute();
      if (isResultSet) {
        return statement.getResultSet();
      }
      return null;
    } catch (IllegalArgumentException e) {
      log.log(Level.ERROR, e, e.getMessage());
    } catch (IllegalAccessException e) {
      log.log(Level.ERROR, e, e.getMessage());
    } catch (InvocationTargetException e) {
      log.log(Level.ERROR, e, e.getMessage());
    } catch (SecurityException e) {
      log.log(Level.ERROR, e, e.getMessage());
    } catch (ClassNotFoundException e) {
      log.log(Level.ERROR, e, e.getMessage());
    } catch (NoSuchMethodException e) {
      log.log(Level.ERROR, e, e.getMessage());
    } catch (DB2zAgentException e) {
      log.log(Level.ERROR, e, e.getMessage());
    }
    return null;
  }
  
  /**
   * Finds a sequence expression in the statement, reads one row of its table to learn the JDBC
   * type of the target column, and wraps the expression in a call named after the matching
   * java.sql.Types constant; for example, an INTEGER column turns expr into INTEGER(expr). The
   * rewritten text is parsed again and its primary node returned; otherwise the input node is
   * returned.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  protected ASTNode parseSequencePart(DB2ConnectionHandler handler, ASTNode containerStmtNode,  
      List<DatabaseRecorder> recorders,  
      List<DatabaseController> controllers) throws SQLException {
    
    ASTNode newContainerStmtNode = containerStmtNode;
    SequenceVisitor sequenceVisitor = new SequenceVisitor();
    containerStmtNode.accept(sequenceVisitor);      

    String sequenceColumnName = sequenceVisitor.getSequenceColumnName();
    String sequenceExpr2 = sequenceVisitor.getSequenceExpression2();

    String newSql = null;
   
    if (sequenceExpr2 != null && sequenceColumnName != null) {
      // FETCH FIRST 1 ROWS ONLY keeps the probe small; only the metadata of the result is read,
      // not the row.
      String selectAllSql = "SELECT * FROM "
          + sequenceVisitor.getTableName() + " FETCH FIRST 1 ROWS ONLY";

      RecordedInvocation prepare = new RecordedInvocation(
          com.talnoro.gotno.jdbc.fsm.reflect.Connection.prepareCall_String, new Object[] { selectAllSql });
      PreparedStatement statement = null;
      try {              
        Connection conn = handler.getVirtualConnection();
        statement = (PreparedStatement) prepare.replay(handler, conn, 
            handler.getVirtualDBSchema(), VendorSupport.DB2, handler.getSimulationSupport(), true);

        boolean isResultSet = statement.execute();
        if (isResultSet) {
          ResultSetMetaData metaData = statement.getMetaData();
          int columnCount = metaData.getColumnCount();
          int columnIndex = 0;
          // Column names are compared exactly, including case. Every text occurrence of the
          // expression is replaced through String.replace, not only the one in the node.
          for (int i = 1; i <= columnCount; i++) {
            if (metaData.getColumnName(i).equals(sequenceColumnName)) {
              columnIndex = i;
              // The constant is found by reflection: each public int field of java.sql.Types is
              // read through getInt(null), and the first whose value equals the column's type code
              // supplies the function name.
              Field[] fields = Types.class.getFields();
              for (int j = 0; j < fields.length; j++) {
                Field field = fields[j];
                if (field.getInt(null) == metaData
                    .getColumnType(columnIndex)) {
                  newSql = containerStmtNode
                      .toString()
                      .replace(
                          sequenceExpr2,
                          field.getName() + "(" + sequenceExpr2
                              + ")");
                  break;
                }
              }
            }
          }
        }

      } catch (IllegalArgumentException e) {
        log.log(Level.ERROR, e, e.getMessage());
      } catch (IllegalAccessException e) {
        log.log(Level.ERROR, e, e.getMessage());
      } catch (InvocationTargetException | SQLException e) {
        // Only a missing table (-204) is handled: schedule a learn of the table once and retry
        if (e instanceof SQLException
            && ((SQLException) e).getErrorCode() != -204) {
          // Any SQLException other than error 204 propagates. An InvocationTargetException takes
          // the retry path without this check.
          throw (SQLException) e;
        }
        if (retriedCreatingTable) {
          log.log(Level.ERROR, e, e.getMessage());
        } else {
          // The flag is set before scheduling, so a failure in the recursive call below is only
          // logged and is not retried again.
          retriedCreatingTable = true;
          RecordedInvocation constructor =
              new RecordedInvocation(com.talnoro.gotno.jdbc.fsm.reflect.Connection.prepareCall_String,
                  new Object[] {selectAllSql});
          
          List<RecordedInvocation> calls = new ArrayList<RecordedInvocation>();
          
          calls.add(new RecordedInvocation(
              com.talnoro.gotno.jdbc.fsm.reflect.PreparedStatement.execute, null));

          // The learn action records a prepareCall of the probe SELECT followed by execute, the
          // same calls the failed probe tried.
          StatementLearnAction learnAction = new StatementLearnAction(handler, constructor, calls);
          
          JDBCRecordedEvent.Builder builder = JDBCRecordedEvent.newBuilder();
          builder.setType(JDBCRecordedEvent.Type.SQL);
          builder.setMessage(selectAllSql);
          builder.setSqlStatement(selectAllSql);

          SQLSingleEvent event;
          
          for (DatabaseRecorder recorder : recorders) {      
            // Clone the builder for each subsequent recorder
            if (recorders.indexOf(recorder) > 0) {
              // Every recorder after the first gets its own cloned builder, so the events do not
              // share one builder.
              builder = builder.clone();
            }
            
            String ritId = recorder.getRitID();
            // The learn action is attached only to the first recorder whose RIT id has a
            // controller; setting it to null afterwards makes every later event a plain event
            // without a learn action.
            if (learnAction != null && DB2zAgentUtils.getControllerByRITId(ritId, controllers) != null) {           
              event = new SQLSingleEvent(recorder.getDatabaseURL(), 
                  builder, learnAction, recorder.getRecordingURL()); 
              learnAction = null;
            } else {
              event = new SQLSingleEvent(recorder.getDatabaseURL(), 
                  builder, recorder.getRecordingURL()); 
            }
            
            this.scheduler.schedule(recorder.getDatabaseURL(), 
                event);
          }   
          // A fixed five-second pause before the single retry gives the scheduled learn time to be
          // processed; an interrupt is logged and the retry goes ahead.
          try {
            Thread.sleep(5000);
          } catch (InterruptedException e1) {
            log.log(Level.ERROR, e1, e1.getMessage());
          }
          
          // The recursive call's result is returned directly; the finally block below still closes
          // this call's statement.
          return parseSequencePart(handler, containerStmtNode, recorders, controllers);
        }
               
      } catch (SecurityException e) {
        log.log(Level.ERROR, e, e.getMessage());
      } catch (ClassNotFoundException e) {
        log.log(Level.ERROR, e, e.getMessage());
      } catch (NoSuchMethodException e) {
        log.log(Level.ERROR, e, e.getMessage());
      } finally {
        // The probe statement is closed whatever happened; a close failure is only logged.
        try {    
          if (statement != null) {
            statement.close();
          }          
        } catch (Exception e) {
          log.log(Level.ERROR, e, e.getMessage());
        }               
      }
    }
    // Re-parse the rewritten SQL to get the new statement node.
    if (newSql != null) {
      // The rewritten text is parsed again and the visitor's handler supplies its primary
      // statement node; the cast assumes that handler extends this class.
      SQLStatement newSqlStatement = DB2zAgentUtils.parseSQL(newSql);
      StatementVisitor stmtVisitor = new StatementVisitor();
      newSqlStatement.accept(stmtVisitor);
      newContainerStmtNode = ((COBOLSQLStatementHandlerImpl)stmtVisitor
          .getStatementHandler()).getPrimarySQLStatement();
    }
    
    return newContainerStmtNode;
  }
  
  /**
   * Add ParameterInfo JDBCActivity according to the input parameter inside DataAccessProxy's Variables
   * @param builder
   * @param parameterName
   * @param variables
   */
  
  protected void addParameterInfoBuilder(Proxy.JDBCRecordedEvent.Builder builder, String parameterName,
      DapVariable[] variables){
    addParameterInfoBuilder(builder, parameterName, variables, null);
  }
  
  protected void addParameterInfoBuilder(Proxy.JDBCRecordedEvent.Builder builder, String parameterName,
      DapVariable[] variables, Map<String,String> originalVariableValues){
    // The class and value default to the text "null", which is what gets reported when no variable
    // matches, its value is null, or it carries a null marker.
    String parameterClass = "null";
    String parameterValue = "null";
    for(int i = 0; i < variables.length; i++){
      if(parameterName.equals(variables[i].getName())){       
        String value = variables[i].getValue();
        // A non-null entry in originalVariableValues replaces the variable's current value in the
        // report.
        if(originalVariableValues != null) {
          String originalValue = originalVariableValues.get(parameterName);
          if(originalValue != null) {
            value = originalValue;
          }
        }
        // The Java class name comes from mapping the numeric COBOL type and length to
        // SQLType4HostProgram; the value text is unescaped and then made readable by
        // getReadableVariableValueByType.
        if(value != null && !NullValue.isOfNullValue(variables[i])){
          SQLType4HostProgram sqlType = SQLType4HostProgram.getSQLtypeByCobolType(Integer.parseInt(
               variables[i].getType()), variables[i].getLength());
          parameterClass = sqlType.toJavaType();
          parameterValue = getReadableVariableValueByType(variables[i], DB2zAgentUtils.getUnescapedString(value));
        }
        break;
      }
    }
      // Every call adds exactly one IN parameter, even when no variable matched, and the name is
      // reported through getUnReformedHostVarName.
      ParameterInfo.Builder paramInfo = builder.addParameterInfoBuilder();
      paramInfo.setParameterType(ParameterInfo.ParameterType.IN);
      paramInfo.setName(DB2zAgentUtils.getUnReformedHostVarName(parameterName));
      
      paramInfo.setValueClass(parameterClass);
      paramInfo.setValueString(parameterValue);
  }

  protected String getHostVariableValueFromResultSet(ResultSet rs, int column,
	      int columnType, VendorSupport vendor, String ccsid) throws SQLException {
	  // Converts one result column into the text form used for host variables. A null result set
	  // or a column below 1 gives "".
	  if((rs == null) || (column < 1)){
	      return "";
	  }

	  // Binary types are returned as hex; a BLOB-typed column counts as binary only when its JDBC
	  // type is not CLOB and its precision differs from the XML-as-BLOB length.
	  if((columnType == SQLType4HostProgram.BINARY.getCobolType()) ||
		  (columnType == SQLType4HostProgram.BLOB.getCobolType() &&
		  rs.getMetaData().getColumnType(column) != Types.CLOB && 
		  rs.getMetaData().getPrecision(column) != SQLType4HostProgram.XMLASBLOB.getSqlLen()) || 
		  (columnType == SQLType4HostProgram.VARBINARY.getCobolType())){
	      byte[] bytes = rs.getBytes(column);
	      // A null or empty byte array gives "" rather than empty hex.
	      if((bytes == null) || (bytes.length == 0)){
	          return "";
	      }
	      else{
	          return DB2zAgentUtils.getHexStringFromBytes(bytes);
	      }
	  }
	  else if((columnType == SQLType4HostProgram.ROWID.getCobolType()) ||
	          (columnType == SQLType4HostProgram.CLOB.getCobolType()) ||
	          (columnType == SQLType4HostProgram.DBCLOB.getCobolType()) ||
	          (columnType == SQLType4HostProgram.XMLASBLOB.getCobolType()) ||
	          (columnType == SQLType4HostProgram.XMLASCLOB.getCobolType()) ||
	          (columnType == SQLType4HostProgram.XMLASDBCLOB.getCobolType())){
	      // ROWID, LOB and XML columns are read as strings and returned as hex of their encoded
	      // bytes; null or empty text gives "".
	      String rawValue = rs.getString(column);

	      //XML types are returned with byte array difference if derby/db2
	      if(rawValue != null && rawValue.length() != 0) {
	        try {
	          // An XML declaration is added for XML-as-BLOB columns; for DB2 when the COBOL type
	          // and precision map to XML-as-CLOB or XML-as-DBCLOB; and for Derby when an XML
	          // column's name equals its index text.
	          if((columnType == SQLType4HostProgram.XMLASBLOB.getCobolType())  //check xml type
	              || (vendor == VendorSupport.DB2 && SQLType4HostProgram.getSQLtypeByCobolType(columnType, rs
	                  .getMetaData().getPrecision(column)) == SQLType4HostProgram.XMLASCLOB)
	              || (vendor == VendorSupport.DB2 && SQLType4HostProgram.getSQLtypeByCobolType(columnType, rs
	                  .getMetaData().getPrecision(column)) == SQLType4HostProgram.XMLASDBCLOB)
	              || (vendor == VendorSupport.Derby
	                  && columnType == SQLType4HostProgram.XMLASCLOB.getCobolType()
	                  && rs.getMetaData().getColumnName(column) //derby appended column name with column index if there is no specified name
	                  .equals(Integer.toString(column)))
	              || vendor == VendorSupport.Derby
	              && columnType == SQLType4HostProgram.XMLASDBCLOB.getCobolType()
	              && rs.getMetaData().getColumnName(column) //derby appended column name with column index if there is no specified name
	              .equals(Integer.toString(column))) {
	            
	            // XML-as-BLOB gets a UTF-8 declaration, and String.getBytes() with no charset
	            // encodes the text with the JVM default charset.
	            if(columnType == SQLType4HostProgram.XMLASBLOB.getCobolType()) {
	              StringBuilder sb = new StringBuilder();
	              sb.append(XML_VERSION_1_0_ENCODING_PREFIX).append(XML_ENCODING_UTF_8).append(XML_VERSION_1_0_ENCODING_SUFFIX)
	                .append(rawValue);
	              return DB2zAgentUtils.getHexStringFromBytes(sb.toString().getBytes());
	            }
	            else {
	              //ccsid DB2® for z/OS® system code page value	
	              StringBuilder newCcsid = new StringBuilder();
	              // A numeric CCSID becomes "IBM" plus the number zero-padded to five digits, for
	              // example "37" gives "IBM00037"; non-numeric text is used as it is. The same
	              // name appears in the declaration and encodes the bytes, and a name the JVM does
	              // not support gives "" through the catch below.
	              try {
					Integer.parseInt(ccsid);
					newCcsid.append(IBM_CCSID_PREFIX);
					while (newCcsid.length() < IBM_CCSID_PREFIX.length() + 5 - ccsid.length()) {
					  newCcsid.append("0");
					}
					newCcsid.append(ccsid);
	              } catch (NumberFormatException e) {
	                newCcsid.append(ccsid);
	              }

	              StringBuilder sb = new StringBuilder();
	              sb.append(XML_VERSION_1_0_ENCODING_PREFIX).append(newCcsid.toString()).append(XML_VERSION_1_0_ENCODING_SUFFIX)
	              .append(rawValue);
	              return DB2zAgentUtils.getHexStringFromBytes(sb.toString().getBytes(newCcsid.toString()));

	            }

	          }
	          // Non-XML values, and XML values matching none of the conditions above, are encoded
	          // straight in the given CCSID without a declaration.
	          return DB2zAgentUtils.getHexStringFromBytes(rawValue.getBytes(ccsid));
	        }catch(UnsupportedEncodingException e) {
	          return "";
	        }
	      }else {
	        return "";
	      }
	  }
	  //revise the time/timestamp display to the z/OS format
	  else if(92 == rs.getMetaData().getColumnType(column)){
	      // The JDBC TIME value (type code 92) must be in hh:mm:ss form for Time.valueOf; it is
	      // returned with dots as separators, such as hh.mm.ss.
	      Time time = Time.valueOf(rs.getString(column));
	      DecimalFormat format = new DecimalFormat("00");
	      return (format.format(time.getHours()) 
	              + "." + format.format(time.getMinutes()) + "." + format.format(time.getSeconds()));
	  }
	  else if(93 == rs.getMetaData().getColumnType(column)){
	      // The JDBC TIMESTAMP value (type code 93) is rebuilt as yyyy-MM-dd-hh.mm.ss: getYear
	      // counts from 1900 and getMonth from 0, hence the adjustments, and fractional seconds
	      // are dropped.
	      Timestamp timestamp = Timestamp.valueOf(rs.getString(column));
	      DecimalFormat format = new DecimalFormat("00");
	      DecimalFormat format1 = new DecimalFormat("0000");
	      return (format1.format((timestamp.getYear() + 1900)) + "-" +
	              format.format(timestamp.getMonth() + 1) + "-" +
	              format.format(timestamp.getDate()) + "-" +
	              format.format(timestamp.getHours()) + "." +
	              format.format(timestamp.getMinutes()) + "." +
	              format.format(timestamp.getSeconds()));

	  }
	  else{
	      // All other types are returned as getString gives them, which may be null.
	      return rs.getString(column);
	  }
  }

  /**
   * This method will return the readable value of a DAP variable value.
   * 
   * this method handles binary, varbinary, rowid, clob, dbclob, 
   * XML and numeric columns
   * 
   * @param variable
   * @param varValue
   * @return
   */
  protected String getReadableVariableValueByType(DapVariable variable,String varValue) {
    // A null variable or empty value gives "".
    if((variable == null) || ("".equals(varValue))){
      return "";
    }
    // Picks the readable form from the variable's type. BLOB and XML values are returned unchanged
    // as hex; BINARY and VARBINARY get a "0x" prefix; ROWID, CLOB and DBCLOB are decoded from hex
    // using EBCDIC code page 037; numeric types lose their leading zeros except one before a point
    // or exponent: "000123" becomes "123", "000.5" becomes "0.5", and "0000" becomes "0".
    int varType = Integer.parseInt(variable.getType());
    SQLType4HostProgram sqlType = SQLType4HostProgram.getSQLtypeByCobolType(Integer.parseInt(
        variable.getType()), variable.getLength());
    // BLOB is returned unchanged only when both the raw type and the type resolved with the length
    // are BLOB.
    if((( varType == SQLType4HostProgram.BLOB.getCobolType()) && (sqlType == SQLType4HostProgram.BLOB) )
        || ( sqlType == SQLType4HostProgram.XMLASBLOB ) 
        || ( sqlType == SQLType4HostProgram.XMLASCLOB )
        || ( sqlType == SQLType4HostProgram.XMLASDBCLOB )){
        return varValue;
    }
    else if((varType == SQLType4HostProgram.BINARY.getCobolType()) || 
        (varType == SQLType4HostProgram.VARBINARY.getCobolType())){
      return "0x" + varValue;
    }
    else if((varType == SQLType4HostProgram.ROWID.getCobolType()) ||
            (varType == SQLType4HostProgram.CLOB.getCobolType()) ||
            (varType == SQLType4HostProgram.DBCLOB.getCobolType())){
        try {
            // A decoding failure due to an unsupported charset gives "".
            return new String(DB2zAgentUtils.getBytesFromHexString(varValue),"CP037");
        }
        catch (UnsupportedEncodingException e) {
            return "";
        }
    }
    else if ((varType == SQLType4HostProgram.BIGINT.getCobolType()) ||
              (varType == SQLType4HostProgram.DECIMAL.getCobolType()) ||
              (varType == SQLType4HostProgram.DOUBLE.getCobolType()) ||
              (varType == SQLType4HostProgram.INTEGER.getCobolType()) ||
              (varType == SQLType4HostProgram.LEADING_SEPARATE.getCobolType()) ||
              (varType == SQLType4HostProgram.REAL.getCobolType()) ||
              (varType == SQLType4HostProgram.SMALLINT.getCobolType())) {
      // check the original value and make sure if need to remove leading 0
      return varValue.replaceFirst("^0*(?=[^\\.Ee$])", "");
    } else {
      return varValue;
    }
  }
  
  /**
   * 
   * @param originalSQL
   * @param fromTableName
   * @param handler
   * @return
   */
  protected String rewriteSQLWithXMLColumnType(String originalSQL, String fromTableName, DB2ConnectionHandler handler)
      throws SQLException{
    //rewrite the sql with XMLSERIALIZE(XML_Col AS CLOB) returned
    SelectStatement selectStmt =  
    (SelectStatement)(((SQLStmt)DB2zAgentUtils.parseSQL(originalSQL + " ").get_sql_stmt())
        .get_access_stmt());
    // The statement must parse as a SELECT, given the casts on the preceding line; the trailing
    // space is added to the text before parsing. The query is taken directly or from a _query_stmt
    // wrapper.
    FullSelect fullSelect = null;
    if(selectStmt.get_query_stmt() instanceof _query_stmt){
      fullSelect = ((_query_stmt)selectStmt.get_query_stmt())
      .get_query_expr();
    }
    else{
      fullSelect = (FullSelect)selectStmt.get_query_stmt();
    }
    
    SelectClause selectClause = null;
    if(fullSelect.get_query_term() instanceof SubSelect){
      selectClause = ((SubSelect)fullSelect.get_query_term()).get_sel_clause();
    }
    else if(fullSelect.get_query_term() instanceof SelectClause){
      selectClause = (SelectClause)fullSelect.get_query_term();
    }
    // Without a select clause, either directly or inside a SubSelect, the SQL is returned
    // unchanged.
    if(selectClause == null) {
      return originalSQL;
    }
    Map<String, List<String>> xmlTypedColumnNames =
      new HashMap<String, List<String>>();
    Map<String, List<String>> columnNames =
      new HashMap<String, List<String>>();
    // Keyed by start offset, so iterating the sorted map walks the replacements left to right,
    // which the rebuild loop below relies on.
    SortedMap<Integer, ASTNode> toReplace = new TreeMap<Integer, ASTNode>();
    // An explicit select list records only the named columns, since namesResolved is true. A star
    // lists every column of the FROM table, and the star node is replaced only when that table has
    // an XML column.
    if(selectClause.getStar() == null){
      //resolve the column names
      I_sel_expr_cl selExprList = selectClause.get_sel_expr_cl();
      resolveRootColumnNamesToSelect(handler, selExprList,
          fromTableName, true, columnNames, xmlTypedColumnNames,
          toReplace);
    }
    else{
      //resolve the column names in the full tables
      if(resolveFullTableColumns(handler, false, fromTableName, columnNames, xmlTypedColumnNames, toReplace)){
        //replace all the contents with the column names
        toReplace.put(selectClause.getStar().getLeftIToken().getStartOffset(), selectClause.getStar());
      }
    }
    //re-write the new output, and XMLSERIALIZE the columns of XML data type
    if(xmlTypedColumnNames.size() == 0 || toReplace.size() == 0){
      // Nothing to rewrite when no XML column was found or no node was marked.
      return originalSQL;
    }
    else{
      String seperator= ",";
      // The text is rebuilt left to right: the gap since the previous node is copied, then the
      // replacement, using offsets into originalSQL, which match because originalSQL was parsed
      // from offset 0.
      StringBuilder newSQL = new StringBuilder();
      int curOffset = 0;
      for(int offset : toReplace.keySet()){
        ASTNode curElement = toReplace.get(offset);
        // A single XML column identifier becomes XMLSERIALIZE(column AS CLOB).
        if(curElement instanceof SQL_Identifier){
          SQL_Identifier id = (SQL_Identifier) curElement;
          newSQL.append(originalSQL.substring(curOffset, offset) +
              "XMLSERIALIZE(" + id + " AS CLOB)");
        }
        else{
          //replace all the items with the column names
          if(curElement.toString().endsWith("*")){
            // Whitespace is removed so that "T . *" and "T.*" are handled alike.
            String strElem=curElement.toString().replaceAll("\\s", "");
            String preSchema = null;
            if(strElem.indexOf('.') != -1) {
              // Dropping the last two characters removes ".*": "S.T.*" gives "S.T", which then
              // prefixes each column written out.
              preSchema = strElem.substring(0, strElem.length() - 2);
            }
            // A "T.*" item names its own table; a bare star uses fromTableName.
            String tableName = null;
            if(curElement instanceof _sel_expr1) {
              _sel_expr1 expr1 = (_sel_expr1)curElement;
              tableName = expr1.getsql3_identifier().toString();
            }
            else {
              tableName = fromTableName;
            }
            // A qualified table name is reduced to its bare name, to match the keys used when
            // the columns were collected.
            if(tableName.indexOf('.') != -1) {
              tableName = tableName.split("\\.")[1];
            }
            List<String> columns = columnNames.get(tableName);
            List<String> xmlColumns =
              xmlTypedColumnNames.get(tableName);
            // Each column of the table is written out, wrapped in XMLSERIALIZE when it is in the
            // table's XML list, and separated by commas.
            for(String column : columns) {
              if(preSchema != null) {
                column = preSchema + "." + column;
              }
              if(xmlColumns.contains(column)){
                newSQL.append("XMLSERIALIZE(" +
                    column + " AS CLOB)" + seperator);
              }
              else{
                newSQL.append(column + seperator);
              }
            }       
            // Removes the comma after the last column.
            newSQL.deleteCharAt(newSQL.length() -1);
          }
        }
        // The next copy starts after this node's inclusive end offset.
        curOffset = curElement.getRightIToken().getEndOffset() + 1;
      }
      // The text after the last replaced node is appended unchanged.
      if(curOffset < originalSQL.length()){
        newSQL.append(originalSQL.substring(curOffset));
      }
      return newSQL.toString();
    }
  }
  
  /**
   * One column of a temporary view as reported by database metadata: its name, whether the type is
   * XML, and its schema. cacheViewsColumn passes null and false for the table name or alias and
   * the alias flag.
   */
  class ColumnType{
	  
	  private String columnName;
	  private boolean isXML;
	  private String tableNameOrAlias;
	  private boolean isAlias;
	  private String schema;
	
	  public ColumnType(String columnName, boolean isXML,
			  String tableNameOrAlias,boolean isAlias, String schema) {
	
		  this.columnName = columnName;
		  this.isXML = isXML;
		  this.tableNameOrAlias = tableNameOrAlias;
		  this.isAlias = isAlias;
		  this.schema = schema;
	  }
	
	  public String getColumnName() {
		  return columnName;
	  }
	
	  public boolean isXML() {
		  return isXML;
	  }
	
	  public String getTableNameOrAlias() {
		  return tableNameOrAlias;
	  }
	
	  public String getSchema() {
		  return schema;
	  }
	
	  public boolean isAlias() {
		  return isAlias;
	  }
	
  }
  
  /**
   * Checks whether SQL is sent to Real DB or virtual DB according to the handler's mode and
   * rewrites SQL which contains particular column types according to Real/Virtual.  
   *
   * @param originalSQL
   * @param handler
   * @return the re-written SQL statement
   * @throws SQLException
   */
  protected String rewriteSQLWithXMLColumnType(String originalSQL,DB2ConnectionHandler handler)
  throws SQLException {

    // The handler's mode decides the path: SIMULATE inspects temporary views on the virtual
    // database, and any other mode probes the real database.
    return rewriteSQLWithXMLColumnType(originalSQL, handler, handler.getMode() == Mode.SIMULATE);
  }

  /**
   * Checks if this SQL statement contains the column with XML data type, and if yes, rewrite the SQL statement that changes
   * the data type from XML to CLOB.
   *
   * When simulating, temporary views are created on the virtual database to find the column types;
   * otherwise the result set meta data of the statement with a false condition is used.
   *
   * @param originalSQL
   * @param handler
   * @param isSimulating
   * @return the re-written SQL statement
   * @throws SQLException
   */
  protected String rewriteSQLWithXMLColumnType(String originalSQL,DB2ConnectionHandler handler,
      boolean isSimulating)
  throws SQLException {

    // A null SQL text or handler gives null rather than the original text.
    if(originalSQL == null) {
      return null;
    }

    if(handler == null) {
      return null;
    }

    // A failed connection lookup is logged inside getConnectionFromHandler, and the SQL is
    // returned unchanged.
    Connection connection = getConnectionFromHandler(handler, isSimulating);
    if(connection == null) {
      return originalSQL;
    }

    //Parse the SelectClause from the SQL Statement
    I_sql_stmt selectStmt = DB2zAgentUtils.parseSQL(originalSQL).get_sql_stmt();
    List<SubSelect> subSelects = getSubSelectFromSelectStatement(selectStmt);
    if(subSelects == null || subSelects.size() == 0) {
      return originalSQL;
    }

    // These parallel lists collect the nodes to replace and their new text for one replace() call
    // at the end.
    List<ASTNode> globalReplaceNode = new ArrayList<ASTNode>();
    List<String> globalReplaceContent = new ArrayList<String>();
    boolean includeXML = false;

    // Only the first subselect is inspected
    SubSelect subSelect = subSelects.get(0);
    // Add false condition so that no rows are fetched
    String sql = getSQLWithFalseCondition(subSelect);

    // Get the column names; the table meta data from the statement
    ResultSetInfoVisitor visitor = new ResultSetInfoVisitor();
    // The visitor collects the select-list column nodes and the FROM tables with their aliases;
    // when it reports the statement cannot be used for XML columns, the SQL is returned unchanged.
    subSelect.accept(visitor);
    if(!visitor.isCanBeUsedForXMLColumn()) {
      return originalSQL;
    }

    // Virtual-database path: the select items are grouped into temporary views, the views are
    // created, the column types are read from metadata, replacements are built, and the views are
    // dropped.
    if(isSimulating) {
      if(visitor.getColumnNames() != null) {
        Map<ASTNode,String> columnNodeAndView = new HashMap<ASTNode,String>();
        Map<String,List<ASTNode>> viewAndColumn = new HashMap<String,List<ASTNode>>();
        List<String> starView = new ArrayList<String>();
        // Views are named CLIP_VIEW_ followed by 32 upper-case hex characters of a random UUID;
        // views created for a star add a numeric suffix.
        final String VIEW_PREFIX = "CLIP_VIEW_";

        // A star gets one view and ends the scan; a "T.*" item gets a view of its own; plain
        // columns are shared among views without repeating a name or alias; expressions are
        // skipped because their type is not looked up.
        for(ASTNode col : visitor.getColumnNames()) {
          if(col.toString().equals("*")) {
            addNewViewForXMLType(viewAndColumn, columnNodeAndView,  VIEW_PREFIX,  col);
            break;
          }else if(isExpressionNode(col)){ //expression directly return
            continue;
          }else  if(col instanceof _sel_expr1) { //sel_expr1
            addNewViewForXMLType(viewAndColumn, columnNodeAndView,  VIEW_PREFIX,  col);
          }else if(col instanceof _sel_expr0){ // sel_expr0
            addColumnToViewForXMLType(viewAndColumn, columnNodeAndView,  VIEW_PREFIX,  col);
          }
        }

        // For a star, one view per FROM table is created and its name recorded in starView, in the
        // same order as visitor.getTableAlias(), which addXMLSerializeFunctionIfNeed relies on.
        createViewForXMLType(viewAndColumn, visitor, handler, connection, starView);

        Map<String,List<ColumnType>> viewAndColumnInDB = new HashMap<String,List<ColumnType>>();
        queryViewColumnsForXMLType(viewAndColumn, starView, viewAndColumnInDB, handler, connection);
        addXMLSerializeFunctionIfNeed(visitor, viewAndColumn, columnNodeAndView,
          viewAndColumnInDB, starView, globalReplaceNode, globalReplaceContent);
        if(globalReplaceNode.size() > 0 && globalReplaceContent.size() > 0) {
          includeXML = true;
        }

        // The views are dropped only after the replacements have been built from their metadata.
        dropViewForXMLType(viewAndColumn, starView, handler, connection);
      }
    }else { //real DB
      // Real-database path: the false-condition copy of the query is executed to read its result
      // metadata; column names, schemas and the 1-based positions of XML columns go into these
      // lists.
      List<String> metaDataColumnName = new ArrayList<String>();
      List<String> schemaName = new ArrayList<String>();
      List<Integer> xmlType = new ArrayList<Integer>();

      getResultSetColumn(handler, sql, schemaName, metaDataColumnName, xmlType, connection);
      if(!includeXML && xmlType.size() > 0) {
        includeXML = true;
      }
      if(visitor.getColumnNames() != null && visitor.getTableAlias() != null) {
        // index counts the result columns used so far, so each select item is matched to its
        // position in the result. Example: SELECT A, X.*, B where X has three columns puts A at 1,
        // X.* at 2 to 4, and B at 5.
        int index = 0;
        for(ASTNode column : visitor.getColumnNames()) {
          if(isExpressionNode(column)) {
            index++;
          }else if(column.toString().equals("*")) {
            if(xmlType.size() != 0) {
              // A star is expanded into qualified columns only when at least one XML column
              // exists, and the scan stops there.
              StringBuffer sb = handleStarColumn(handler, metaDataColumnName,
                  schemaName, xmlType, visitor, connection);
              globalReplaceNode.add(column);
              globalReplaceContent.add(sb.toString());
            }
            break;
          }else if(column instanceof _sel_expr1) { //sel_expr1
            StringBuffer sb = new StringBuffer();
            // A "T.*" item uses as many positions as its table has columns and is replaced only if
            // its expansion produced text.
            index = handleTableWithStarColumn(handler, metaDataColumnName,
                schemaName, xmlType, visitor, index, column, sb, connection);
            if(sb.length() > 0) {
              globalReplaceNode.add(column);
              globalReplaceContent.add(sb.toString());
            }
          }else if(column instanceof _sel_expr0) { // sel_expr0

            // A plain column uses one position and is wrapped when that position holds an XML
            // type.
            index++;
            if(xmlType.contains(index)) {
              globalReplaceNode.add(column);
              globalReplaceContent.add("XMLSERIALIZE("+ column.toString() + " AS CLOB)");
            }

          }
        }
      }
    }
    if(!includeXML) {
      return originalSQL;
    }
    else {
      try {
        // The node offsets come from parsing originalSQL, so the whole parsed statement is the
        // root for the splice. A splice failure is logged and the original SQL is returned.
        return replace(originalSQL, selectStmt, globalReplaceNode.toArray(new ASTNode[globalReplaceNode.size()]),
            globalReplaceContent.toArray(new String[globalReplaceContent.size()]));
      } catch (DB2zAgentException e) {
        log.log(Level.ERROR, e, e.getMessage());
      }
    }

    return originalSQL;
  }

  /**
   * add XMLSERIALIZE function for columns of XML data type
   * @param visitor
   * @param viewAndColumn
   * @param columnNodeAndView
   * @param viewAndColumnInDB
   * @param starView
   * @param globalReplaceNode
   * @param globalReplaceContent
   */
  private void addXMLSerializeFunctionIfNeed(ResultSetInfoVisitor visitor,
      Map<String, List<ASTNode>> viewAndColumn,
      Map<ASTNode, String> columnNodeAndView,
      Map<String, List<ColumnType>> viewAndColumnInDB,
      List<String> starView, List<ASTNode> globalReplaceNode,
      List<String> globalReplaceContent) {

    // Builds the XMLSERIALIZE replacements from the view metadata gathered earlier and does
    // nothing when any input is missing.
    if(columnNodeAndView == null || visitor == null || viewAndColumn == null
        ||viewAndColumnInDB == null || globalReplaceNode == null ||
        globalReplaceContent == null || visitor.getColumnNames() == null) {
      return;
    }
    for(ASTNode column : visitor.getColumnNames()) {
      if(column.toString().equals("*")){ //if star column
        if(starView == null) {
          return;
        }
        StringBuffer buff = new StringBuffer();
        boolean addToList = false;
        for(int i = 0; i < starView.size();i++) {
          String view = starView.get(i);
          // The i-th star view is paired with the i-th FROM table, relying on createViewForXMLType
          // creating the views in the table order.
          TableAlias table = visitor.getTableAlias().get(i);
          if(viewAndColumnInDB.containsKey(view)) {
            List<ColumnType> columns = viewAndColumnInDB.get(view);
            if(columns != null) {
              for(ColumnType col : columns) {
                if(!addToList && col.isXML) {
                  addToList = true;
                }
                // Columns are qualified by the alias when there is one, and otherwise by schema
                // plus table name. A replacement is added only when at least one column of the
                // expansion is XML.
                String prefix = null;
                if(table.getTableAlias() != null) {
                  prefix = table.getTableAlias() + ".";
                }else {
                  prefix = col.getSchema() + "."+ table.getTableName() + ".";
                }
                if(col.isXML) {
                  buff.append("XMLSERIALIZE(" +prefix + col.getColumnName() +
                      " AS CLOB)");
                } else {
                  buff.append(prefix + col.getColumnName());
                }

                buff.append(",");
              }
            }
          }
        }
        if(buff.length() > 0) {
          buff.deleteCharAt(buff.length() - 1);
        }
        if(addToList) {
          globalReplaceNode.add(column);
          globalReplaceContent.add(buff.toString());
        }
        break;
      }else if(column instanceof _sel_expr1) { //sel_expr1
        // "T.*" written with any spaces gives the prefix "T.", which qualifies each column of that
        // table's view.
        String prefix = column.toString();
        prefix = prefix.replaceAll("\\ ","");
        if(prefix.endsWith(".*")) {
          prefix =  prefix.substring(0, prefix.length() - 2) + ".";
        }
        String view =columnNodeAndView.get(column);
        if(view != null) {
          StringBuffer buff = new StringBuffer();
          boolean addToList = false;
          List<ColumnType> columns = viewAndColumnInDB.get(view);
          if(columns != null) {
            for(ColumnType col : columns) {
              if(!addToList && col.isXML) {
                addToList = true;
              }
              if(col.isXML) {
                buff.append("XMLSERIALIZE(" +prefix + col.getColumnName() +
                    " AS CLOB)");
              }else{
                buff.append(prefix + col.getColumnName());
              }
              buff.append(",");
            }
            if(buff.length() > 0) {
              buff.deleteCharAt(buff.length() - 1);
            }
            if(addToList) {
              globalReplaceNode.add(column);
              globalReplaceContent.add(buff.toString());
            }
          }
        }
      }else if(column instanceof _sel_expr0){ //sel_expr0
        String view = columnNodeAndView.get(column);
        if(view != null) {
          List<ColumnType> columns = viewAndColumnInDB.get(view);
          // A plain column is matched against its view by its alias when it has one and by its
          // bare name otherwise, ignoring case, since the view was created from the item text and
          // carries the alias as its column name.
          List<String> columnName = getColumnNameOrAlias(column);
          String columnNameOrAlias = null;
          if(columns != null && columnName != null) {
            if(columnName.size() == 1) {
              columnNameOrAlias = columnName.get(0);
            }else if(columnName.size() == 2) {
              columnNameOrAlias = columnName.get(1);
            }
            for(ColumnType col : columns) {
              if(col.getColumnName().equalsIgnoreCase(columnNameOrAlias)) {
                if(col.isXML) {
                  // The column text is upper-cased and everything before " AS " is kept, so the
                  // alias is dropped inside XMLSERIALIZE.
                  String tmpColumnName = column.toString().toUpperCase();
                  // The item text is upper-cased and everything before " AS " is kept, so an
                  // aliased item loses its alias inside XMLSERIALIZE.
                  globalReplaceNode.add(column);
                  if(tmpColumnName.indexOf(" AS ") != -1) {
                    String[] arr = tmpColumnName.split(" AS ");
                    globalReplaceContent.add("XMLSERIALIZE(" +arr[0] + " AS CLOB)");
                  }else {
                    globalReplaceContent.add("XMLSERIALIZE(" +column.toString() + " AS CLOB)");
                  }
                }
                break;
              }
            }
          }
        }
      }
    }
  }

  /**
   * drop the views created for XMLType
   * @param viewAndColumn
   * @param starView
   * @param handler
   * @param connection
   */
  private void dropViewForXMLType(Map<String, List<ASTNode>> viewAndColumn,
      List<String> starView, DB2ConnectionHandler handler,
      Connection connection) {
    String starViewPrefix = null;
    if(starView != null) {
      for(String view : starView) {
        if(starViewPrefix == null) {
          // Star views were named prefix plus an index; removing the final character recovers the
          // shared prefix, which is the map key and not a view that was created.
          starViewPrefix = view.substring(0, view.length() - 1);
        }
        dropViewFromDB(view, handler, connection);
      }
    }
    if(viewAndColumn != null) {
      Set<String> set = viewAndColumn.keySet();
      for(String view : set) {
        // Every other map key names a created view and is dropped.
        if(!view.equalsIgnoreCase(starViewPrefix)) {
          dropViewFromDB(view, handler, connection);
        }
      }
    }
  }

  /**
   * drop the view that named viewName from database
   * @param view
   * @param handler
   * @param connection
   */
  private void dropViewFromDB(String view, DB2ConnectionHandler handler,
      Connection connection) {
    if(connection == null || handler == null) {
      return;
    }
    PreparedStatement statement = null;
    try {
      // The view is qualified with the virtual schema, the same schema used when it was created.
      statement = connection.prepareStatement("DROP VIEW " + handler.getVirtualDBSchema() + "." + view);
      statement.execute();
    }catch (SQLException e) {
      // A failed drop is only logged at debug level; the caller continues with the remaining
      // views.
      log.log(Level.DEBUG, e, e.getMessage());
    }finally {
      try {
        if(statement != null) {
          statement.close();
        }
      }catch (SQLException e) {
        log.log(Level.ERROR, e, e.getMessage());
      }
    }
  }

  /**
   * @param viewAndColumnInSQL the column name map in the view
   * @param starView the views created for star column
   * @param viewAndColumnInDB the view column map in database
   * @param handler
   * @param connection
   */
  private void queryViewColumnsForXMLType(Map<String, List<ASTNode>> viewAndColumnInSQL,
      List<String> starView, Map<String,List<ColumnType>> viewAndColumnInDB,
      DB2ConnectionHandler handler, Connection connection) {
    if(viewAndColumnInSQL == null || viewAndColumnInDB == null) {
      return;
    }
    String starViewNamePrefix = null;
    if(starView != null && starView.size() > 0) {
      // Star views are read first; the prefix is removed from the final character of the first
      // star view name, as in dropViewForXMLType.
      starViewNamePrefix = starView.get(0).substring(0, starView.get(0).length() - 1);
      for(String view : starView) {
        cacheViewsColumn(view, viewAndColumnInSQL, viewAndColumnInDB, handler,connection, true);
      }
    }
    for(Map.Entry<String, List<ASTNode>> entry: viewAndColumnInSQL.entrySet()) {
      if(starViewNamePrefix == null ||
          starViewNamePrefix.equalsIgnoreCase(entry.getKey())) {
        cacheViewsColumn(entry.getKey(), viewAndColumnInSQL, viewAndColumnInDB, handler,connection, false);
      }
    }
  }

  /**
   * @param viewName
   * @param viewAndColumnInSQL
   * @param viewAndColumnInDB
   * @param handler
   * @param connection
   * @param isForStar
   */
  private void cacheViewsColumn(String viewName,
      Map<String, List<ASTNode>> viewAndColumnInSQL,
      Map<String, List<ColumnType>> viewAndColumnInDB, DB2ConnectionHandler handler,
      Connection connection, boolean isForStar) {
    if(connection == null || viewAndColumnInDB == null) {
        return;
    }
      // A view already present in the map is not queried again.
      if(!viewAndColumnInDB.containsKey(viewName)) {
          try {
              DatabaseMetaData meta = connection.getMetaData();
              if(meta != null) {

                  // The virtual schema and the view name are used as metadata patterns; each
                  // reported column records its name, schema and whether TYPE_NAME equals XML,
                  // ignoring case.
                  ResultSet rs = meta.getColumns(null, handler.getVirtualDBSchema()
                        , viewName, null);
                  List<ColumnType> list = new ArrayList<ColumnType>();
                  if(rs != null) {
                      while(rs.next()) {
                          boolean isXML = rs.getString("TYPE_NAME").equalsIgnoreCase("XML")? true :
                              false;
                          ColumnType column = new ColumnType(rs.getString("COLUMN_NAME") , isXML,
                                  null, false, rs.getString("TABLE_SCHEM"));
                          list.add(column);
                      }

                  }
                  // After the check at the top this key is always absent, so the list is stored
                  // under the view name.
                  if(viewAndColumnInDB.containsKey(viewName)) {
                      viewAndColumnInDB.get(viewName).addAll(list);
                  }else {
                      viewAndColumnInDB.put(viewName, list);
                  }

              }

          } catch (SQLException e) {
              log.log(Level.ERROR, e, e.getMessage());
          }
      }
  }

  /**
   * create view for XMLType in DB2 Virtual
   * @param viewAndColumn
   * @param visitor
   * @param handler
   * @param connection
   * @param starView
   */
  private void createViewForXMLType(Map<String, List<ASTNode>> viewAndColumn,
      ResultSetInfoVisitor visitor, DB2ConnectionHandler handler, Connection connection, List<String> starView) {
    // Each map entry becomes one view. A star entry creates one view per FROM table and stops, a
    // "T.*" entry creates a view of the matching table, and other entries create a view of their
    // listed columns over all FROM tables. The first failed creation ends the whole loop.
    if(viewAndColumn == null || visitor == null || connection == null ||
        starView == null) {
      return;
    }
    for(Map.Entry<String, List<ASTNode>> entry: viewAndColumn.entrySet()) {
      List<ASTNode> columns = entry.getValue();
      if(columns != null && columns.size() == 1) {
        if(columns.get(0).toString().equals("*")) {
          if(visitor.getTableAlias() != null) {
            for(TableAlias table : visitor.getTableAlias()) {
              // Suffixes count up from the current size of starView: key + "0", key + "1", and so
              // on, in FROM-table order.
              String starViewName = entry.getKey() + starView.size();
              starView.add(starViewName);
              if(!createStarOrDotStarViewForXMLType(starViewName, table, handler, connection)) {
                return;
              }
            }
          }
          break;
        }else if(columns.get(0) instanceof _sel_expr1){ //dot star column
          String columnName = columns.get(0).toString();
          columnName = columnName.replaceAll("\\ ", "");
          if(columnName.indexOf(".") != -1) {
            String[] arr = columnName.split("\\.");
            if(arr.length > 0) {
              // The element before "*" is the table or alias: both "S.T.*" and "T.*" give "T". It
              // is matched against aliases and table names, ignoring case.
              String tableOrAliasName = arr[arr.length - 2];
              if(visitor.getTableAlias() != null) {
                for(TableAlias table : visitor.getTableAlias()) {
                  if((table.getTableAlias() != null && tableOrAliasName.equalsIgnoreCase(table.getTableAlias()))
                      || (table.getTableName() != null && tableOrAliasName.equalsIgnoreCase(table.getTableName()))) {
                    if(!createStarOrDotStarViewForXMLType(entry.getKey(), table, handler, connection)) {
                      return;
                    }
                    break;
                  }
                }
              }
            }
          }
          continue;
        }
      }

      if(!createTableColumnViewForXMLType(entry.getKey(),columns, visitor, handler, connection)) {
        return;
      }
    }
  }

  /**
   * @param viewName
   * @param columns
   * @param visitor
   * @param handler
   * @param connection
   * @return
   */
  private boolean createTableColumnViewForXMLType(String viewName, 
      List<ASTNode> columns, ResultSetInfoVisitor visitor, DB2ConnectionHandler handler, Connection connection) {
    if(visitor == null || handler== null || connection == null ) {
      return false;
    }
    //create views for XMLType
    StringBuffer buff = new StringBuffer();
    //for create view
    buff.append("CREATE VIEW " + handler.getVirtualDBSchema() + "."
        + viewName + " AS SELECT ");
  // The item texts are used verbatim in CREATE VIEW, so an aliased item becomes a view column
  // named by its alias. An empty column list gives false.
  if(columns != null && columns.size() > 0) {
    for(ASTNode column : columns) {
      buff.append(column.toString());
      buff.append(",");
    }
  }else {
    return false;
  }
    buff.deleteCharAt(buff.length() - 1);
    buff.append(" FROM ");
    // The view selects from every FROM table with its alias; without tables the view is not
    // created.
    if(visitor.getTableAlias() != null && visitor.getTableAlias().size() > 0  ) {
      for(TableAlias table : visitor.getTableAlias())  {
        buff.append(table.getTableName());
        if(table.getTableAlias() != null) {
          buff.append(" AS " +table.getTableAlias());
        }
        buff.append(",");
      }
      buff.deleteCharAt(buff.length() - 1);
    }else {
      return false;
    }
    buff.append(" WHERE 1 = 0"); //false condition so that the view has no rows
    // Prepared as DDL through the mode-dependent helper; a null statement is logged and reported,
    // with the controller preferred over the recorder.
    PreparedStatement stmt = getSQLPreparedStatement(buff.toString(), handler
          , connection, true);

    try {
        if(stmt != null) {
          stmt.execute();
        }else {
          DB2zAgentException e = new DB2zAgentException(MessageFormat.format(GHMessages.Prepare_0, buff.toString()));
          log.log(Level.ERROR, e, e.getMessage());

          if(curDatabaseController !=  null){
            curDatabaseController.emitNotification(
                (com.zaldarex.vie.comms.logger.Logger.LogEvent.Level.ERROR), e.getMessage(), null);
          }
          else if(curDatabaseRecorder != null){
            curDatabaseRecorder.emitNotification(
                (com.zaldarex.vie.comms.logger.Logger.LogEvent.Level.ERROR), e.getMessage(), null);
          }
          return false;
        }
    }catch (SQLException e) {
      // An execution failure is logged at debug level and gives false, which stops the creation of
      // further views.
      log.log(Level.DEBUG, e, e.getMessage());
      return false;
    }finally {
      try {
        if(stmt != null) {
          stmt.close();
        }
      }catch (SQLException e) {
        log.log(Level.ERROR, e, e.getMessage());
      }
    }
    
    return true;
  }

  /**
   * create views for star or dot star(createStarOrDotStarViewForXMLType)
   * @param starViewName
   * @param table
   * @param handler
   * @param connection
   * @return
   */
  private boolean createStarOrDotStarViewForXMLType(String starViewName,
      TableAlias table, DB2ConnectionHandler handler, Connection connection) {
    //create views for XMLType
    StringBuffer buff = new StringBuffer();
    //for create view
    buff.append("CREATE VIEW " + handler.getVirtualDBSchema() + "."
        + starViewName + " ");
    // A star view copies every column of one table and has no false condition; only its metadata
    // is read, never its rows.
    buff.append(" AS ");
    buff.append("SELECT * FROM ");
    buff.append(table.getTableName());
    if(table.getTableAlias() != null) {
      buff.append(" AS ");
      buff.append(table.getTableAlias());
    }
    
    PreparedStatement stmt = getSQLPreparedStatement(buff.toString(), handler, 
     connection, true);
    if(stmt == null) {
      return false;
    }
    try {
        stmt.execute();
    }catch (SQLException e) {
      log.log(Level.ERROR, e, e.getMessage());
      return false;
    }finally {
      try {
          if(stmt != null) {
              stmt.close();
          }
      }catch (SQLException e) {
          log.log(Level.ERROR, e, e.getMessage());
      }
    }
    return true;
  }

  /**
   * add new columns to the view
   * @param viewAndColumn
   * @param columnNodeAndView
   * @param VIEW_PREFIX
   * @param col
   */
  private void addColumnToViewForXMLType(
      Map<String, List<ASTNode>> viewAndColumn,
      Map<ASTNode, String> columnNodeAndView, String VIEW_PREFIX, ASTNode col) {
    // Adds the column to a plain-column view that holds no column with the same name or alias,
    // chosen in the HashMap's iteration order; if no view qualifies, a new one is created. This
    // keeps names unique inside each view so that CREATE VIEW does not fail on duplicate columns.
    if(viewAndColumn != null) {
      for(Map.Entry<String, List<ASTNode>> entry: viewAndColumn.entrySet()) {
        List<ASTNode> columns = entry.getValue();
        if(columns != null) {
          // Views for a star or a "T.*" item hold exactly one such node and never receive plain
          // columns.
          if(columns.size() == 1 && (columns.get(0) instanceof _sel_expr1
              || columns.get(0).toString().equals("*"))) {
            continue;
          }else {
            boolean findSameNameOrALias = false;
            for(ASTNode column : columns) {
              if(isColumnHasSameNameOrAlias(col, column)) {
                findSameNameOrALias = true;
                break;
              }
            }
            if(!findSameNameOrALias) {
              columns.add(col);
              columnNodeAndView.put(col, entry.getKey());
              return;
            }
          }
        }
      }
      addNewViewForXMLType(viewAndColumn, columnNodeAndView,  VIEW_PREFIX,  col);
    }
  }

  /**
   * judge if two columns have same name or alias
   * @param col could be with alias or not
   * @param column this should be without alias
   * @return
   */
  private boolean isColumnHasSameNameOrAlias(ASTNode col, ASTNode column) {
    // Two nodes clash when they are equal or their effective names, meaning the alias if present
    // and otherwise the last dotted part, match ignoring case. An empty name list never clashes.
    if(col.equals(column)) {
      return true;
    }
    List<String> list1 = getColumnNameOrAlias(col);
    List<String> list2 = getColumnNameOrAlias(column);
    if(list1 != null && list2 != null) {
      if(list1.size() == 1) {
        if(list2.size() == 1) {
          return list1.get(0).equalsIgnoreCase(list2.get(0));
        }else if(list2.size() == 2) {
          return list1.get(0).equalsIgnoreCase(list2.get(1));
        }
      }else if(list1.size() == 2) {
        if(list2.size() == 1) {
          return list1.get(1).equalsIgnoreCase(list2.get(0));
        }else if(list2.size() == 2) {
          return list1.get(1).equalsIgnoreCase(list2.get(1));
        }
      } 
    }
    return false;
  }

  /**
   * get the column name or alias in the ASTNode
   * @param col
   * @return
   */
  private List<String> getColumnNameOrAlias(ASTNode col) {
    // Returns [name] or [name, alias], upper-cased, with the name reduced to its last dotted part.
    // Example: "t.col as c" gives ["COL", "C"], and "S . T . X" gives ["X"]. Text with more than
    // one " AS " gives an empty list.
    if(col != null) {
      List<String> list = new ArrayList<String>();
      String column = col.toString().toUpperCase();
      if(column.indexOf(" AS ") != -1) {
        String[] arr = column.split(" AS ");
        if(arr.length == 2) {
          String columnName = arr[0].trim();
          columnName = columnName.replaceAll("\\ ","");
          if(columnName.indexOf(".") != -1) {
            String[] arr1 = columnName.split("\\.");
            columnName = arr1[arr1.length - 1];
          }
          list.add(columnName);
          list.add(arr[1].trim());
        }
      }else {
        column = column.replaceAll("\\ ","");
        if(column.indexOf(".") != -1) {
          String[] arr1 = column.split("\\.");
          column = arr1[arr1.length - 1];
        }
        list.add(column);
      }
      return list;
    }
    return null;
  }

  /**
   * add new views
   * @param viewAndColumn
   * @param columnNodeAndView
   * @param VIEW_PREFIX
   * @param col
   */
  private void addNewViewForXMLType(Map<String, List<ASTNode>> viewAndColumn,
      Map<ASTNode, String> columnNodeAndView, String VIEW_PREFIX, ASTNode col) {
    String viewName = VIEW_PREFIX
        + UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
    // The view gets a one-element mutable list, so addColumnToViewForXMLType can add further
    // columns to it later.
    viewAndColumn.put(viewName, new ArrayList<ASTNode>() {
      private static final long serialVersionUID = 1L;
      {
        add(col);
      }
    });
    columnNodeAndView.put(col, viewName);
    return;
  }

  /**
   * judge if the column is an expression rather than a plain column reference
   * @param column
   * @return
   */
  private boolean isExpressionNode(ASTNode column) {
    // A select item counts as an expression when it is a _sel_expr0 whose expression exists and is
    // neither an I_var_ref nor an I_cvar_ref.
    if(column instanceof _sel_expr0 && ((_sel_expr0)column).get_expr() != null
      && !(((_sel_expr0)column).get_expr() instanceof I_var_ref)
      && !(((_sel_expr0)column).get_expr() instanceof I_cvar_ref)) {
      return true;
    }
    return false;
  }

  /**
   * get connection from DB2Handler for real DB or virtual DB
   * @param handler
   * @param isSimulating
   * @return
   */
  protected Connection getConnectionFromHandler(DB2ConnectionHandler handler, boolean isSimulating) {
    // Returns null when the handler throws SQLException, after logging it.
    Connection connection = null;
    try {
        if(isSimulating) {
          connection = handler.getVirtualConnection();
        }else{
          connection = handler.getRealConnection();
        }
    } catch (SQLException e) {
      log.log(Level.ERROR, e, e.getMessage());
    }
    return connection;
  }

  /**
   * handle columns with "*" suffix
   * @param handler
   * @param metaDataColumnName
   * @param schemaName
   * @param xmlType
   * @param visitor
   * @param index
   * @param column
   * @param sb
   * @param connection
   * @return
   */
  protected int handleTableWithStarColumn(
		DB2ConnectionHandler handler, List<String> metaDataColumnName,
        List<String> schemaName, List<Integer> xmlType,
        ResultSetInfoVisitor visitor, int index, ASTNode column,
        StringBuffer sb, Connection connection) {
    // Expands "T.*" into qualified columns using the result positions that follow index, and
    // returns the last position used. Example: index 1 and a three-column table append positions
    // 2, 3 and 4 and return 4. When the column count is -1, nothing is appended and index comes
    // back unchanged.
    String selExpr = column.toString();
    selExpr = selExpr.replaceAll("\\s","");
    int originalIndex = index;
    if(selExpr != null && selExpr.indexOf(".") != -1) {
      //table name or alias with * specified
      String[] arr = selExpr.split("\\.");
      if(arr != null && arr.length > 1) {
        String tableOrAliasName = arr[arr.length - 2];
        //get table name or table alias from sql
        TableAlias alias = getTableAliasFromSQL(tableOrAliasName,visitor);
        if(alias != null) {
          int tableColumnCount = getTableColumnCount(alias,handler, connection);

          // With an alias the columns become "ALIAS.COL"; without one they become
          // "SCHEMA.TABLE.COL", with the schema taken from the result metadata of that position.
          String prefix = null;
          boolean isAlias = false;
          if(alias.getTableAlias() != null) {
            prefix = alias.getTableAlias();
            isAlias = true;
          }else {
            prefix = alias.getTableName();
          }

          while(true) {
            index++;
            // Positions are 1-based in xmlType and 0-based in the name lists, hence the index - 1
            // lookups.
            if(index <= tableColumnCount + originalIndex) {
              String commonPart = isAlias ? (prefix + "." + metaDataColumnName.get(index - 1)) :
                (schemaName.get(index - 1) + "." +prefix + "." + metaDataColumnName.get(index - 1));
              if(xmlType.contains(index)) {
                sb.append("XMLSERIALIZE("+ commonPart +" AS CLOB)");
              }else {
                sb.append(commonPart);
              }
              sb.append(",");
            }else {
              break;
            }
          }
          // The loop leaves index one past the last position used, so it is decremented before
          // being returned.
          index--;
          if(sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
          }
        }

      }
    }
    return index;
  }

  /**
   * @param tableOrAliasName
   * @param visitor
   * @return
   */
  protected TableAlias getTableAliasFromSQL(String tableOrAliasName,
      ResultSetInfoVisitor visitor) {
    // An exact, case-sensitive alias match wins even when it appears later in the list; otherwise
    // the first table whose name matches is returned, or null.
    TableAlias result = null;
    if(visitor != null && visitor.getTableAlias() != null) {
      for(TableAlias alias : visitor.getTableAlias())  {
        if(alias.getTableAlias() != null && alias.getTableAlias().equals(tableOrAliasName)) {
          return alias;
        }else {
          if(result == null && alias.getTableName() != null
              && alias.getTableName().equals(tableOrAliasName)) {
            result = alias;
          }
        }
      }
    }

    return result;
  }

  /**
   * handle star column(without *)
   * @param handler
   * @param metaDataColumnName
   * @param schemaName
   * @param xmlType
   * @param visitor
   * @param connection
   * @return
   */
  protected StringBuffer handleStarColumn(DB2ConnectionHandler handler,
      List<String> metaDataColumnName, List<String> schemaName,
      List<Integer> xmlType, ResultSetInfoVisitor visitor, Connection connection) {
    // Expands a bare star across all FROM tables in order; the running columnCount marks where
    // each table's columns end in the result metadata.
    StringBuffer sb = new StringBuffer();
    int tmpIndex = 0;
    int columnCount = 0;
    if(visitor.getTableAlias() != null && visitor.getTableAlias().size() > 0) {

      for(TableAlias alias : visitor.getTableAlias()) {
        columnCount += getTableColumnCount(alias, handler, connection);
        String prefix = null;
        boolean isAlias = false;
        if(alias.getTableAlias() != null) {
          prefix = alias.getTableAlias();
          isAlias = true;
        }else {
          prefix = alias.getTableName();
          // Without an alias, a qualified table name is reduced to its last part, and the schema
          // is taken from the result metadata.
          if(prefix.indexOf(".") != -1) {
            prefix = prefix.replaceAll("\\s", "");
            String[] arr = prefix.split("\\.");
            prefix = arr[arr.length - 1];
          }
        }
        while(true) {
          tmpIndex++;
          if(tmpIndex <= columnCount) {
            String commonPart = isAlias ? (prefix + "." + metaDataColumnName.get(tmpIndex - 1))
             : (schemaName.get(tmpIndex - 1) + "." + prefix + "." + metaDataColumnName.get(tmpIndex - 1));
            if(xmlType.contains(tmpIndex)) {
              sb.append("XMLSERIALIZE("+commonPart+" AS CLOB)");
            }else {
              sb.append(commonPart);
            }
            sb.append(",");
          }
          else {
            break;
          }
        }
        // The loop ends one past the last column of this table; stepping back lets the next table
        // start at the right position.
        tmpIndex--;
      }
    }
    if(sb.length() > 0) {
      sb.deleteCharAt(sb.length() - 1);
    }
    return sb;
  }

  /**
   * since table name or alias should be table name or alias of the table in from clause,
   * we could call to db to get the column count of the table
   * @param alias
   * @param handler
   * @param connection
   * @return
   */
  protected int getTableColumnCount(TableAlias alias, DB2ConnectionHandler handler,
      Connection connection) {
    // Returns -1 when the table name is missing or the probe fails; otherwise the column count of
    // "SELECT * FROM table WHERE 1 = 0", which reads metadata only.
    if(alias.getTableName() == null) {
      return -1;
    }
    ResultSet rs = null;
    int count = -1;
    PreparedStatement stmt = null;
    try {
      StringBuffer sb =  new StringBuffer();
      sb.append("SELECT * FROM " + alias.getTableName());
      if(alias.getTableAlias() != null) {
        sb.append(" AS " + alias.getTableAlias());
      }
      sb.append(" WHERE 1 = 0");
      
      stmt = getSQLPreparedStatement(sb.toString(), handler,
            connection);
      
      if(stmt.execute()) {
        rs = stmt.getResultSet();
        if(rs != null) {
          ResultSetMetaData meta = rs.getMetaData();
          if(meta != null) {
            count = meta.getColumnCount();
          }
        }
      }
      
      
    } catch (SQLException e) {
      log.log(Level.ERROR, e, e.getMessage());
    }finally {
      try {
        if(rs != null) {
          rs.close();
        }
      } catch (SQLException e) {
        log.log(Level.ERROR, e, e.getMessage());
      }
      try {
        if(stmt != null) {
          stmt.close();
        }
      } catch (SQLException e) {
        log.log(Level.ERROR, e, e.getMessage());
      }
      
    }
    return count;
  }

  /**
   * get the column meta data from the result set, including schema name, table name
   * and column name
   * @param handler
   * @param sql
   * @param schemaName
   * @param metaDataColumnName
   * @param xmlType
   * @param connection
   */
  protected void getResultSetColumn(DB2ConnectionHandler handler, String sql, List<String> schemaName,
        List<String> metaDataColumnName, List<Integer> xmlType, Connection connection) {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
        // Each result column adds its name and schema to the parallel lists, and its 1-based
        // position is added to xmlType when the type name is XML, compared after upper-casing.
        stmt = getSQLPreparedStatement(sql, handler, connection);
        if(stmt != null && stmt.execute()) {
            rs = stmt.getResultSet();
            if(rs != null) {
                ResultSetMetaData meta = rs.getMetaData();
                for(int i = 1; i <= meta.getColumnCount(); i++) {
                    if(meta.getColumnTypeName(i).toUpperCase().equals("XML")) {
                        xmlType.add(i);
                    }
                    metaDataColumnName.add(meta.getColumnName(i));
                    schemaName.add(meta.getSchemaName(i));
                }
            }
        }
    }catch(SQLException e) {
        log.log(Level.ERROR, e, e.getMessage());
    }finally {
        try {
            if(rs != null) {
                rs.close();
            }
        } catch (SQLException e) {
            log.log(Level.ERROR, e, e.getMessage());
        }
        try {
            if(stmt != null) {
                stmt.close();
            }
        } catch (SQLException e) {
            log.log(Level.ERROR, e, e.getMessage());
        }
    }

  }

  /**
   * Replaces the WHERE clause of each subselect with a false condition
   * (or appends one after the select clause) so that no rows are returned.
   * @param subSelect
   * @return the rewritten SQL, or null if there is no subselect or the rewrite fails
   */
  protected String getSQLWithFalseCondition(SubSelect subSelect) {
    List<ASTNode> replaceNode = new ArrayList<ASTNode>();
    List<String> replaceContent = new ArrayList<String>();
    SubSelectVisitor subSelectVisitor = new SubSelectVisitor();
    subSelect.accept(subSelectVisitor);
    // Returns null when the visitor finds no subselect.
    if(subSelectVisitor.getSubSelects() == null || subSelectVisitor.getSubSelects().size() <= 0) {
      return null;
    }
    // The visitor also returns nested subselects, so every level gets the false condition: an
    // existing WHERE clause is replaced by "WHERE 0 = 1", and otherwise the select clause node is
    // replaced by its own text followed by " WHERE 0 = 1".
    for(SubSelect sel : subSelectVisitor.getSubSelects()) {
      if(sel.get_where_clause() != null) {
        replaceNode.add(sel.get_where_clause());
        replaceContent.add("WHERE 0 = 1");
      }else {
        replaceNode.add(sel.get_sel_clause());
        replaceContent.add(sel.get_sel_clause().toString()+ " WHERE 0 = 1");
      }

    }
    try {
      // The subselect's start offset converts absolute offsets into positions within its own text;
      // replace() skips a nested node when an enclosing replaced node already covers it.
      return replace(subSelect.toString(), subSelect.getLeftIToken().getStartOffset(),
          subSelect, replaceNode.toArray(new ASTNode[replaceNode.size()]),
          replaceContent.toArray(new String[replaceContent.size()]));
    } catch (Exception e) {
      log.log(Level.ERROR, e, e.getMessage());
    }
    return null;
  }
  
  /**
   * Parse the SELECT Statement of SELECT ... FROM, SELECT statement, or INSERT ... SELECT ...
   * @param sql_stmt
   * @return The subselect visited from the passed-in SelectStatement node
   */
  protected List<SubSelect> getSubSelectFromSelectStatement(I_sql_stmt sql_stmt) {
    SubSelectVisitor subSelectVisitor = new SubSelectVisitor();
    sql_stmt.accept(subSelectVisitor);
    return subSelectVisitor.getSubSelects();
  }
  
  /**
   * this method to judge the String Cobol type
   * @param valueType
   * @return
   */
  protected boolean isStringCobolType(int valueType){
    // True only for VARCHAR, CHAR, LONGVARCHAR, GRAPHIC, VARGRAPHIC and LONGVARGRAPHIC COBOL type
    // codes.
    if(valueType == SQLType4HostProgram.VARCHAR.getCobolType()
        || valueType == SQLType4HostProgram.CHAR.getCobolType()
        || valueType == SQLType4HostProgram.LONGVARCHAR.getCobolType()
        || valueType == SQLType4HostProgram.GRAPHIC.getCobolType()
        || valueType == SQLType4HostProgram.VARGRAPHIC.getCobolType()
        || valueType == SQLType4HostProgram.LONGVARGRAPHIC.getCobolType()){
      return true;
    }
    return false;
  }
  
  /**
   * extract from method getPreparedStatement to handle statement simulation difference
   * 
   * @param resultSetType
   * @param resultSetConcurrency
   * @param handler
   * @param preparedSQLStatement
   * @param conn
   * @return
   * @throws IllegalAccessException
   * @throws InvocationTargetException
   * @throws ClassNotFoundException
   * @throws NoSuchMethodException
   * @throws SQLException
   */
  protected PreparedStatement getPreparedStatement(Integer
        resultSetType, Integer resultSetConcurrency, DB2ConnectionHandler handler,
        String preparedSQLStatement, Connection conn) throws IllegalAccessException, InvocationTargetException,
  ClassNotFoundException, NoSuchMethodException, SQLException{
    RecordedInvocation prepare = null;
    // Both result-set options must be non-null to use the three-argument prepareCall; otherwise
    // the plain one-argument form is replayed.
    if((resultSetType != null) && (resultSetConcurrency != null)){
      prepare = new RecordedInvocation(
          com.talnoro.gotno.jdbc.fsm.reflect.Connection.prepareCall_String_int_int,
          new Object[] {preparedSQLStatement, resultSetType, resultSetConcurrency});
    }
    else{
        prepare = new RecordedInvocation(com.talnoro.gotno.jdbc.fsm.reflect.Connection.prepareCall_String,
                new Object[] {preparedSQLStatement});
    }

    // Reflection failures propagate to the caller; processSimulation depends on this to catch
    // InvocationTargetException for the Derby XML fallback.
    return (PreparedStatement) prepare.replay(handler, conn, handler.getVirtualDBSchema(), 
        VendorSupport.DB2, handler.getSimulationSupport(), true);
  }

  /**
   * When Derby rejects a statement on an XML column (SQL state 42Z71), the statement is
   * rewritten with XMLSERIALIZE and prepared again.
   *
   * @param resultSetType
   * @param resultSetConcurrency
   * @param handler
   * @param preparedSQLStatement
   * @param conn
   * @param e
   * @return
   * @throws SQLException
   */
  protected PreparedStatement  handleXMLColumnForDerby(Integer
        resultSetType, Integer resultSetConcurrency, DB2ConnectionHandler handler,
        String preparedSQLStatement, Connection conn, InvocationTargetException e) throws SQLException{
      // Only a syntax error with SQL state 42Z71 triggers the fallback: the statement is rewritten
      // for XML columns, with the path chosen by the handler's mode, and prepared once more. Any
      // other cause is logged and gives null.
      if (e.getTargetException() != null && e.getTargetException() instanceof SQLSyntaxErrorException
              && ((SQLSyntaxErrorException) e.getTargetException()).getSQLState().equalsIgnoreCase("42Z71")) {

          preparedSQLStatement = rewriteSQLWithXMLColumnType(preparedSQLStatement, handler);
          try {
              return getPreparedStatement(resultSetType, resultSetConcurrency, handler,
                      preparedSQLStatement, conn);
          } catch (IllegalArgumentException e1) {
              log.log(Level.ERROR, e1, e1.getMessage());
          } catch (IllegalAccessException e1) {
              log.log(Level.ERROR, e1, e1.getMessage());
          } catch (InvocationTargetException e1) {
              log.log(Level.ERROR, e1, e1.getMessage());
          } catch (ClassNotFoundException e1) {
              log.log(Level.ERROR, e1, e1.getMessage());
          } catch (SecurityException e1) {
              log.log(Level.ERROR, e1, e1.getMessage());
          } catch (NoSuchMethodException e1) {
              log.log(Level.ERROR, e1, e1.getMessage());
          }
      } else {
          log.log(Level.ERROR, e, e.getMessage());
      }

      return null;
  }

    /**
     * 
     * @param sql
     * @param conn
     * @param realDBConUser
     * @param backendJobUser
     * @param isSimulate
     * @param handler
     * @return the column names of the result set of the statement, or null if they cannot be determined
     */
    public List<String> getResultSetColumnName(String sql, Connection conn, String realDBConUser,
            String backendJobUser, boolean isSimulate, DB2ConnectionHandler handler) {
        // A null SQL text gives null.
        if (sql == null) {
            return null;
        }
        // When probing the real database as a user other than the backend job user, unqualified
        // table names are qualified with the job user upper-cased, and so are select-list columns
        // that start with such a table name. Example: job user "usr" turns "SELECT T.A FROM T"
        // into "SELECT USR.T.A FROM USR.T".
        if(!isSimulate && backendJobUser != null && realDBConUser != null
                && !realDBConUser.equalsIgnoreCase(backendJobUser)){
            List<ASTNode> replaceNode = new ArrayList<ASTNode>();
            List<String> replaceContent = new ArrayList<String>();

            List<ASTNode> columnNodes = new ArrayList<ASTNode>();
            List<ASTNode> replaceColumnNode = new ArrayList<ASTNode>();
            List<String> replaceColumnContent = new ArrayList<String>();

            SQLStatement sqlStmt = DB2zAgentUtils.parseSQL(sql);
            ToBeFormattedNodeVisitor visitor = new ToBeFormattedNodeVisitor();
            sqlStmt.get_sql_stmt().accept(visitor);

            if(visitor.getQualifiedNameNodes() != null){
                for(ASTNode node : visitor.getQualifiedNameNodes()){
                    if(node instanceof Table_name) {
                        //get table name
                        if(node.toString().indexOf(".") == -1){
                            // Only table names without a dot are qualified; names that already
                            // carry a schema are left as they are.
                            replaceNode.add(node);
                            replaceContent.add(backendJobUser.toUpperCase() + "." + node.toString());
                        }
                    } else if (node instanceof _sel_expr_cl0) {
                        populateColumnNodes(node, columnNodes);
                    }
                }
            }

            for (ASTNode columnNode : columnNodes) {
                for (ASTNode tableNode : replaceNode) {
                    // A column qualifies only if its text starts with the table text followed by
                    // "." or " . ", so other columns are left as they are.
                    if (columnNode.toString().startsWith(tableNode.toString() + ".")
                            || columnNode.toString().startsWith(tableNode.toString() + " . ")) {
                        replaceColumnNode.add(columnNode);
                        replaceColumnContent.add(backendJobUser.toUpperCase() + "."
                                + columnNode.toString());
                    }
                }
            }

            replaceNode.addAll(replaceColumnNode);
            replaceContent.addAll(replaceColumnContent);

            try {
                // A failed splice is logged and the SQL text is used as it was before the splice.
                sql = replace(sql, sqlStmt.get_sql_stmt()
                        , replaceNode.toArray(new ASTNode[replaceNode.size()])
                        , replaceContent.toArray(new String[replaceContent.size()]));
            } catch (DB2zAgentException e) {
                log.log(Level.ERROR, e, e.getMessage());
            }
        }

        List<String> columns = null;
        if (conn != null) {
            PreparedStatement statement = null;
            ResultSet rs = null;
            try {

                // When simulating, the text first goes through the XML rewrite and is then
                // replayed; against the real database it is prepared directly on conn.
                if (isSimulate) {
                    try {
                        String rewriteXMLSql = rewriteSQLWithXMLColumnType(sql, handler);
                        statement = getPreparedStatement(null, null, handler, rewriteXMLSql == null ? sql : rewriteXMLSql, conn);
                    } catch (IllegalAccessException e) {
                        log.log(Level.ERROR, e, e.getMessage());
                    } catch (InvocationTargetException e) {
                        log.log(Level.ERROR, e, e.getMessage());
                    } catch (ClassNotFoundException e) {
                        log.log(Level.ERROR, e, e.getMessage());
                    } catch (NoSuchMethodException e) {
                        log.log(Level.ERROR, e, e.getMessage());
                    }
                } else {
                    statement = conn.prepareStatement(sql);
                }

                // A null statement is reported through the controller or recorder and gives null
                // in both cases.
                if(statement != null){
                  if(statement.execute()) {
                    rs = statement.getResultSet();
                    if (rs != null) {
                      ResultSetMetaData meta = rs.getMetaData();
                      if (meta != null) {
                        if (columns == null) {
                          columns = new ArrayList<String>();
                        }

                        // Column names are collected in result order; an SQLException in this
                        // block is only logged at debug level and can leave columns null.
                        for (int i = 1; i <= meta.getColumnCount(); i++) {
                          columns.add(meta.getColumnName(i));
                        }
                      }
                    }
                  }
                } else{
                  DB2zAgentException e = new DB2zAgentException(MessageFormat.format(GHMessages.Prepare_0, sql.toString()));
                  log.log(Level.ERROR, e, e.getMessage());

                  if(curDatabaseController !=  null){
                    curDatabaseController.emitNotification(
                        (com.zaldarex.vie.comms.logger.Logger.LogEvent.Level.ERROR), e.getMessage(), null);
                    return null;
                  } else if(curDatabaseRecorder != null){
                    curDatabaseRecorder.emitNotification(
                        (com.zaldarex.vie.comms.logger.Logger.LogEvent.Level.ERROR), e.getMessage(), null);
                  }

                  return null;
                }
            } catch (SQLException e) {
                log.log(Level.DEBUG, e, e.getMessage());
            } finally {
                if (statement != null) {
                    try {
                        statement.close();
                    } catch (SQLException e) {
                        log.log(Level.ERROR, e, e.getMessage());
                    }
                }
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (SQLException e) {
                        log.log(Level.ERROR, e, e.getMessage());
                    }
                }
            }

            // Columns whose names are numeric are matched in order with the expression texts
            // collected by ResultSetInfoVisitor and renamed to them in upper case. Example: ["A",
            // "2", "3"] with expressions ["x+1", "y*2"] becomes ["A", "X+1", "Y*2"]. Numeric names
            // beyond the available expressions are kept.
            if (columns != null && columns.size() > 0) {
                ResultSetInfoVisitor visitor = new ResultSetInfoVisitor();
                SQLStatement sqlStatement = DB2zAgentUtils.parseSQL(sql);
                sqlStatement.accept(visitor);
                List<String> expressionColumns = visitor.getExpr();
                if (expressionColumns != null && expressionColumns.size() > 0) {
                    int index = -1;
                    for (int i = 0; i < columns.size(); i++) {
                        String col = columns.get(i);
                        if (DB2zAgentUtils.isNumeric(col)) {
                            index++;
                            if (index <= expressionColumns.size() - 1) {
                                columns.set(i, expressionColumns.get(index).toUpperCase());
                            }
                        }
                    }
                }
            }
        }

        return columns;
    }

    /**
     * Collects _sel_expr0 nodes by walking down nested _sel_expr_cl0 children without recursion;
     * when one level has several _sel_expr_cl0 children, the walk continues into the last one.
     */
    private void populateColumnNodes(ASTNode node_P, List<ASTNode> columnNodes) {
        ASTNode nextNode = node_P;
        boolean keepRecursing = (!nextNode.getChildren().isEmpty());
        while (keepRecursing) {
            keepRecursing = false;
            for (Object astChild : nextNode.getChildren()) {
                if (astChild instanceof _sel_expr0) {
                    columnNodes.add((ASTNode) astChild);
                } else if (astChild instanceof _sel_expr_cl0) {
                    nextNode = (ASTNode) astChild;
                    keepRecursing = true;
                }
            }
        }
    }
    
    /**
     * Visit the select expression tree recursively to resolve column names to be fully qualified
     * 
     * @param handler_P
     * @param selExprList_P
     * @param fromTableName_P
     * @param namesResolved_P
     * @param columnNameMap_P
     * @param xmlTypedColumnNameMap_P
     * @param nodesToReplaceMap_P
     * @throws SQLException
     */
    private void resolveRootColumnNamesToSelect(DB2ConnectionHandler handler_P,
            I_sel_expr_cl selExprList_P, String fromTableName_P, boolean namesResolved_P,
            Map<String, List<String>> columnNameMap_P,
            Map<String, List<String>> xmlTypedColumnNameMap_P,
            SortedMap<Integer, ASTNode> nodesToReplaceMap_P) throws SQLException {
        
        // Both list shapes hold one expression and the rest of the list, so the recursion handles
        // the expression and then the remainder; a bare expression ends the recursion.
        if (selExprList_P instanceof _sel_expr_cl0) {
            I_sel_expr expr = ((_sel_expr_cl0)selExprList_P).get_sel_expr();
            resolveColumnNamesFromExpr(expr, fromTableName_P, namesResolved_P,
                    handler_P, columnNameMap_P, xmlTypedColumnNameMap_P, nodesToReplaceMap_P);

            resolveRootColumnNamesToSelect(handler_P, ((_sel_expr_cl0)selExprList_P).get_sel_expr_cl(),
                    fromTableName_P, namesResolved_P, columnNameMap_P, xmlTypedColumnNameMap_P,
                    nodesToReplaceMap_P);
        } else if (selExprList_P instanceof _sel_expr_cl1) {
            I_sel_expr expr = ((_sel_expr_cl1)selExprList_P).get_sel_expr();
            resolveColumnNamesFromExpr(expr, fromTableName_P, namesResolved_P,
                    handler_P, columnNameMap_P, xmlTypedColumnNameMap_P, nodesToReplaceMap_P);

            resolveRootColumnNamesToSelect(handler_P, ((_sel_expr_cl1)selExprList_P).get_sel_expr_cl(),
                    fromTableName_P, namesResolved_P, columnNameMap_P, xmlTypedColumnNameMap_P,
                    nodesToReplaceMap_P);
        } else if (selExprList_P instanceof I_sel_expr) {
            resolveColumnNamesFromExpr((I_sel_expr)selExprList_P, fromTableName_P,
                    namesResolved_P, handler_P, columnNameMap_P,
                    xmlTypedColumnNameMap_P, nodesToReplaceMap_P);
        }
    }
    
    private void resolveColumnNamesFromExpr(I_sel_expr expr_P, String fromTableName_P, boolean namesResolved_P,
            DB2ConnectionHandler handler_P, Map<String, List<String>> columnNameMap_P,
            Map<String, List<String>> xmlTypedColumnNameMap_P,
            SortedMap<Integer, ASTNode> nodesToReplaceMap_P) throws SQLException {
        
        // For a plain identifier column, the owning table is resolved to SCHEMA.TABLE, the column
        // text is inserted at the front of that table's list, and metadata on the real connection
        // is queried for that one column. When TYPE_NAME, column 6 of getColumns, is XML,
        // COLUMN_NAME, column 4, is recorded and the identifier is marked for wrapping.
        if (expr_P instanceof _sel_expr0 && ((_sel_expr0)expr_P).get_expr() instanceof SQL_Identifier) {
            SQL_Identifier columnId = (SQL_Identifier)((_sel_expr0)expr_P).get_expr();
            String tableName = resolveTableNameFromColumn(columnId, fromTableName_P, handler_P);
            if (!columnNameMap_P.containsKey(tableName)) {
                List<String> columns = new ArrayList<String>();
                columnNameMap_P.put(tableName, columns);
            }
            List<String> columns = columnNameMap_P.get(tableName);
            columns.add(0, ((_sel_expr0)expr_P).get_expr().toString());
            java.sql.Connection realConnection = handler_P.getRealConnection();
            DatabaseMetaData dbmd = realConnection.getMetaData();
            // The split relies on resolveTableNameFromColumn always returning a SCHEMA.TABLE form
            // with a dot.
            ResultSet rs = dbmd.getColumns(null, tableName.split("\\.")[0],
                    tableName.split("\\.")[1], columnId.getident1().toString());
            if (rs.next()) {
                String typeName = rs.getString(6);
                if ("XML".equalsIgnoreCase(typeName)) {
                    List<String> _xmlTypedColumnNames = xmlTypedColumnNameMap_P.get(tableName);
                    if (_xmlTypedColumnNames == null) {
                        _xmlTypedColumnNames = new ArrayList<String>();
                        xmlTypedColumnNameMap_P.put(tableName, _xmlTypedColumnNames);
                    }
                    _xmlTypedColumnNames.add(rs.getString(4));
                    nodesToReplaceMap_P.put(columnId.getLeftIToken().getStartOffset(), columnId);
                }
            }
            rs.close();
        } else if (expr_P instanceof _sel_expr1) {
            _sel_expr1 expr1 = (_sel_expr1)expr_P;
            String tableName = expr1.getsql3_identifier().toString();
            if (tableName.indexOf('.') == -1) {
                tableName = handler_P.getRealDefaultSchema() + "." + tableName;
            }
            if (resolveFullTableColumns(handler_P, namesResolved_P, tableName,
                    columnNameMap_P, xmlTypedColumnNameMap_P, nodesToReplaceMap_P)) {
                nodesToReplaceMap_P.put(expr_P.getLeftIToken().getStartOffset(), expr1);
            }
        }
    }
    
    private boolean resolveFullTableColumns(DB2ConnectionHandler handler_P,
            boolean namesResolved_P, String tableName_P, Map<String, List<String>> columnNameMap_P,
            Map<String, List<String>> xmlTypedColumnNameMap_P,
            SortedMap<Integer, ASTNode> nodesToReplaceMap_P) throws SQLException {
        
        // Reads every column of the table from real-database metadata. Column names are stored
        // only when namesResolved is false, while the XML column list is always stored; both use
        // the bare table name as the key. Returns whether any column is XML.
        boolean hasXMLColumn = false;
        java.sql.Connection realConnection = handler_P.getRealConnection();
        String schemaName = null;
        if (tableName_P.indexOf('.') == -1) {
            schemaName = handler_P.getRealDefaultSchema();
        } else {
            schemaName = tableName_P.split("\\.")[0];
        }
        // The variable holds the part after the dot, or the whole name when there is no dot.
        String qualifiedTableName = tableName_P.indexOf('.') == -1 ?
                tableName_P : tableName_P.split("\\.")[1];
        
        DatabaseMetaData dbmd = realConnection.getMetaData();
        ResultSet rs = dbmd.getColumns(null, schemaName, qualifiedTableName, null);
        List<String> _xmlTypedColumnNames = new ArrayList<String>();
        List<String> _columnNames = new ArrayList<String>();
        while (rs.next()) {
            String typeName = rs.getString(6);
            if ("XML".equalsIgnoreCase(typeName)) {
                _xmlTypedColumnNames.add(rs.getString(4));
                hasXMLColumn = true;
            }
            if (!namesResolved_P) {
                _columnNames.add(rs.getString(4));    
            }
        }
        rs.close();
        
        if (!namesResolved_P) {
            columnNameMap_P.put(qualifiedTableName, _columnNames);
        }
        xmlTypedColumnNameMap_P.put(qualifiedTableName, _xmlTypedColumnNames);
        return hasXMLColumn;
    }
    
    private String resolveTableNameFromColumn(SQL_Identifier column_P, String fromTableName_P,
            DB2ConnectionHandler handler_P) {

        // Returns a SCHEMA.TABLE name for the column: "COL" with FROM table "T" gives default
        // schema plus ".T", "T.COL" gives default schema plus ".T", and "S.T.COL" gives "S.T".
        String columnName = column_P.toString();
        String tableName = null;
        if (columnName.indexOf('.') == -1) {
            tableName = fromTableName_P.indexOf('.') == -1 ? handler_P.getRealDefaultSchema() + "."
                    + fromTableName_P : fromTableName_P;
        } else {
            // getident3() is null when the column is qualified by a table only, so the real
            // default schema is used.
            if (column_P.getident3() == null) {
                // getident3() is the schema and getident2() the table name of the column
                tableName = handler_P.getRealDefaultSchema() + "." + column_P.getident2();
            } else {
                tableName = column_P.getident3() + "." + column_P.getident2();
            }
        }
        return tableName;
    }


  /**
   * Binary, LOB and XML values arrive as hex text, so their length in bytes is half the character
   * count: "C1C2C3" gives 3. Numeric types always count as 1, so they never appear longer than
   * their declared length. Other types count characters.
   */
  private int getDataValueLength(DapVariable variable,String value){
    int valueLength=-1;
    int columnType=Integer.parseInt(variable.getType());
    
    if((columnType==SQLType4HostProgram.BINARY.getCobolType()) || 
        (columnType==SQLType4HostProgram.BLOB.getCobolType()) || 
        (columnType==SQLType4HostProgram.VARBINARY.getCobolType()) || 
        (columnType==SQLType4HostProgram.ROWID.getCobolType()) || 
        (columnType==SQLType4HostProgram.CLOB.getCobolType()) || 
        (columnType==SQLType4HostProgram.DBCLOB.getCobolType()) ||
        (columnType == SQLType4HostProgram.XMLASBLOB.getCobolType()) ||
        (columnType == SQLType4HostProgram.XMLASCLOB.getCobolType()) ||
        (columnType == SQLType4HostProgram.XMLASDBCLOB.getCobolType())){
        valueLength=value.length()/2;
    }
    else if((columnType==SQLType4HostProgram.BIGINT.getCobolType()) || 
        (columnType==SQLType4HostProgram.DECIMAL.getCobolType()) || 
        (columnType==SQLType4HostProgram.DOUBLE.getCobolType()) || 
        (columnType==SQLType4HostProgram.INTEGER.getCobolType()) || 
        (columnType==SQLType4HostProgram.LEADING_SEPARATE.getCobolType()) || 
        (columnType==SQLType4HostProgram.REAL.getCobolType()) || 
        (columnType==SQLType4HostProgram.SMALLINT.getCobolType())){
        valueLength=1;
    }else{
        valueLength=value.length();
    }
    
    return valueLength;
  }
 
  private int getTypeLength(DapVariable variable){
    int typeLength=variable.getLength();
    // A declared length of 0 falls back to 32768.
    if(typeLength==0){
      typeLength=32768; //default when the variable has no declared length
    }
    return typeLength;
  }
 
  private String trimValueByLength(DapVariable variable,String value,int valueLength,int typeLength){
    int columnType=Integer.parseInt(variable.getType());
    
    // Values are never shortened here. Only non-numeric types whose declared length is at least
    // the value length can change at all.
    if((columnType!=SQLType4HostProgram.BIGINT.getCobolType()) && 
        (columnType!=SQLType4HostProgram.DECIMAL.getCobolType()) && 
        (columnType!=SQLType4HostProgram.DOUBLE.getCobolType()) && 
        (columnType!=SQLType4HostProgram.INTEGER.getCobolType()) && 
        (columnType!=SQLType4HostProgram.LEADING_SEPARATE.getCobolType()) && 
        (columnType!=SQLType4HostProgram.REAL.getCobolType()) && 
        (columnType!=SQLType4HostProgram.SMALLINT.getCobolType()) && 
        (columnType!=SQLType4HostProgram.DECFLOAT1.getCobolType()) && 
        (columnType!=SQLType4HostProgram.DECFLOAT2.getCobolType()) && 
        (typeLength >= valueLength)){
              
            // BINARY, GRAPHIC and CHAR values shorter than their declared length are right-padded
            // with spaces. Example: CHAR length 5 with "AB" gives "AB" followed by three spaces.
            if((typeLength > valueLength) && 
                (columnType == SQLType4HostProgram.BINARY.getCobolType() ||
                  columnType == SQLType4HostProgram.GRAPHIC.getCobolType() ||
                  columnType == SQLType4HostProgram.CHAR.getCobolType()) ){
              StringBuilder sb=new StringBuilder(value);
              int blankLength=typeLength-valueLength;
              for(int i=0; i<blankLength; i++){
                sb.append(" ");
              }
              
              value=sb.toString();
            }
      }
  
  return value;
  }
  
  
  /**
   * extract out the method to get preparedStatement , help to add/manipulate the sql statement
   * 
   * @param sql
   * @param handler
   * @param connection
   * @return
   */ 
  private PreparedStatement getSQLPreparedStatement(String sql, DB2ConnectionHandler handler,
      Connection connection){
    // Non-DDL form of the preparation helper below.
    return getSQLPreparedStatement(sql, handler, connection, false);
  }
  
  /**
   * extract out the method to get preparedStatement , help to add/manipulate the sql statement
   * @param sql
   * @param handler
   * @param connection
   * @param isDDL
   * @return
   */
  private PreparedStatement getSQLPreparedStatement(String sql, DB2ConnectionHandler handler,
      Connection connection, boolean isDDL){
    // In LEARN mode the SQL is prepared directly on the connection; in SIMULATE mode a recorded
    // prepareCall is replayed under the virtual schema. Any other mode or a null connection gives
    // null, and every failure is logged and also gives null.
    PreparedStatement stmt = null;
    if(connection != null){
      if(handler.getMode() == Mode.LEARN){
        try {
          stmt = connection.prepareStatement(sql);
        } catch (SQLException e) {
          log.log(Level.ERROR, e, e.getMessage());
        }
      }
      else if(handler.getMode() == Mode.SIMULATE){
        try {
          RecordedInvocation prepare = new RecordedInvocation(
              com.talnoro.gotno.jdbc.fsm.reflect.Connection.prepareCall_String,
              new Object[] {sql}, isDDL);

          stmt = (PreparedStatement) prepare.replay(handler, connection, handler.getVirtualDBSchema(), 
              VendorSupport.DB2, handler.getSimulationSupport(), true);
        } catch (SQLException e) {
          log.log(Level.ERROR, e, e.getMessage());
        } catch (IllegalArgumentException e) {
          log.log(Level.ERROR, e, e.getMessage());
        } catch (IllegalAccessException e) {
          log.log(Level.ERROR, e, e.getMessage());
        } catch (InvocationTargetException e) {
          log.log(Level.ERROR, e, e.getMessage());
        } catch (ClassNotFoundException e) {
          log.log(Level.ERROR, e, e.getMessage());
        } catch (SecurityException e) {
          log.log(Level.ERROR, e, e.getMessage());
        } catch (NoSuchMethodException e) {
          log.log(Level.ERROR, e, e.getMessage());
        }
      }
    }
    return stmt;
  }
  
  protected List<String> getRecordURLs(List<DatabaseRecorder> recorders){
    // Collects the recording URL of each recorder in list order; a null list gives an empty list.
    List<String> retVal = new ArrayList<String>();
    if(recorders != null){
      for(DatabaseRecorder recorder : recorders){
          retVal.add(recorder.getRecordingURL());
      }
    }
    return retVal;
  }
  
  /**
   * This method checks whether the controllers are in Hybrid Mode and gives a warning if there any
   * controller in hybrid mode.
   * 
   * @param methodName_P the current method who invoke this check
   * @param controllers_P the list of hybrid enabled controllers
   * @return true if there is any controller in hybrid mode else false
   */
  public boolean checkIfControllersInBybridMode(final String methodName_P,
      final List<DatabaseController> controllers_P){
    // The check and the warning text are delegated to DB2zAgentUtils; this method only logs
    // through this class's logger and returns the result.
    boolean inHybridMode = DB2zAgentUtils.hasHybridControllerModes(controllers_P);
    if(inHybridMode){
      DB2zAgentUtils.logWarningMessageForHybridControllerModes(log, methodName_P, controllers_P);
    }
    return inHybridMode;
  }
  
  /**
   * @param sqlStatement_P
   * @return the original sqlStatement if no DISTICT op statement is found, else return a new SQLStatement 
   * with DISTINCT op replaced with appropriate SQL Statement.
   */
  protected ASTNode transformDistinctOp4SqlStatement(ASTNode sqlStatement_P) {
    // Rewrites each predicate that holds a _distinct_op0 or _distinct_op1 node into explicit null
    // tests. For sides A and B, a _distinct_op1 predicate becomes ((A IS NOT NULL AND B IS NOT
    // NULL AND A = B) OR (A IS NULL AND B IS NULL)), and a _distinct_op0 predicate becomes the
    // same text inside NOT(...).
    DistinctOpVisitor distinctOpVisitor = new DistinctOpVisitor();
    sqlStatement_P.accept(distinctOpVisitor);
    List<_distinct_op0> distinctOpNodes = distinctOpVisitor.getDistinctOpNodes();
    List<_distinct_op1> notDistinctOpNodes = distinctOpVisitor.getNotDistinctOpNodes();
    // With neither kind present, the same node is returned and nothing is parsed again.
    if (distinctOpNodes.size() == 0 && notDistinctOpNodes.size() == 0) {
      return sqlStatement_P;
    }
    Map<IAst, String> replacementStringMap = new HashMap<IAst, String>();
    for (_distinct_op0 distinctOpNode : distinctOpNodes) {
      IAst parentPredicate = distinctOpNode.getParent();
      String leftVar = null;
      String rightVar = null;
      // The predicate is either a _predicate23, whose sides are expressions, or a _predicate24,
      // whose sides are group expressions; any other parent would fail the cast in the else
      // branch.
      if (parentPredicate instanceof _predicate23) {
        _predicate23 parent = (_predicate23) parentPredicate;
        leftVar = parent.get_expr().toString();
        rightVar = parent.get_expr3().toString();
      } else {
        _predicate24 parent = (_predicate24) parentPredicate;
        leftVar = parent.get_group_expr().toString();
        rightVar = parent.get_group_expr3().toString();
      }
      StringBuilder replacement = new StringBuilder("NOT(");
      generateNotDistinctEqualStatement(replacement, leftVar, rightVar);
      replacement.append(")");
      replacementStringMap.put(parentPredicate, replacement.toString());
    }
    
    for (_distinct_op1 notDistinctOpNode : notDistinctOpNodes) {
      IAst parentPredicate = notDistinctOpNode.getParent();
      String leftVar = null;
      String rightVar = null;
      if (parentPredicate instanceof _predicate23) {
        _predicate23 parent = (_predicate23) parentPredicate;
        leftVar = parent.get_expr().toString();
        rightVar = parent.get_expr3().toString();
      } else {
        _predicate24 parent = (_predicate24) parentPredicate;
        leftVar = parent.get_group_expr().toString();
        rightVar = parent.get_group_expr3().toString();
      }
      StringBuilder replacement = new StringBuilder("(");
      generateNotDistinctEqualStatement(replacement, leftVar, rightVar);
      replacement.append(")");
      replacementStringMap.put(parentPredicate, replacement.toString());
    }
    String originalSQL = sqlStatement_P.toString();
    for (IAst key : replacementStringMap.keySet()) {
      // The replacement works on text: every literal occurrence of the predicate's printed text in
      // the statement text is replaced, so the predicate's toString must appear inside the
      // statement's toString.
      originalSQL = originalSQL.replaceAll("(?:" + Pattern.quote(key.toString()) + ")"
          , Matcher.quoteReplacement(replacementStringMap.get(key)));
    }
    // The rewritten text is parsed again, and the primary node comes from the handler chosen by
    // StatementVisitor, which the cast assumes extends this class.
    SQLStatement sqlStmt = DB2zAgentUtils.parseSQL(originalSQL);
    StatementVisitor stmtVisitor = new StatementVisitor();
    sqlStmt.accept(stmtVisitor);
    return ((COBOLSQLStatementHandlerImpl)stmtVisitor.getStatementHandler()).getPrimarySQLStatement();
  }

  private void generateNotDistinctEqualStatement(StringBuilder replacement, String leftVar,
      String rightVar) {
    // Builds the null-safe equality text: both sides are non-null and equal, or both are null.
    replacement.append("(");
    replacement.append(leftVar);
    replacement.append(" IS NOT NULL AND ");
    replacement.append(rightVar);
    replacement.append(" IS NOT NULL AND ");
    replacement.append(leftVar);
    replacement.append(" = ");
    replacement.append(rightVar);
    replacement.append(")");

    replacement.append(" OR (");
    replacement.append(leftVar);
    replacement.append(" IS NULL AND ");
    replacement.append(rightVar);
    replacement.append(" IS NULL)");
  }

  /**
   * 
   * @param passthru
   * @param handler
   * @param conn
   * @param variables
   * @return true if the virtual result set is empty or could not be obtained,
   *         false if it has at least one row
   */
  protected boolean areVirtualResultsEmpty(DB2zPassthruHelper passthru, DB2ConnectionHandler handler,
      Connection conn, DapVariable[] variables, ParameterHandler helper, String preparedSQLStatement){
    // Runs the statement on the virtual connection and reports whether it returned no rows. True
    // also covers a null result and an SQLException, which additionally sets the SQL code in the
    // variables.
    ResultSet result = null;

    try {
      result = processSimulation(handler, conn, variables, helper, preparedSQLStatement);
      if(result != null && result.next()){
        return false;
      }
    } catch (SQLException e) {
      log.log(Level.ERROR, e, e.getMessage());
      DB2zAgentUtils.setSQLCode(e,variables);

    }finally {
      try {
        if(result != null && !result.isClosed()) {
          result.close();
        }
      } catch (SQLException e) {
        log.log(Level.ERROR, e, e.getMessage());
        DB2zAgentUtils.setSQLCode(e,variables);
      }
      try {
        // Closes the statement field that processSimulation assigned, so after this call the field
        // refers to a closed statement.
        if(statement != null && !statement.isClosed()) {
          statement.close();
        }
      } catch (SQLException e) {
        log.log(Level.ERROR, e, e.getMessage());
        DB2zAgentUtils.setSQLCode(e,variables);
      }
    }

    return true;
  }

  /**
   * execute Simulation
   * @param handler
   * @param conn
   * @param variables
   * @param helper
   * @return
   *
   * @throws SQLException
   */
  protected ResultSet processSimulation(DB2ConnectionHandler handler, Connection conn,
      DapVariable[] variables, ParameterHandler helper,
      String preparedSQLStatement) throws SQLException {
    // Prepares into the statement field. Reflection failures give null, while an
    // InvocationTargetException goes to the Derby XML fallback, and a statement returned by that
    // fallback replaces the field.
    try {
      statement = getPreparedStatement(null, null, handler, 
        preparedSQLStatement, conn);

    } catch (IllegalArgumentException e) {
      log.log(Level.ERROR, e, e.getMessage());
      return null;
    } catch (IllegalAccessException e) {
      log.log(Level.ERROR, e, e.getMessage());
      return null;
    } catch (InvocationTargetException e) {
      log.log(Level.DEBUG, e, e.getMessage());
      PreparedStatement xmlStatement = handleXMLColumnForDerby(null, null, handler, preparedSQLStatement, conn, e);
      if(xmlStatement != null){
        this.statement = xmlStatement;
      }
    } catch (SecurityException e) {
      log.log(Level.ERROR, e, e.getMessage());
      return null;
    } catch (ClassNotFoundException e) {
      log.log(Level.ERROR, e, e.getMessage());
      return null;
    } catch (NoSuchMethodException e) {
      log.log(Level.ERROR, e, e.getMessage());
      return null;
    }

    // Parameters bind in order to the first variable of the same name; a name with no variable
    // does not use up an index.
    int index = 1;
    if(helper.getParameterNames() != null) {
      for (String parameterName : helper.getParameterNames()) {
        for (int i = 0; i < variables.length; i++) {
          if (parameterName.equals(variables[i].getName())) {
            DB2zAgentUtils.setTypedValueToPreparedStatement(statement, index++, variables[i]);
            break;
          }
        }
      }
    }
    // The statement stays open after execute and is held in the field, so the caller, such as
    // areVirtualResultsEmpty, is responsible for closing it.
    if(statement!=null){
      boolean isResultSet = statement.execute();
      if (isResultSet) {
        return statement.getResultSet();
      }
    }
    return null;
  }
}
