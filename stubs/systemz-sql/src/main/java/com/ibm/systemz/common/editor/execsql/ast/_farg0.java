// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._farg0): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _farg0 extends ASTNode implements I_farg, I_farg_cl {
    private final I_expr _expr;

    public _farg0(IToken leftIToken, IToken rightIToken, I_expr _expr) {
        super(leftIToken, rightIToken);
        this._expr = _expr;
        addChild(_expr);
    }

    public I_expr get_expr() {
        return _expr;
    }
}
