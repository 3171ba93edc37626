// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast.AbstractVisitor): visit/endVisit for each node kind, each calling unimplementedVisitor by default.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IAst;
import lpg.runtime.IAstVisitor;

public abstract class AbstractVisitor implements IAstVisitor {

    public abstract void unimplementedVisitor(String s);

    public boolean preVisit(IAst element) {
        return true;
    }

    public void postVisit(IAst element) {
    }

    public boolean visit(ASTNode n) {
        unimplementedVisitor("visit(ASTNode)");
        return true;
    }

    public void endVisit(ASTNode n) {
        unimplementedVisitor("endVisit(ASTNode)");
    }

    public boolean visit(AllocateStatement n) {
        unimplementedVisitor("visit(AllocateStatement)");
        return true;
    }

    public void endVisit(AllocateStatement n) {
        unimplementedVisitor("endVisit(AllocateStatement)");
    }

    public boolean visit(CloseStatement n) {
        unimplementedVisitor("visit(CloseStatement)");
        return true;
    }

    public void endVisit(CloseStatement n) {
        unimplementedVisitor("endVisit(CloseStatement)");
    }

    public boolean visit(CorrelatorClause n) {
        unimplementedVisitor("visit(CorrelatorClause)");
        return true;
    }

    public void endVisit(CorrelatorClause n) {
        unimplementedVisitor("endVisit(CorrelatorClause)");
    }

    public boolean visit(CursorDeclaration n) {
        unimplementedVisitor("visit(CursorDeclaration)");
        return true;
    }

    public void endVisit(CursorDeclaration n) {
        unimplementedVisitor("endVisit(CursorDeclaration)");
    }

    public boolean visit(DeleteStatement n) {
        unimplementedVisitor("visit(DeleteStatement)");
        return true;
    }

    public void endVisit(DeleteStatement n) {
        unimplementedVisitor("endVisit(DeleteStatement)");
    }

    public boolean visit(FetchStatement n) {
        unimplementedVisitor("visit(FetchStatement)");
        return true;
    }

    public void endVisit(FetchStatement n) {
        unimplementedVisitor("endVisit(FetchStatement)");
    }

    public boolean visit(FullSelect n) {
        unimplementedVisitor("visit(FullSelect)");
        return true;
    }

    public void endVisit(FullSelect n) {
        unimplementedVisitor("endVisit(FullSelect)");
    }

    public boolean visit(HostParameter n) {
        unimplementedVisitor("visit(HostParameter)");
        return true;
    }

    public void endVisit(HostParameter n) {
        unimplementedVisitor("endVisit(HostParameter)");
    }

    public boolean visit(InsertStatement n) {
        unimplementedVisitor("visit(InsertStatement)");
        return true;
    }

    public void endVisit(InsertStatement n) {
        unimplementedVisitor("endVisit(InsertStatement)");
    }

    public boolean visit(IntoFrom n) {
        unimplementedVisitor("visit(IntoFrom)");
        return true;
    }

    public void endVisit(IntoFrom n) {
        unimplementedVisitor("endVisit(IntoFrom)");
    }

    public boolean visit(OpenStatement n) {
        unimplementedVisitor("visit(OpenStatement)");
        return true;
    }

    public void endVisit(OpenStatement n) {
        unimplementedVisitor("endVisit(OpenStatement)");
    }

    public boolean visit(QualifiedHostReference n) {
        unimplementedVisitor("visit(QualifiedHostReference)");
        return true;
    }

    public void endVisit(QualifiedHostReference n) {
        unimplementedVisitor("endVisit(QualifiedHostReference)");
    }

    public boolean visit(SQLIdentifier n) {
        unimplementedVisitor("visit(SQLIdentifier)");
        return true;
    }

    public void endVisit(SQLIdentifier n) {
        unimplementedVisitor("endVisit(SQLIdentifier)");
    }

