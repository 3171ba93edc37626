// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._using_clause0): a rule of the grammar.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _using_clause0 extends ASTNode implements I_using_clause {

    public _using_clause0(IToken leftIToken, IToken rightIToken) {
        super(leftIToken, rightIToken);
    }
}
