// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._searched_cond1): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _searched_cond1 extends ASTNode implements I_searched_cond {
    private final _opt_set_clause _opt_set_clause;

    public _searched_cond1(IToken leftIToken, IToken rightIToken, _opt_set_clause _opt_set_clause) {
        super(leftIToken, rightIToken);
        this._opt_set_clause = _opt_set_clause;
        addChild(_opt_set_clause);
    }

    public _opt_set_clause get_opt_set_clause() {
        return _opt_set_clause;
    }
}
