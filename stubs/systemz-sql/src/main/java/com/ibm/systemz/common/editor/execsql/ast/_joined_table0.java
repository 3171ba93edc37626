// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._joined_table0): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _joined_table0 extends ASTNode implements I_joined_table, I_table_ref {
    private final I_table_ref _table_ref;
    private final I_table_ref _table_ref4;

    public _joined_table0(IToken leftIToken, IToken rightIToken, I_table_ref _table_ref, I_table_ref _table_ref4) {
        super(leftIToken, rightIToken);
        this._table_ref = _table_ref;
        addChild(_table_ref);
        this._table_ref4 = _table_ref4;
        addChild(_table_ref4);
    }

    public I_table_ref get_table_ref() {
        return _table_ref;
    }

    public I_table_ref get_table_ref4() {
        return _table_ref4;
    }
}
