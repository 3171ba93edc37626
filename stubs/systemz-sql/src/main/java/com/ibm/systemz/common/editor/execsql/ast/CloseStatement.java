// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast.CloseStatement): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class CloseStatement extends ASTNode implements I_sql_stmt {
    private final ASTNode _cursor_name;

    public CloseStatement(IToken leftIToken, IToken rightIToken, ASTNode _cursor_name) {
        super(leftIToken, rightIToken);
        this._cursor_name = _cursor_name;
        addChild(_cursor_name);
    }

    public ASTNode get_cursor_name() {
        return _cursor_name;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
