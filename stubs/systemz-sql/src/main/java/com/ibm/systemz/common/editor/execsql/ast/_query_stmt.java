// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._query_stmt): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _query_stmt extends ASTNode implements I_query_stmt {
    private final FullSelect _query_expr;
    private final I_query_modlist _query_modlist;

    public _query_stmt(IToken leftIToken, IToken rightIToken, FullSelect _query_expr, I_query_modlist _query_modlist) {
        super(leftIToken, rightIToken);
        this._query_expr = _query_expr;
        addChild(_query_expr);
        this._query_modlist = _query_modlist;
        addChild(_query_modlist);
    }

    public FullSelect get_query_expr() {
        return _query_expr;
    }

    public I_query_modlist get_query_modlist() {
        return _query_modlist;
    }
}
