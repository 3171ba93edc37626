// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._searched_cond0): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _searched_cond0 extends ASTNode implements I_searched_cond {
    private final _opt_set_clause _opt_set_clause;
    private final _where_clause _opt_where_clause;

    public _searched_cond0(IToken leftIToken, IToken rightIToken, _opt_set_clause _opt_set_clause, _where_clause _opt_where_clause) {
        super(leftIToken, rightIToken);
        this._opt_set_clause = _opt_set_clause;
        addChild(_opt_set_clause);
        this._opt_where_clause = _opt_where_clause;
        addChild(_opt_where_clause);
    }

    public _opt_set_clause get_opt_set_clause() {
        return _opt_set_clause;
    }

    public _where_clause get_opt_where_clause() {
        return _opt_where_clause;
    }
}
