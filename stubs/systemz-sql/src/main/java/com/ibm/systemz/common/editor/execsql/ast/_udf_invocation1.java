// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._udf_invocation1): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _udf_invocation1 extends ASTNode implements I_expr {
    private final I_farg_cl _farg_cl;
    private final ASTNode _udf_inv_name;

    public _udf_invocation1(IToken leftIToken, IToken rightIToken, I_farg_cl _farg_cl, ASTNode _udf_inv_name) {
        super(leftIToken, rightIToken);
        this._farg_cl = _farg_cl;
        addChild(_farg_cl);
        this._udf_inv_name = _udf_inv_name;
        addChild(_udf_inv_name);
    }

    public I_farg_cl get_farg_cl() {
        return _farg_cl;
    }

    public ASTNode get_udf_inv_name() {
        return _udf_inv_name;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
