// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast.SubSelect): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class SubSelect extends ASTNode implements I_query_term, I_query_spec, I_query_primary {
    private final SelectClause _sel_clause;
    private final _where_clause _where_clause;

    public SubSelect(IToken leftIToken, IToken rightIToken, SelectClause _sel_clause, _where_clause _where_clause) {
        super(leftIToken, rightIToken);
        this._sel_clause = _sel_clause;
        addChild(_sel_clause);
        this._where_clause = _where_clause;
        addChild(_where_clause);
    }

    public SelectClause get_sel_clause() {
        return _sel_clause;
    }

    public _where_clause get_where_clause() {
        return _where_clause;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
