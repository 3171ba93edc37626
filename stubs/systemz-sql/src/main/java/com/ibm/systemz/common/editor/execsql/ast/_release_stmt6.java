// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._release_stmt6): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _release_stmt6 extends ASTNode implements I_sql_stmt {
    private final ASTNode _svptname;

    public _release_stmt6(IToken leftIToken, IToken rightIToken, ASTNode _svptname) {
        super(leftIToken, rightIToken);
        this._svptname = _svptname;
        addChild(_svptname);
    }

    public ASTNode get_svptname() {
        return _svptname;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
