// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._prepare_stmt2): a rule of the grammar.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _prepare_stmt2 extends ASTNode implements I_prepare_stmt {

    public _prepare_stmt2(IToken leftIToken, IToken rightIToken) {
        super(leftIToken, rightIToken);
    }
}
