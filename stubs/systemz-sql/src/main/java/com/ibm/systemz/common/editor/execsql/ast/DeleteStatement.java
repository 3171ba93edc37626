// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast.DeleteStatement): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class DeleteStatement extends ASTNode implements I_sql_stmt {
    private final I_searched_cond _searched_cond;

    public DeleteStatement(IToken leftIToken, IToken rightIToken, I_searched_cond _searched_cond) {
        super(leftIToken, rightIToken);
        this._searched_cond = _searched_cond;
        addChild(_searched_cond);
    }

    public I_searched_cond get_searched_cond() {
        return _searched_cond;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
