// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._sel_expr1): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _sel_expr1 extends ASTNode implements I_sel_expr {
    private final Isql3_identifier _sql3_identifier;

    public _sel_expr1(IToken leftIToken, IToken rightIToken, Isql3_identifier _sql3_identifier) {
        super(leftIToken, rightIToken);
        this._sql3_identifier = _sql3_identifier;
        addChild(_sql3_identifier);
    }

    public Isql3_identifier getsql3_identifier() {
        return _sql3_identifier;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