    public boolean visit(SQLStmt n) {
        unimplementedVisitor("visit(SQLStmt)");
        return true;
    }

    public void endVisit(SQLStmt n) {
        unimplementedVisitor("endVisit(SQLStmt)");
    }

    public boolean visit(SQL_Identifier n) {
        unimplementedVisitor("visit(SQL_Identifier)");
        return true;
    }

    public void endVisit(SQL_Identifier n) {
        unimplementedVisitor("endVisit(SQL_Identifier)");
    }

    public boolean visit(SelectClause n) {
        unimplementedVisitor("visit(SelectClause)");
        return true;
    }

    public void endVisit(SelectClause n) {
        unimplementedVisitor("endVisit(SelectClause)");
    }

    public boolean visit(SelectStatement n) {
        unimplementedVisitor("visit(SelectStatement)");
        return true;
    }

    public void endVisit(SelectStatement n) {
        unimplementedVisitor("endVisit(SelectStatement)");
    }

    public boolean visit(SubSelect n) {
        unimplementedVisitor("visit(SubSelect)");
        return true;
    }

    public void endVisit(SubSelect n) {
        unimplementedVisitor("endVisit(SubSelect)");
    }

    public boolean visit(Table_name n) {
        unimplementedVisitor("visit(Table_name)");
        return true;
    }

    public void endVisit(Table_name n) {
        unimplementedVisitor("endVisit(Table_name)");
    }

    public boolean visit(UpdateStatement n) {
        unimplementedVisitor("visit(UpdateStatement)");
        return true;
    }

    public void endVisit(UpdateStatement n) {
        unimplementedVisitor("endVisit(UpdateStatement)");
    }

    public boolean visit(_alt_sequence n) {
        unimplementedVisitor("visit(_alt_sequence)");
        return true;
    }

    public void endVisit(_alt_sequence n) {
        unimplementedVisitor("endVisit(_alt_sequence)");
    }

    public boolean visit(_alt_view n) {
        unimplementedVisitor("visit(_alt_view)");
        return true;
    }

    public void endVisit(_alt_view n) {
        unimplementedVisitor("endVisit(_alt_view)");
    }

    public boolean visit(_altab0 n) {
        unimplementedVisitor("visit(_altab0)");
        return true;
    }

    public void endVisit(_altab0 n) {
        unimplementedVisitor("endVisit(_altab0)");
    }

    public boolean visit(_altab18 n) {
        unimplementedVisitor("visit(_altab18)");
        return true;
    }

    public void endVisit(_altab18 n) {
        unimplementedVisitor("endVisit(_altab18)");
    }

    public boolean visit(_alter_index_with_options n) {
        unimplementedVisitor("visit(_alter_index_with_options)");
        return true;
    }

    public void endVisit(_alter_index_with_options n) {
        unimplementedVisitor("endVisit(_alter_index_with_options)");
    }

    public boolean visit(_assoc_stmt n) {
        unimplementedVisitor("visit(_assoc_stmt)");
        return true;
    }

    public void endVisit(_assoc_stmt n) {
        unimplementedVisitor("endVisit(_assoc_stmt)");
    }

    public boolean visit(_call_stmt0 n) {
        unimplementedVisitor("visit(_call_stmt0)");
        return true;
    }

    public void endVisit(_call_stmt0 n) {
        unimplementedVisitor("endVisit(_call_stmt0)");
    }

    public boolean visit(_call_stmt1 n) {
        unimplementedVisitor("visit(_call_stmt1)");
        return true;
    }

    public void endVisit(_call_stmt1 n) {
        unimplementedVisitor("endVisit(_call_stmt1)");
    }

    public boolean visit(_commit_stmt0 n) {
        unimplementedVisitor("visit(_commit_stmt0)");
        return true;
    }

    public void endVisit(_commit_stmt0 n) {
        unimplementedVisitor("endVisit(_commit_stmt0)");
    }

