/*
 * Walks a parsed SQL tree and collects two kinds of option node. Generated-column specs and
 * create-index option lists go into optionNodes. Sequence or identity option items go into
 * identityOptions. preVisit limits the walk to statement, table-definition, column, index and
 * identity-option nodes, so option nodes under any other kind of node are never reached. Both
 * lists start null and are created on the first add, and nothing clears them, so one instance
 * accumulates across every tree it is accepted on.
 */
package com.hcl.products.test.it.dbgzagent.visitors;

import com.ibm.systemz.common.editor.execsql.ast.ASTNode;
import com.ibm.systemz.common.editor.execsql.ast.AbstractVisitor;
import com.ibm.systemz.common.editor.execsql.ast.ISQLStatement;
import com.ibm.systemz.common.editor.execsql.ast.I_cfield_list;
import com.ibm.systemz.common.editor.execsql.ast.I_create_index_option_list;
import com.ibm.systemz.common.editor.execsql.ast.I_ct_index;
import com.ibm.systemz.common.editor.execsql.ast.I_ct_tabbase;
import com.ibm.systemz.common.editor.execsql.ast.I_gencol_spec;
import com.ibm.systemz.common.editor.execsql.ast.I_identity_opt;
import com.ibm.systemz.common.editor.execsql.ast.I_indexed_table_with_col_list;
import com.ibm.systemz.common.editor.execsql.ast.I_seq_optlist;
import com.ibm.systemz.common.editor.execsql.ast.I_seq_opts;
import com.ibm.systemz.common.editor.execsql.ast.I_sql_stmt;
import com.ibm.systemz.common.editor.execsql.ast.I_tfield;
import com.ibm.systemz.common.editor.execsql.ast.I_tfield_cl;
import com.ibm.systemz.common.editor.execsql.ast._create_index_option_list;
import com.ibm.systemz.common.editor.execsql.ast._gencol_spec0;
import com.ibm.systemz.common.editor.execsql.ast._gencol_spec1;
import com.ibm.systemz.common.editor.execsql.ast._identity_attr;
import com.ibm.systemz.common.editor.execsql.ast._seq_item0;
import com.ibm.systemz.common.editor.execsql.ast._seq_item1;
import com.ibm.systemz.common.editor.execsql.ast._seq_item2;
import com.ibm.systemz.common.editor.execsql.ast._seq_item3;
import com.ibm.systemz.common.editor.execsql.ast._seq_item4;
import com.ibm.systemz.common.editor.execsql.ast._seq_start;

import java.util.ArrayList;
import java.util.List;

import lpg.runtime.IAst;

public class OptionNodeVisitor extends AbstractVisitor {
    
    /**
     * Filled by addElement in visit order, and stays null until the first generated-column spec or
     * index option list is seen, so getOptionNodes returns null rather than an empty list when
     * nothing matched.
     */
    private List<ASTNode> optionNodes = null;
    /**
     * Filled by addOptionNodeForCreateTable with each sequence option item in visit order; null
     * until the first one.
     */
    private List<I_seq_opts> identityOptions = null;

    /**
     * Node types with no specific visit method land here and are ignored.
     */
    @Override
    public void unimplementedVisitor(String s) {}
    
    public List<I_seq_opts> getIdentityOptions() {
        return identityOptions;
    }
    
    @Override
    public boolean preVisit(IAst element) {
      // Whitelist of node kinds the walk may enter; any other node makes this return false, so
      // neither it nor its subtree is visited.
      if(element instanceof I_tfield_cl 
            || element instanceof I_ct_tabbase 
            || element instanceof I_tfield 
            || element instanceof I_cfield_list
            || element instanceof I_gencol_spec 
            || element instanceof I_ct_index 
            || element instanceof I_indexed_table_with_col_list 
            || element instanceof I_create_index_option_list 
            || element instanceof ISQLStatement 
            || element instanceof I_sql_stmt 
            || element instanceof I_identity_opt
            || element instanceof I_seq_optlist 
            || element instanceof _identity_attr
            ) { 
        return true; 
     }      
     return false;
   }
    
    @Override
    public boolean visit(_gencol_spec1 n) {
        // Returning true lets the walk go into the spec's children first, and endVisit records the
        // spec itself afterwards, so anything collected from its subtree is added before it.
        return true;
    }
    
    @Override
    public void endVisit(_gencol_spec1 n) {
        addElement((ASTNode)n);
    }
    
    private void addElement(ASTNode n) {
       if(optionNodes == null) {
           optionNodes = new ArrayList<ASTNode>();
       }
       optionNodes.add(n);
    }
    
    @Override
    public boolean visit(_gencol_spec0 n) {
        return true;
    }
    
    @Override
    public void endVisit(_gencol_spec0 n) {
        addElement((ASTNode)n);
    }
    
    @Override
    public boolean visit(_create_index_option_list n) {
        // Returning false skips the option list's children, but endVisit still runs for this node
        // and records the whole list as one entry.
        return false;
    }
    
    @Override
    public void endVisit(_create_index_option_list n) {
        addElement((ASTNode)n);
    }

    @Override
    public boolean visit(_seq_item0 n) {
        addOptionNodeForCreateTable(n);
        // Returning false stops descent below the item; the item itself is the recorded unit.
        return false;
    }

    @Override
    public boolean visit(_seq_start n) {
        addOptionNodeForCreateTable(n);
        return false;
    }
    @Override
    public boolean visit(_seq_item1 n) {
        addOptionNodeForCreateTable(n);
        return false;
    }

    @Override
    public boolean visit(_seq_item2 n) {
        addOptionNodeForCreateTable(n);
        return false;
    }

    @Override
    public boolean visit(_seq_item3 n) {
        addOptionNodeForCreateTable(n);
        return false;
    }

    @Override
    public boolean visit(_seq_item4 n) {
        addOptionNodeForCreateTable(n);
        return false;
    }

    public List<ASTNode> getOptionNodes() {
        return optionNodes;
    }
    
    /**
     * Takes any I_seq_opts, so _seq_start and the five _seq_item variants all go into the one
     * list, in the order they are visited.
     */
    private void addOptionNodeForCreateTable(I_seq_opts n) {
        if(identityOptions == null) {
            identityOptions = new ArrayList<I_seq_opts> ();
        }
        identityOptions.add(n);
    }
    
}
