// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast.SelectStatement): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class SelectStatement extends ASTNode implements I_sql_stmt, I_select_stmt {
    private final I_query_stmt _query_stmt;

    public SelectStatement(IToken leftIToken, IToken rightIToken, I_query_stmt _query_stmt) {
        super(leftIToken, rightIToken);
        this._query_stmt = _query_stmt;
        addChild(_query_stmt);
    }

    public I_query_stmt get_query_stmt() {
        return _query_stmt;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
