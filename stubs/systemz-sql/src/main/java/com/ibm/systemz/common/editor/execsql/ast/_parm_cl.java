// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._parm_cl): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _parm_cl extends ASTNode implements I_parm_cl {
    private final I_parm_cl _parm_cl;
    private final I_parg _parg;

    public _parm_cl(IToken leftIToken, IToken rightIToken, I_parm_cl _parm_cl, I_parg _parg) {
        super(leftIToken, rightIToken);
        this._parm_cl = _parm_cl;
        addChild(_parm_cl);
        this._parg = _parg;
        addChild(_parg);
    }

    public I_parm_cl get_parm_cl() {
        return _parm_cl;
    }

    public I_parg get_parg() {
        return _parg;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
