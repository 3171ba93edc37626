// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._ct_index): a rule of the grammar.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _ct_index extends ASTNode implements I_ct_index, I_create_stat {

    public _ct_index(IToken leftIToken, IToken rightIToken) {
        super(leftIToken, rightIToken);
    }
}
