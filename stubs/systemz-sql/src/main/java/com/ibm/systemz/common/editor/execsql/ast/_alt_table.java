// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._alt_table): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _alt_table extends ASTNode implements I_alter_stat {
    private final I_table_name _table_name;

    public _alt_table(IToken leftIToken, IToken rightIToken, I_table_name _table_name) {
        super(leftIToken, rightIToken);
        this._table_name = _table_name;
        addChild(_table_name);
    }

    public I_table_name get_table_name() {
        return _table_name;
    }
}
