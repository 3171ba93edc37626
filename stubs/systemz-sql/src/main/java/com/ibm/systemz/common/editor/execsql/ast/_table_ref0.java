// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._table_ref0): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _table_ref0 extends ASTNode implements I_table_ref {
    private final I_table_name _table_name;

    public _table_ref0(IToken leftIToken, IToken rightIToken, I_table_name _table_name) {
        super(leftIToken, rightIToken);
        this._table_name = _table_name;
        addChild(_table_name);
    }

    public I_table_name get_table_name() {
        return _table_name;
    }
}
