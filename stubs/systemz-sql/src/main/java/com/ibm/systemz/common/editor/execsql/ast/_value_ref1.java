// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._value_ref1): a rule of the grammar.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _value_ref1 extends ASTNode implements I_expr {

    public _value_ref1(IToken leftIToken, IToken rightIToken) {
        super(leftIToken, rightIToken);
    }
}
