// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._drop_stat): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _drop_stat extends ASTNode implements I_sql_stmt, I_drop_stat {
    private final I_dstat _dstat;

    public _drop_stat(IToken leftIToken, IToken rightIToken, I_dstat _dstat) {
        super(leftIToken, rightIToken);
        this._dstat = _dstat;
        addChild(_dstat);
    }

    public I_dstat get_dstat() {
        return _dstat;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
