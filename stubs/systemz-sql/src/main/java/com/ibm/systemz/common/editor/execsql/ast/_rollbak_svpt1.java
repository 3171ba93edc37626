// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._rollbak_svpt1): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _rollbak_svpt1 extends ASTNode implements I_rollbak_svpt {
    private final I_svpt_cl _svpt_cl;

    public _rollbak_svpt1(IToken leftIToken, IToken rightIToken, I_svpt_cl _svpt_cl) {
        super(leftIToken, rightIToken);
        this._svpt_cl = _svpt_cl;
        addChild(_svpt_cl);
    }

    public I_svpt_cl get_svpt_cl() {
        return _svpt_cl;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
