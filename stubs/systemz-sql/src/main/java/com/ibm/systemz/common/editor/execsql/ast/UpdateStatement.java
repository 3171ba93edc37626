// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast.UpdateStatement): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class UpdateStatement extends ASTNode implements I_sql_stmt {
    private final I_searched_cond _searched_cond;
    private final I_table_name _table_name;
    private final ASTNode _table_var_nm;

    public UpdateStatement(IToken leftIToken, IToken rightIToken, I_searched_cond _searched_cond, I_table_name _table_name, ASTNode _table_var_nm) {
        super(leftIToken, rightIToken);
        this._searched_cond = _searched_cond;
        addChild(_searched_cond);
        this._table_name = _table_name;
        addChild(_table_name);
        this._table_var_nm = _table_var_nm;
        addChild(_table_var_nm);
    }

    public I_searched_cond get_searched_cond() {
        return _searched_cond;
    }

    public I_table_name get_table_name() {
        return _table_name;
    }

    public ASTNode get_table_var_nm() {
        return _table_var_nm;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
