// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._csopt1): a rule of the grammar.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _csopt1 extends ASTNode implements I_csopt_list {

    public _csopt1(IToken leftIToken, IToken rightIToken) {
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
