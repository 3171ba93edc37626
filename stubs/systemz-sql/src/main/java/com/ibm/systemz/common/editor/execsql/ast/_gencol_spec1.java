// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._gencol_spec1): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _gencol_spec1 extends ASTNode implements I_gencol_spec {
    private final I_identity_opt _identity_opt;

    public _gencol_spec1(IToken leftIToken, IToken rightIToken, I_identity_opt _identity_opt) {
        super(leftIToken, rightIToken);
        this._identity_opt = _identity_opt;
        addChild(_identity_opt);
    }

    public I_identity_opt get_identity_opt() {
        return _identity_opt;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
