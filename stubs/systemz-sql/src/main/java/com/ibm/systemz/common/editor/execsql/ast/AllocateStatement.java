// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast.AllocateStatement): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class AllocateStatement extends ASTNode implements I_sql_stmt {
    private final ASTNode _cursor_dclid;
    private final ASTNode _rslocv;

    public AllocateStatement(IToken leftIToken, IToken rightIToken, ASTNode _cursor_dclid, ASTNode _rslocv) {
        super(leftIToken, rightIToken);
        this._cursor_dclid = _cursor_dclid;
        addChild(_cursor_dclid);
        this._rslocv = _rslocv;
        addChild(_rslocv);
    }

    public ASTNode get_cursor_dclid() {
        return _cursor_dclid;
    }

    public ASTNode get_rslocv() {
        return _rslocv;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
