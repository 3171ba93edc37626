// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast.SQLStmt): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class SQLStmt extends ASTNode implements I_sql_stmt {
    private final ASTNode _access_stmt;
    private final ASTNode _ddl_stmt;

    public SQLStmt(IToken leftIToken, IToken rightIToken, ASTNode _access_stmt, ASTNode _ddl_stmt) {
        super(leftIToken, rightIToken);
        this._access_stmt = _access_stmt;
        addChild(_access_stmt);
        this._ddl_stmt = _ddl_stmt;
        addChild(_ddl_stmt);
    }

    public ASTNode get_access_stmt() {
        return _access_stmt;
    }

    public ASTNode get_ddl_stmt() {
        return _ddl_stmt;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
