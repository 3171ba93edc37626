// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._scalar_subquery): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _scalar_subquery extends ASTNode implements I_expr {
    private final FullSelect _query_expr;

    public _scalar_subquery(IToken leftIToken, IToken rightIToken, FullSelect _query_expr) {
        super(leftIToken, rightIToken);
        this._query_expr = _query_expr;
        addChild(_query_expr);
    }

    public FullSelect get_query_expr() {
        return _query_expr;
    }
}