    public boolean visit(_commit_stmt1 n) {
        unimplementedVisitor("visit(_commit_stmt1)");
        return true;
    }

    public void endVisit(_commit_stmt1 n) {
        unimplementedVisitor("endVisit(_commit_stmt1)");
    }

    public boolean visit(_create_index_option_list n) {
        unimplementedVisitor("visit(_create_index_option_list)");
        return true;
    }

    public void endVisit(_create_index_option_list n) {
        unimplementedVisitor("endVisit(_create_index_option_list)");
    }

    public boolean visit(_csopt0 n) {
        unimplementedVisitor("visit(_csopt0)");
        return true;
    }

    public void endVisit(_csopt0 n) {
        unimplementedVisitor("endVisit(_csopt0)");
    }

    public boolean visit(_csopt1 n) {
        unimplementedVisitor("visit(_csopt1)");
        return true;
    }

    public void endVisit(_csopt1 n) {
        unimplementedVisitor("endVisit(_csopt1)");
    }

    public boolean visit(_csopt2 n) {
        unimplementedVisitor("visit(_csopt2)");
        return true;
    }

    public void endVisit(_csopt2 n) {
        unimplementedVisitor("endVisit(_csopt2)");
    }

    public boolean visit(_csopt3 n) {
        unimplementedVisitor("visit(_csopt3)");
        return true;
    }

    public void endVisit(_csopt3 n) {
        unimplementedVisitor("endVisit(_csopt3)");
    }

    public boolean visit(_csopt4 n) {
        unimplementedVisitor("visit(_csopt4)");
        return true;
    }

    public void endVisit(_csopt4 n) {
        unimplementedVisitor("endVisit(_csopt4)");
    }

    public boolean visit(_csopt5 n) {
        unimplementedVisitor("visit(_csopt5)");
        return true;
    }

    public void endVisit(_csopt5 n) {
        unimplementedVisitor("endVisit(_csopt5)");
    }

    public boolean visit(_csopt6 n) {
        unimplementedVisitor("visit(_csopt6)");
        return true;
    }

    public void endVisit(_csopt6 n) {
        unimplementedVisitor("endVisit(_csopt6)");
    }

    public boolean visit(_ct_view1 n) {
        unimplementedVisitor("visit(_ct_view1)");
        return true;
    }

    public void endVisit(_ct_view1 n) {
        unimplementedVisitor("endVisit(_ct_view1)");
    }

    public boolean visit(_distinct_op0 n) {
        unimplementedVisitor("visit(_distinct_op0)");
        return true;
    }

    public void endVisit(_distinct_op0 n) {
        unimplementedVisitor("endVisit(_distinct_op0)");
    }

    public boolean visit(_distinct_op1 n) {
        unimplementedVisitor("visit(_distinct_op1)");
        return true;
    }

    public void endVisit(_distinct_op1 n) {
        unimplementedVisitor("endVisit(_distinct_op1)");
    }

    public boolean visit(_drop_stat n) {
        unimplementedVisitor("visit(_drop_stat)");
        return true;
    }

    public void endVisit(_drop_stat n) {
        unimplementedVisitor("endVisit(_drop_stat)");
    }

    public boolean visit(_execimm_stmt n) {
        unimplementedVisitor("visit(_execimm_stmt)");
        return true;
    }

    public void endVisit(_execimm_stmt n) {
        unimplementedVisitor("endVisit(_execimm_stmt)");
    }

    public boolean visit(_execute_stmt0 n) {
        unimplementedVisitor("visit(_execute_stmt0)");
        return true;
    }

    public void endVisit(_execute_stmt0 n) {
        unimplementedVisitor("endVisit(_execute_stmt0)");
    }

    public boolean visit(_execute_stmt1 n) {
        unimplementedVisitor("visit(_execute_stmt1)");
        return true;
    }

    public void endVisit(_execute_stmt1 n) {
        unimplementedVisitor("endVisit(_execute_stmt1)");
    }

