// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._rowexpr_item_cl1): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _rowexpr_item_cl1 extends ASTNode implements I_rowexpr_item_cl {
    private final I_rowexpr_item _rowexpr_item;
    private final I_rowexpr_item_cl _rowexpr_item_cl;

    public _rowexpr_item_cl1(IToken leftIToken, IToken rightIToken, I_rowexpr_item _rowexpr_item, I_rowexpr_item_cl _rowexpr_item_cl) {
        super(leftIToken, rightIToken);
        this._rowexpr_item = _rowexpr_item;
        addChild(_rowexpr_item);
        this._rowexpr_item_cl = _rowexpr_item_cl;
        addChild(_rowexpr_item_cl);
    }

    public I_rowexpr_item get_rowexpr_item() {
        return _rowexpr_item;
    }

    public I_rowexpr_item_cl get_rowexpr_item_cl() {
        return _rowexpr_item_cl;
    }
}
