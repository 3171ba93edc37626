// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._where_clause): a rule of the grammar.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _where_clause extends ASTNode implements I_where_clause {

    public _where_clause(IToken leftIToken, IToken rightIToken) {
        super(leftIToken, rightIToken);
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
