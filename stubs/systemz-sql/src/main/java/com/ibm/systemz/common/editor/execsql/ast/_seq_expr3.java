// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._seq_expr3): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _seq_expr3 extends ASTNode implements I_seq_expr, I_expr {
    private final I_seq_name _seq_name;

    public _seq_expr3(IToken leftIToken, IToken rightIToken, I_seq_name _seq_name) {
        super(leftIToken, rightIToken);
        this._seq_name = _seq_name;
        addChild(_seq_name);
    }

    public I_seq_name get_seq_name() {
        return _seq_name;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
