// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._prepare_stmt0): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _prepare_stmt0 extends ASTNode implements I_prepare_stmt {
    private final SQLIdentifier _stmt_name;
    private final I_string_spec _string_spec;

    public _prepare_stmt0(IToken leftIToken, IToken rightIToken, SQLIdentifier _stmt_name, I_string_spec _string_spec) {
        super(leftIToken, rightIToken);
        this._stmt_name = _stmt_name;
        addChild(_stmt_name);
        this._string_spec = _string_spec;
        addChild(_string_spec);
    }

    public SQLIdentifier get_stmt_name() {
        return _stmt_name;
    }

    public I_string_spec get_string_spec() {
        return _string_spec;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
