// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._alter_index_add_column): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _alter_index_add_column extends ASTNode {
    private final ASTNode _index_column;

    public _alter_index_add_column(IToken leftIToken, IToken rightIToken, ASTNode _index_column) {
        super(leftIToken, rightIToken);
        this._index_column = _index_column;
        addChild(_index_column);
    }

    public ASTNode get_index_column() {
        return _index_column;
    }
}
