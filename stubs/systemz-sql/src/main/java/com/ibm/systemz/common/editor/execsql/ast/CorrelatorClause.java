// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast.CorrelatorClause): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class CorrelatorClause extends ASTNode {
    private final I_corl_nm _corl_nm;

    public CorrelatorClause(IToken leftIToken, IToken rightIToken, I_corl_nm _corl_nm) {
        super(leftIToken, rightIToken);
        this._corl_nm = _corl_nm;
        addChild(_corl_nm);
    }

    public I_corl_nm get_corl_nm() {
        return _corl_nm;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
