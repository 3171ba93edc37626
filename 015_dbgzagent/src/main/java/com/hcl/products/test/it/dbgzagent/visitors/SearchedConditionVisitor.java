/*
 * Pulls four parts from a statement's tree: its WHERE clause, a WHERE CURRENT OF cursor name, a
 * rowset row index given as an integer literal or a host variable, and the SET clause list.
 * preVisit admits only these clause kinds plus host references and integers. The rowset visit and
 * endVisit pair raises and lowers a flag, so host references and integers count only inside a
 * rowset clause. A getter whose part was absent returns null, or -1 for the row index.
 */
package com.hcl.products.test.it.dbgzagent.visitors;

import com.ibm.systemz.common.editor.execsql.ast.AbstractVisitor;
import com.ibm.systemz.common.editor.execsql.ast.I_integer;
import com.ibm.systemz.common.editor.execsql.ast.I_opt_set_clause;
import com.ibm.systemz.common.editor.execsql.ast.I_rowset_clause;
import com.ibm.systemz.common.editor.execsql.ast.I_searched_cond;
import com.ibm.systemz.common.editor.execsql.ast.I_set_claus_cl;
import com.ibm.systemz.common.editor.execsql.ast.I_where_clause;
import com.ibm.systemz.common.editor.execsql.ast.I_where_current;
import com.ibm.systemz.common.editor.execsql.ast.QualifiedHostReference;
import com.ibm.systemz.common.editor.execsql.ast._integer;
import com.ibm.systemz.common.editor.execsql.ast._opt_set_clause;
import com.ibm.systemz.common.editor.execsql.ast._rowset_clause;
import com.ibm.systemz.common.editor.execsql.ast._where_clause;
import com.ibm.systemz.common.editor.execsql.ast._where_current;

import lpg.runtime.IAst;

public class SearchedConditionVisitor extends AbstractVisitor {

    private I_where_clause whereClause = null;
    
    private String whereCurrentCursorName = null;
    
    /**
     * -1 means no literal row number was found; getRowIndex boxes this int, so it never returns
     * null.
     */
    private int rowIndex = -1;
    
    private QualifiedHostReference rowIndexVariable = null;
    
    private I_set_claus_cl setClause = null;
    
    private boolean isRowIndex = false;
    
    public String getWhereCureentCursor() {
        return whereCurrentCursorName;
    }
    
    public I_where_clause getWhereClause() {
        return whereClause;
    }
    
    public Integer getRowIndex() {
        return rowIndex;
    }
    
    public QualifiedHostReference getRowIndexVariable() {
        return rowIndexVariable;
    }
    
    public I_set_claus_cl getSetClause() {
        return setClause;
    }
    
    @Override
    public void unimplementedVisitor(String s) {        
    }
    
    @Override
    public boolean preVisit(IAst element) {   
        
        if(element instanceof I_searched_cond || element instanceof I_where_clause || element instanceof I_where_current || element instanceof I_rowset_clause || element instanceof I_opt_set_clause) {
            return true;
        } else if(element instanceof QualifiedHostReference || element instanceof I_integer) {
            return true;
        }
        return false;
    }
    
    @Override
    public boolean visit(_where_clause node) {
        // Stores the whole clause and returns false, so host references and integers in the WHERE
        // condition never reach the row-index visits.
        whereClause = node;
        return false;
    }
    
    @Override
    public boolean visit(_where_current node) {
    	
    	whereCurrentCursorName = node.get_cursor_name().toString();
        // Clears any row number set earlier, so when a rowset literal is visited before WHERE
        // CURRENT OF, getRowIndex reports -1.
        rowIndex = -1;
        return false;
    }
    
    @Override
    public boolean visit(_rowset_clause node) {
        // Stays true while the rowset clause's subtree is walked; endVisit clears it so integers
        // and host references after the clause are ignored.
        isRowIndex = true;
        return true;
    }
    
    @Override
    public void endVisit(_rowset_clause node) {
        isRowIndex = false;
    }
    
    @Override
    public boolean visit(QualifiedHostReference node) {
        if(isRowIndex) {
            rowIndexVariable = node;
        }
        return false;
    }
    
    @Override
    public boolean visit(_integer node) {
        if(isRowIndex) {
            // A literal 10 gives rowIndex 10. Text that is not a plain decimal int, such as a
            // value too large for int, throws NumberFormatException.
            rowIndex = Integer.parseInt(node.toString());
        }
        return false;
    }
    
    @Override
    public boolean visit(_opt_set_clause node) {
        // Keeps only the clause list inside the SET clause and returns false, so its contents are
        // not walked here.
        setClause = node.get_set_claus_cl();
        return false;
    }
}
