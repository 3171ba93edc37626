// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._svpt_stmt): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _svpt_stmt extends ASTNode implements I_sql_stmt {
    private final ASTNode _svptname;
    private final _unique_cl _unique_cl;

    public _svpt_stmt(IToken leftIToken, IToken rightIToken, ASTNode _svptname, _unique_cl _unique_cl) {
        super(leftIToken, rightIToken);
        this._svptname = _svptname;
        addChild(_svptname);
        this._unique_cl = _unique_cl;
        addChild(_unique_cl);
    }

    public ASTNode get_svptname() {
        return _svptname;
    }

    public _unique_cl get_unique_cl() {
        return _unique_cl;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
