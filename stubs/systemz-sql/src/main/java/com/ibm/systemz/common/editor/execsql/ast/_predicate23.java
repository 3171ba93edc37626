// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._predicate23): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _predicate23 extends ASTNode implements I_predicate, I_boolean {
    private final I_expr _expr;
    private final I_expr _expr3;

    public _predicate23(IToken leftIToken, IToken rightIToken, I_expr _expr, I_expr _expr3) {
        super(leftIToken, rightIToken);
        this._expr = _expr;
        addChild(_expr);
        this._expr3 = _expr3;
        addChild(_expr3);
    }

    public I_expr get_expr() {
        return _expr;
    }

    public I_expr get_expr3() {
        return _expr3;
    }
}
