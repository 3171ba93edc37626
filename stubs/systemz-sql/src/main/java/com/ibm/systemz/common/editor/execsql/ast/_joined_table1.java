// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._joined_table1): a rule of the grammar.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _joined_table1 extends ASTNode implements I_joined_table, I_table_ref {

    public _joined_table1(IToken leftIToken, IToken rightIToken) {
        super(leftIToken, rightIToken);
    }
}
