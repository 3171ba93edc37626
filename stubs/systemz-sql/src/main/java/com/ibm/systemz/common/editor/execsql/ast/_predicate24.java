// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._predicate24): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _predicate24 extends ASTNode implements I_predicate, I_boolean {
    private final ASTNode _group_expr;
    private final ASTNode _group_expr3;

    public _predicate24(IToken leftIToken, IToken rightIToken, ASTNode _group_expr, ASTNode _group_expr3) {
        super(leftIToken, rightIToken);
        this._group_expr = _group_expr;
        addChild(_group_expr);
        this._group_expr3 = _group_expr3;
        addChild(_group_expr3);
    }

    public ASTNode get_group_expr() {
        return _group_expr;
    }

    public ASTNode get_group_expr3() {
        return _group_expr3;
    }
}
