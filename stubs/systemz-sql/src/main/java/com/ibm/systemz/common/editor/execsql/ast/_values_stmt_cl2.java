// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._values_stmt_cl2): a rule of the grammar.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _values_stmt_cl2 extends ASTNode implements I_values_stmt_cl {

    public _values_stmt_cl2(IToken leftIToken, IToken rightIToken) {
        super(leftIToken, rightIToken);
    }
}
