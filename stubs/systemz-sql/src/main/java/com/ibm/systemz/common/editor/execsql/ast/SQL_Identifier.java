// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast.SQL_Identifier): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class SQL_Identifier extends ASTNode implements I_var_ref, I_field_nam_item_update, I_field_nam_cl_update {
    private final ASTNode _ident1;
    private final ASTNode _ident3;
    private final ASTNode _ident2;

    public SQL_Identifier(IToken leftIToken, IToken rightIToken, ASTNode _ident1, ASTNode _ident3, ASTNode _ident2) {
        super(leftIToken, rightIToken);
        this._ident1 = _ident1;
        addChild(_ident1);
        this._ident3 = _ident3;
        addChild(_ident3);
        this._ident2 = _ident2;
        addChild(_ident2);
    }

    public ASTNode getident1() {
        return _ident1;
    }

    public ASTNode getident3() {
        return _ident3;
    }

    public ASTNode getident2() {
        return _ident2;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
