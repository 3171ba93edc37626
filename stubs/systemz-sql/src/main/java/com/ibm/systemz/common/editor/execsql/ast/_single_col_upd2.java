// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._single_col_upd2): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _single_col_upd2 extends ASTNode implements I_single_col_upd {
    private final I_field_nam_item_update _field_nam_item_update;
    private final I_expr _expr;

    public _single_col_upd2(IToken leftIToken, IToken rightIToken, I_field_nam_item_update _field_nam_item_update, I_expr _expr) {
        super(leftIToken, rightIToken);
        this._field_nam_item_update = _field_nam_item_update;
        addChild(_field_nam_item_update);
        this._expr = _expr;
        addChild(_expr);
    }

    public I_field_nam_item_update get_field_nam_item_update() {
        return _field_nam_item_update;
    }

    public I_expr get_expr() {
        return _expr;
    }
}
