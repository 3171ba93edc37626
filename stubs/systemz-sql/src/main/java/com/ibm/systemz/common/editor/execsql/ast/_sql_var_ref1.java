// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._sql_var_ref1): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _sql_var_ref1 extends ASTNode implements I_sql_var_ref {
    private final I_cvar_ref _cvar_ref;
    private final ASTNode _ciref;

    public _sql_var_ref1(IToken leftIToken, IToken rightIToken, I_cvar_ref _cvar_ref, ASTNode _ciref) {
        super(leftIToken, rightIToken);
        this._cvar_ref = _cvar_ref;
        addChild(_cvar_ref);
        this._ciref = _ciref;
        addChild(_ciref);
    }

    public I_cvar_ref get_cvar_ref() {
        return _cvar_ref;
    }

    public ASTNode get_ciref() {
        return _ciref;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
