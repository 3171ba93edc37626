// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._opt_set_clause): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _opt_set_clause extends ASTNode implements I_opt_set_clause {
    private final I_set_claus_cl _set_claus_cl;

    public _opt_set_clause(IToken leftIToken, IToken rightIToken, I_set_claus_cl _set_claus_cl) {
        super(leftIToken, rightIToken);
        this._set_claus_cl = _set_claus_cl;
        addChild(_set_claus_cl);
    }

    public I_set_claus_cl get_set_claus_cl() {
        return _set_claus_cl;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
