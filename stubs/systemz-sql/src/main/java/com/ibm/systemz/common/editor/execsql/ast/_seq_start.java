// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._seq_start): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _seq_start extends ASTNode implements I_seq_opts {
    private final ASTNode _exact_number;
    private final I_identifier _identifier;

    public _seq_start(IToken leftIToken, IToken rightIToken, ASTNode _exact_number, I_identifier _identifier) {
        super(leftIToken, rightIToken);
        this._exact_number = _exact_number;
        addChild(_exact_number);
        this._identifier = _identifier;
        addChild(_identifier);
    }

    public ASTNode get_exact_number() {
        return _exact_number;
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
