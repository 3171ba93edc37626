// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._col_name_list): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _col_name_list extends ASTNode implements I_col_name_list {
    private final SQLIdentifier _col_name;
    private final I_col_name_list _col_name_list;

    public _col_name_list(IToken leftIToken, IToken rightIToken, SQLIdentifier _col_name, I_col_name_list _col_name_list) {
        super(leftIToken, rightIToken);
        this._col_name = _col_name;
        addChild(_col_name);
        this._col_name_list = _col_name_list;
        addChild(_col_name_list);
    }

    public SQLIdentifier get_col_name() {
        return _col_name;
    }

    public I_col_name_list get_col_name_list() {
        return _col_name_list;
    }
}
