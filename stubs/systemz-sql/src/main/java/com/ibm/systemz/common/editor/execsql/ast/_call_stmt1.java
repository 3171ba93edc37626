// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._call_stmt1): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _call_stmt1 extends ASTNode implements I_call_stmt {
    private final ASTNode _proc_name;

    public _call_stmt1(IToken leftIToken, IToken rightIToken, ASTNode _proc_name) {
        super(leftIToken, rightIToken);
        this._proc_name = _proc_name;
        addChild(_proc_name);
    }

    public ASTNode get_proc_name() {
        return _proc_name;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
