// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._sel_expr0): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _sel_expr0 extends ASTNode implements I_sel_expr {
    private final I_expr _expr;

    public _sel_expr0(IToken leftIToken, IToken rightIToken, I_expr _expr) {
        super(leftIToken, rightIToken);
        this._expr = _expr;
        addChild(_expr);
    }

    public I_expr get_expr() {
        return _expr;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
