// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._set_claus_cl): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _set_claus_cl extends ASTNode implements I_set_claus_cl {
    private final I_set_clause _set_clause;
    private final I_set_claus_cl _set_claus_cl;

    public _set_claus_cl(IToken leftIToken, IToken rightIToken, I_set_clause _set_clause, I_set_claus_cl _set_claus_cl) {
        super(leftIToken, rightIToken);
        this._set_clause = _set_clause;
        addChild(_set_clause);
        this._set_claus_cl = _set_claus_cl;
        addChild(_set_claus_cl);
    }

    public I_set_clause get_set_clause() {
        return _set_clause;
    }

    public I_set_claus_cl get_set_claus_cl() {
        return _set_claus_cl;
    }
}
