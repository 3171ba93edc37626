// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._for_n_rows): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _for_n_rows extends ASTNode {
    private final I_n_rows _n_rows;

    public _for_n_rows(IToken leftIToken, IToken rightIToken, I_n_rows _n_rows) {
        super(leftIToken, rightIToken);
        this._n_rows = _n_rows;
        addChild(_n_rows);
    }

    public I_n_rows get_n_rows() {
        return _n_rows;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
