// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._upd_src_lst1): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _upd_src_lst1 extends ASTNode implements I_upd_src_cl {
    private final I_upd_src_item _upd_src_item;
    private final ASTNode _upd_src_lst;

    public _upd_src_lst1(IToken leftIToken, IToken rightIToken, I_upd_src_item _upd_src_item, ASTNode _upd_src_lst) {
        super(leftIToken, rightIToken);
        this._upd_src_item = _upd_src_item;
        addChild(_upd_src_item);
        this._upd_src_lst = _upd_src_lst;
        addChild(_upd_src_lst);
    }

    public I_upd_src_item get_upd_src_item() {
        return _upd_src_item;
    }

    public ASTNode get_upd_src_lst() {
        return _upd_src_lst;
    }
}