    public boolean visit(_execute_stmt2 n) {
        unimplementedVisitor("visit(_execute_stmt2)");
        return true;
    }

    public void endVisit(_execute_stmt2 n) {
        unimplementedVisitor("endVisit(_execute_stmt2)");
    }

    public boolean visit(_field_nam_cl_update0 n) {
        unimplementedVisitor("visit(_field_nam_cl_update0)");
        return true;
    }

    public void endVisit(_field_nam_cl_update0 n) {
        unimplementedVisitor("endVisit(_field_nam_cl_update0)");
    }

    public boolean visit(_for_n_rows n) {
        unimplementedVisitor("visit(_for_n_rows)");
        return true;
    }

    public void endVisit(_for_n_rows n) {
        unimplementedVisitor("endVisit(_for_n_rows)");
    }

    public boolean visit(_from_list0 n) {
        unimplementedVisitor("visit(_from_list0)");
        return true;
    }

    public void endVisit(_from_list0 n) {
        unimplementedVisitor("endVisit(_from_list0)");
    }

    public boolean visit(_from_list1 n) {
        unimplementedVisitor("visit(_from_list1)");
        return true;
    }

    public void endVisit(_from_list1 n) {
        unimplementedVisitor("endVisit(_from_list1)");
    }

    public boolean visit(_gencol_spec0 n) {
        unimplementedVisitor("visit(_gencol_spec0)");
        return true;
    }

    public void endVisit(_gencol_spec0 n) {
        unimplementedVisitor("endVisit(_gencol_spec0)");
    }

    public boolean visit(_gencol_spec1 n) {
        unimplementedVisitor("visit(_gencol_spec1)");
        return true;
    }

    public void endVisit(_gencol_spec1 n) {
        unimplementedVisitor("endVisit(_gencol_spec1)");
    }

    public boolean visit(_integer n) {
        unimplementedVisitor("visit(_integer)");
        return true;
    }

    public void endVisit(_integer n) {
        unimplementedVisitor("endVisit(_integer)");
    }

    public boolean visit(_merge_stmt n) {
        unimplementedVisitor("visit(_merge_stmt)");
        return true;
    }

    public void endVisit(_merge_stmt n) {
        unimplementedVisitor("endVisit(_merge_stmt)");
    }

    public boolean visit(_opt_set_clause n) {
        unimplementedVisitor("visit(_opt_set_clause)");
        return true;
    }

    public void endVisit(_opt_set_clause n) {
        unimplementedVisitor("endVisit(_opt_set_clause)");
    }

    public boolean visit(_output_host_var0 n) {
        unimplementedVisitor("visit(_output_host_var0)");
        return true;
    }

    public void endVisit(_output_host_var0 n) {
        unimplementedVisitor("endVisit(_output_host_var0)");
    }

    public boolean visit(_output_host_var1 n) {
        unimplementedVisitor("visit(_output_host_var1)");
        return true;
    }

    public void endVisit(_output_host_var1 n) {
        unimplementedVisitor("endVisit(_output_host_var1)");
    }

    public boolean visit(_parm_cl n) {
        unimplementedVisitor("visit(_parm_cl)");
        return true;
    }

    public void endVisit(_parm_cl n) {
        unimplementedVisitor("endVisit(_parm_cl)");
    }

    public boolean visit(_prepare_stmt0 n) {
        unimplementedVisitor("visit(_prepare_stmt0)");
        return true;
    }

    public void endVisit(_prepare_stmt0 n) {
        unimplementedVisitor("endVisit(_prepare_stmt0)");
    }

    public boolean visit(_query_mod0 n) {
        unimplementedVisitor("visit(_query_mod0)");
        return true;
    }

    public void endVisit(_query_mod0 n) {
        unimplementedVisitor("endVisit(_query_mod0)");
    }

    public boolean visit(_query_mod1 n) {
        unimplementedVisitor("visit(_query_mod1)");
        return true;
    }

