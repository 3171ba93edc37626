/*
 * Collects SubSelect nodes in the order the walk meets them. preVisit lets the walk enter only
 * statement, select, query, select-clause, into-from, from-list and query-primary nodes, and visit
 * returns true, so matching children of a SubSelect are searched too. Run the tree's accept with
 * this visitor, then read getSubSelects.
 */
package com.hcl.products.test.it.dbgzagent.visitors;

import com.ibm.systemz.common.editor.execsql.ast.AbstractVisitor;
import com.ibm.systemz.common.editor.execsql.ast.ISQLStatement;
import com.ibm.systemz.common.editor.execsql.ast.I_from_list;
import com.ibm.systemz.common.editor.execsql.ast.I_into_from;
import com.ibm.systemz.common.editor.execsql.ast.I_query_primary;
import com.ibm.systemz.common.editor.execsql.ast.I_query_spec;
import com.ibm.systemz.common.editor.execsql.ast.I_query_stmt;
import com.ibm.systemz.common.editor.execsql.ast.I_sel_clause;
import com.ibm.systemz.common.editor.execsql.ast.I_select_stmt;
import com.ibm.systemz.common.editor.execsql.ast.I_sql_stmt;
import com.ibm.systemz.common.editor.execsql.ast.SubSelect;

import java.util.ArrayList;
import java.util.List;

import lpg.runtime.IAst;

public class SubSelectVisitor extends AbstractVisitor {

	/**
	 * Created on the first SubSelect found, so it stays null when none were seen.
	 */
	private List<SubSelect> subSelects;
     
    @Override
    public void unimplementedVisitor(final String s) {
        ;
    }
    
    @Override
    public boolean preVisit(final IAst element)
    {
    	if ((element instanceof ISQLStatement)||(element instanceof I_sql_stmt)
    			||(element instanceof I_select_stmt)||(element instanceof I_query_stmt)
    			||(element instanceof I_query_spec)||(element instanceof I_sel_clause)
    			||(element instanceof I_into_from)||(element instanceof I_from_list)||(element instanceof I_query_primary))
    	return true;
    	else
    	return false;
    
    }
    @Override
    public boolean visit(final SubSelect s)
    {
    	if(subSelects == null) {
    		subSelects = new ArrayList<SubSelect>();
    	}
    	subSelects.add(s);
    	return true;
    }
    
    /**
     * Returns null, not an empty list, when the walk found no SubSelect.
     */
    public List<SubSelect> getSubSelects() {
    	return subSelects;
    }
}
