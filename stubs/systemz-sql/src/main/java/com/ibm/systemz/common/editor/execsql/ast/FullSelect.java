// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast.FullSelect): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class FullSelect extends ASTNode implements I_query_expr, I_query_stmt, I_insert_spec, I_upd_src_cl {
    private final I_query_term _query_term;
    private final ASTNode _union_kw;
    private final FullSelect _query_expr;
    private final ASTNode _except_kw;

    public FullSelect(IToken leftIToken, IToken rightIToken, I_query_term _query_term, ASTNode _union_kw, FullSelect _query_expr, ASTNode _except_kw) {
        super(leftIToken, rightIToken);
        this._query_term = _query_term;
        addChild(_query_term);
        this._union_kw = _union_kw;
        addChild(_union_kw);
        this._query_expr = _query_expr;
        addChild(_query_expr);
        this._except_kw = _except_kw;
        addChild(_except_kw);
    }

    public I_query_term get_query_term() {
        return _query_term;
    }

    public ASTNode get_union_kw() {
        return _union_kw;
    }

    public FullSelect get_query_expr() {
        return _query_expr;
    }

    public ASTNode get_except_kw() {
        return _except_kw;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
