// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast.SQLStatement): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class SQLStatement extends ASTNode implements ISQLStatement {
    private final I_sql_stmt _sql_stmt;

    public SQLStatement(IToken leftIToken, IToken rightIToken, I_sql_stmt _sql_stmt) {
        super(leftIToken, rightIToken);
        this._sql_stmt = _sql_stmt;
        addChild(_sql_stmt);
    }

    public I_sql_stmt get_sql_stmt() {
        return _sql_stmt;
    }
}
