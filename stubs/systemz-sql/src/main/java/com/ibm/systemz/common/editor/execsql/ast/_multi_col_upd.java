// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._multi_col_upd): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _multi_col_upd extends ASTNode implements I_set_clause {
    private final _field_nam_lst _field_nam_lst;
    private final I_upd_src_cl _upd_src_cl;

    public _multi_col_upd(IToken leftIToken, IToken rightIToken, _field_nam_lst _field_nam_lst, I_upd_src_cl _upd_src_cl) {
        super(leftIToken, rightIToken);
        this._field_nam_lst = _field_nam_lst;
        addChild(_field_nam_lst);
        this._upd_src_cl = _upd_src_cl;
        addChild(_upd_src_cl);
    }

    public _field_nam_lst get_field_nam_lst() {
        return _field_nam_lst;
    }

    public I_upd_src_cl get_upd_src_cl() {
        return _upd_src_cl;
    }
}
