// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._values_into_stmt): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _values_into_stmt extends ASTNode implements I_sql_stmt {
    private final I_values_stmt_cl _values_stmt_cl;
    private final ASTNode _item_ref_cl;
    private final ASTNodeToken _INTO;

    public _values_into_stmt(IToken leftIToken, IToken rightIToken, I_values_stmt_cl _values_stmt_cl, ASTNode _item_ref_cl, ASTNodeToken _INTO) {
        super(leftIToken, rightIToken);
        this._values_stmt_cl = _values_stmt_cl;
        addChild(_values_stmt_cl);
        this._item_ref_cl = _item_ref_cl;
        addChild(_item_ref_cl);
        this._INTO = _INTO;
        addChild(_INTO);
    }

    public I_values_stmt_cl get_values_stmt_cl() {
        return _values_stmt_cl;
    }

    public ASTNode get_item_ref_cl() {
        return _item_ref_cl;
    }

    public ASTNodeToken getINTO() {
        return _INTO;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
