// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._csopt4): a rule of the grammar.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _csopt4 extends ASTNode implements I_csopt_list {

    public _csopt4(IToken leftIToken, IToken rightIToken) {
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
