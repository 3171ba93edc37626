// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._execimm_stmt): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _execimm_stmt extends ASTNode implements I_sql_stmt {
    private final I_string_spec _string_spec;

    public _execimm_stmt(IToken leftIToken, IToken rightIToken, I_string_spec _string_spec) {
        super(leftIToken, rightIToken);
        this._string_spec = _string_spec;
        addChild(_string_spec);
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
