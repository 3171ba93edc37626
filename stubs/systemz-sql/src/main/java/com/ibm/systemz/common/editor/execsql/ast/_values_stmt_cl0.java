// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._values_stmt_cl0): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _values_stmt_cl0 extends ASTNode implements I_values_stmt_cl {
    private final I_row_expr _row_expr;

    public _values_stmt_cl0(IToken leftIToken, IToken rightIToken, I_row_expr _row_expr) {
        super(leftIToken, rightIToken);
        this._row_expr = _row_expr;
        addChild(_row_expr);
    }

    public I_row_expr get_row_expr() {
        return _row_expr;
    }
}
