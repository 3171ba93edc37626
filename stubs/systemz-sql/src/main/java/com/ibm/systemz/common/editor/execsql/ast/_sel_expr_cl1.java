// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._sel_expr_cl1): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _sel_expr_cl1 extends ASTNode implements I_sel_expr_cl {
    private final I_sel_expr _sel_expr;
    private final I_sel_expr_cl _sel_expr_cl;

    public _sel_expr_cl1(IToken leftIToken, IToken rightIToken, I_sel_expr _sel_expr, I_sel_expr_cl _sel_expr_cl) {
        super(leftIToken, rightIToken);
        this._sel_expr = _sel_expr;
        addChild(_sel_expr);
        this._sel_expr_cl = _sel_expr_cl;
        addChild(_sel_expr_cl);
    }

    public I_sel_expr get_sel_expr() {
        return _sel_expr;
    }

    public I_sel_expr_cl get_sel_expr_cl() {
        return _sel_expr_cl;
    }
}