    public void endVisit(_query_mod1 n) {
        unimplementedVisitor("endVisit(_query_mod1)");
    }

    public boolean visit(_query_mod3 n) {
        unimplementedVisitor("visit(_query_mod3)");
        return true;
    }

    public void endVisit(_query_mod3 n) {
        unimplementedVisitor("endVisit(_query_mod3)");
    }

    public boolean visit(_query_mod7 n) {
        unimplementedVisitor("visit(_query_mod7)");
        return true;
    }

    public void endVisit(_query_mod7 n) {
        unimplementedVisitor("endVisit(_query_mod7)");
    }

    public boolean visit(_query_term n) {
        unimplementedVisitor("visit(_query_term)");
        return true;
    }

    public void endVisit(_query_term n) {
        unimplementedVisitor("endVisit(_query_term)");
    }

    public boolean visit(_rollbak_stmt0 n) {
        unimplementedVisitor("visit(_rollbak_stmt0)");
        return true;
    }

    public void endVisit(_rollbak_stmt0 n) {
        unimplementedVisitor("endVisit(_rollbak_stmt0)");
    }

    public boolean visit(_rollbak_stmt1 n) {
        unimplementedVisitor("visit(_rollbak_stmt1)");
        return true;
    }

    public void endVisit(_rollbak_stmt1 n) {
        unimplementedVisitor("endVisit(_rollbak_stmt1)");
    }

    public boolean visit(_rollbak_svpt0 n) {
        unimplementedVisitor("visit(_rollbak_svpt0)");
        return true;
    }

    public void endVisit(_rollbak_svpt0 n) {
        unimplementedVisitor("endVisit(_rollbak_svpt0)");
    }

    public boolean visit(_release_stmt6 n) {
        unimplementedVisitor("visit(_release_stmt6)");
        return true;
    }

    public void endVisit(_release_stmt6 n) {
        unimplementedVisitor("endVisit(_release_stmt6)");
    }

    public boolean visit(_rollbak_svpt1 n) {
        unimplementedVisitor("visit(_rollbak_svpt1)");
        return true;
    }

    public void endVisit(_rollbak_svpt1 n) {
        unimplementedVisitor("endVisit(_rollbak_svpt1)");
    }

    public boolean visit(_rowset_clause n) {
        unimplementedVisitor("visit(_rowset_clause)");
        return true;
    }

    public void endVisit(_rowset_clause n) {
        unimplementedVisitor("endVisit(_rowset_clause)");
    }

    public boolean visit(_sel_expr0 n) {
        unimplementedVisitor("visit(_sel_expr0)");
        return true;
    }

    public void endVisit(_sel_expr0 n) {
        unimplementedVisitor("endVisit(_sel_expr0)");
    }

    public boolean visit(_sel_expr1 n) {
        unimplementedVisitor("visit(_sel_expr1)");
        return true;
    }

    public void endVisit(_sel_expr1 n) {
        unimplementedVisitor("endVisit(_sel_expr1)");
    }

    public boolean visit(_sel_expr_cl0 n) {
        unimplementedVisitor("visit(_sel_expr_cl0)");
        return true;
    }

    public void endVisit(_sel_expr_cl0 n) {
        unimplementedVisitor("endVisit(_sel_expr_cl0)");
    }

    public boolean visit(_seq_expr0 n) {
        unimplementedVisitor("visit(_seq_expr0)");
        return true;
    }

    public void endVisit(_seq_expr0 n) {
        unimplementedVisitor("endVisit(_seq_expr0)");
    }

    public boolean visit(_seq_expr2 n) {
        unimplementedVisitor("visit(_seq_expr2)");
        return true;
    }

    public void endVisit(_seq_expr2 n) {
        unimplementedVisitor("endVisit(_seq_expr2)");
    }

    public boolean visit(_seq_expr3 n) {
        unimplementedVisitor("visit(_seq_expr3)");
        return true;
    }

