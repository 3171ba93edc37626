// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._query_term): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _query_term extends ASTNode implements I_query_term {
    private final ASTNode _intersect_kw;
    private final I_query_term _query_term;

    public _query_term(IToken leftIToken, IToken rightIToken, ASTNode _intersect_kw, I_query_term _query_term) {
        super(leftIToken, rightIToken);
        this._intersect_kw = _intersect_kw;
        addChild(_intersect_kw);
        this._query_term = _query_term;
        addChild(_query_term);
    }

    public ASTNode get_intersect_kw() {
        return _intersect_kw;
    }

    public I_query_term get_query_term() {
        return _query_term;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
