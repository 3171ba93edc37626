// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._execute_stmt1): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _execute_stmt1 extends ASTNode implements I_execute_stmt {
    private final I_using_clause _using_clause;
    private final SQLIdentifier _stmt_name;

    public _execute_stmt1(IToken leftIToken, IToken rightIToken, I_using_clause _using_clause, SQLIdentifier _stmt_name) {
        super(leftIToken, rightIToken);
        this._using_clause = _using_clause;
        addChild(_using_clause);
        this._stmt_name = _stmt_name;
        addChild(_stmt_name);
    }

    public I_using_clause get_using_clause() {
        return _using_clause;
    }

    public SQLIdentifier get_stmt_name() {
        return _stmt_name;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