    public void endVisit(_seq_expr3 n) {
        unimplementedVisitor("endVisit(_seq_expr3)");
    }

    public boolean visit(_seq_item0 n) {
        unimplementedVisitor("visit(_seq_item0)");
        return true;
    }

    public void endVisit(_seq_item0 n) {
        unimplementedVisitor("endVisit(_seq_item0)");
    }

    public boolean visit(_seq_item1 n) {
        unimplementedVisitor("visit(_seq_item1)");
        return true;
    }

    public void endVisit(_seq_item1 n) {
        unimplementedVisitor("endVisit(_seq_item1)");
    }

    public boolean visit(_seq_item2 n) {
        unimplementedVisitor("visit(_seq_item2)");
        return true;
    }

    public void endVisit(_seq_item2 n) {
        unimplementedVisitor("endVisit(_seq_item2)");
    }

    public boolean visit(_seq_item3 n) {
        unimplementedVisitor("visit(_seq_item3)");
        return true;
    }

    public void endVisit(_seq_item3 n) {
        unimplementedVisitor("endVisit(_seq_item3)");
    }

    public boolean visit(_seq_item4 n) {
        unimplementedVisitor("visit(_seq_item4)");
        return true;
    }

    public void endVisit(_seq_item4 n) {
        unimplementedVisitor("endVisit(_seq_item4)");
    }

    public boolean visit(_seq_name n) {
        unimplementedVisitor("visit(_seq_name)");
        return true;
    }

    public void endVisit(_seq_name n) {
        unimplementedVisitor("endVisit(_seq_name)");
    }

    public boolean visit(_seq_start n) {
        unimplementedVisitor("visit(_seq_start)");
        return true;
    }

    public void endVisit(_seq_start n) {
        unimplementedVisitor("endVisit(_seq_start)");
    }

    public boolean visit(_set_stmt n) {
        unimplementedVisitor("visit(_set_stmt)");
        return true;
    }

    public void endVisit(_set_stmt n) {
        unimplementedVisitor("endVisit(_set_stmt)");
    }

    public boolean visit(_sql_var_ref0 n) {
        unimplementedVisitor("visit(_sql_var_ref0)");
        return true;
    }

    public void endVisit(_sql_var_ref0 n) {
        unimplementedVisitor("endVisit(_sql_var_ref0)");
    }

    public boolean visit(_sql_var_ref1 n) {
        unimplementedVisitor("visit(_sql_var_ref1)");
        return true;
    }

    public void endVisit(_sql_var_ref1 n) {
        unimplementedVisitor("endVisit(_sql_var_ref1)");
    }

    public boolean visit(_svpt_stmt n) {
        unimplementedVisitor("visit(_svpt_stmt)");
        return true;
    }

    public void endVisit(_svpt_stmt n) {
        unimplementedVisitor("endVisit(_svpt_stmt)");
    }

    public boolean visit(_udf_invocation1 n) {
        unimplementedVisitor("visit(_udf_invocation1)");
        return true;
    }

    public void endVisit(_udf_invocation1 n) {
        unimplementedVisitor("endVisit(_udf_invocation1)");
    }

    public boolean visit(_values_into_stmt n) {
        unimplementedVisitor("visit(_values_into_stmt)");
        return true;
    }

    public void endVisit(_values_into_stmt n) {
        unimplementedVisitor("endVisit(_values_into_stmt)");
    }

    public boolean visit(_where_clause n) {
        unimplementedVisitor("visit(_where_clause)");
        return true;
    }

    public void endVisit(_where_clause n) {
        unimplementedVisitor("endVisit(_where_clause)");
    }

    public boolean visit(_where_current n) {
        unimplementedVisitor("visit(_where_current)");
        return true;
    }

    public void endVisit(_where_current n) {
        unimplementedVisitor("endVisit(_where_current)");
    }
}
