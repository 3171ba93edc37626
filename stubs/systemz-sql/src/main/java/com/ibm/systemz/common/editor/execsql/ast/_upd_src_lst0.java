// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._upd_src_lst0): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _upd_src_lst0 extends ASTNode implements I_upd_src_cl {
    private final I_upd_src_item _upd_src_item3;
    private final I_upd_src_item _upd_src_item;

    public _upd_src_lst0(IToken leftIToken, IToken rightIToken, I_upd_src_item _upd_src_item3, I_upd_src_item _upd_src_item) {
        super(leftIToken, rightIToken);
        this._upd_src_item3 = _upd_src_item3;
        addChild(_upd_src_item3);
        this._upd_src_item = _upd_src_item;
        addChild(_upd_src_item);
    }

    public I_upd_src_item get_upd_src_item3() {
        return _upd_src_item3;
    }

    public I_upd_src_item get_upd_src_item() {
        return _upd_src_item;
    }
}
