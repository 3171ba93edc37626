// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._seq_item1): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _seq_item1 extends ASTNode implements I_seq_opts {
    private final I_identifier _identifier;

    public _seq_item1(IToken leftIToken, IToken rightIToken, I_identifier _identifier) {
        super(leftIToken, rightIToken);
        this._identifier = _identifier;
        addChild(_identifier);
    }

    public I_identifier get_identifier() {
        return _identifier;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
