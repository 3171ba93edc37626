// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._table_ref2): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _table_ref2 extends ASTNode implements I_table_ref {
    private final FullSelect _query_expr;

    public _table_ref2(IToken leftIToken, IToken rightIToken, FullSelect _query_expr) {
        super(leftIToken, rightIToken);
        this._query_expr = _query_expr;
        addChild(_query_expr);
    }

    public FullSelect get_query_expr() {
        return _query_expr;
    }
}
