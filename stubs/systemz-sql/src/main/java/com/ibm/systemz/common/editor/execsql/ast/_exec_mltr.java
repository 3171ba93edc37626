// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._exec_mltr): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _exec_mltr extends ASTNode {
    private final I_using_clause _using_clause;
    private final _for_n_rows _for_n_rows;

    public _exec_mltr(IToken leftIToken, IToken rightIToken, I_using_clause _using_clause, _for_n_rows _for_n_rows) {
        super(leftIToken, rightIToken);
        this._using_clause = _using_clause;
        addChild(_using_clause);
        this._for_n_rows = _for_n_rows;
        addChild(_for_n_rows);
    }

    public I_using_clause get_using_clause() {
        return _using_clause;
    }

    public _for_n_rows get_for_n_rows() {
        return _for_n_rows;
    }
}
