// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast.SelectClause): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class SelectClause extends ASTNode implements I_query_term, I_sel_clause {
    private final ASTNodeToken _Star;
    private final I_sel_expr_cl _sel_expr_cl;
    private final I_into_from _into_from;

    public SelectClause(IToken leftIToken, IToken rightIToken, ASTNodeToken _Star, I_sel_expr_cl _sel_expr_cl, I_into_from _into_from) {
        super(leftIToken, rightIToken);
        this._Star = _Star;
        addChild(_Star);
        this._sel_expr_cl = _sel_expr_cl;
        addChild(_sel_expr_cl);
        this._into_from = _into_from;
        addChild(_into_from);
    }

    public ASTNodeToken getStar() {
        return _Star;
    }

    public I_sel_expr_cl get_sel_expr_cl() {
        return _sel_expr_cl;
    }

    public I_into_from get_into_from() {
        return _into_from;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
