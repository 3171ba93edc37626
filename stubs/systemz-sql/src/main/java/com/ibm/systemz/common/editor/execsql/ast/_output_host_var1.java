// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._output_host_var1): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _output_host_var1 extends ASTNode {
    private final I_iref _iref;
    private final I_oref _oref;

    public _output_host_var1(IToken leftIToken, IToken rightIToken, I_iref _iref, I_oref _oref) {
        super(leftIToken, rightIToken);
        this._iref = _iref;
        addChild(_iref);
        this._oref = _oref;
        addChild(_oref);
    }

    public I_iref get_iref() {
        return _iref;
    }

    public I_oref get_oref() {
        return _oref;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
