// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._execute_stmt2): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _execute_stmt2 extends ASTNode implements I_execute_stmt {
    private final _exec_mltr _exec_mltr;
    private final SQLIdentifier _stmt_name;

    public _execute_stmt2(IToken leftIToken, IToken rightIToken, _exec_mltr _exec_mltr, SQLIdentifier _stmt_name) {
        super(leftIToken, rightIToken);
        this._exec_mltr = _exec_mltr;
        addChild(_exec_mltr);
        this._stmt_name = _stmt_name;
        addChild(_stmt_name);
    }

    public _exec_mltr get_exec_mltr() {
        return _exec_mltr;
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
