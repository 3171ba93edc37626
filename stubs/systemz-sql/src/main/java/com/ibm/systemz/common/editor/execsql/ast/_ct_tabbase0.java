// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._ct_tabbase0): a rule of the grammar.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _ct_tabbase0 extends ASTNode implements I_ct_tabbase, I_create_stat {

    public _ct_tabbase0(IToken leftIToken, IToken rightIToken) {
        super(leftIToken, rightIToken);
    }
}
