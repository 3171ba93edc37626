// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._alter_index_option_list): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _alter_index_option_list extends ASTNode {
    private final ASTNode _alter_index_option;

    public _alter_index_option_list(IToken leftIToken, IToken rightIToken, ASTNode _alter_index_option) {
        super(leftIToken, rightIToken);
        this._alter_index_option = _alter_index_option;
        addChild(_alter_index_option);
    }

    public ASTNode get_alter_index_option() {
        return _alter_index_option;
    }
}
