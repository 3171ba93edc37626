// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._assoc_stmt): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _assoc_stmt extends ASTNode implements I_assoc_stmt {
    private final ASTNode _opt_name;

    public _assoc_stmt(IToken leftIToken, IToken rightIToken, ASTNode _opt_name) {
        super(leftIToken, rightIToken);
        this._opt_name = _opt_name;
        addChild(_opt_name);
    }

    public ASTNode get_opt_name() {
        return _opt_name;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
