// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast.InsertStatement): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class InsertStatement extends ASTNode implements I_sql_stmt {
    private final I_receiver _receiver;
    private final I_insert_spec _insert_spec;

    public InsertStatement(IToken leftIToken, IToken rightIToken, I_receiver _receiver, I_insert_spec _insert_spec) {
        super(leftIToken, rightIToken);
        this._receiver = _receiver;
        addChild(_receiver);
        this._insert_spec = _insert_spec;
        addChild(_insert_spec);
    }

    public I_receiver get_receiver() {
        return _receiver;
    }

    public I_insert_spec get_insert_spec() {
        return _insert_spec;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
