// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._table_ref10): a rule of the grammar.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _table_ref10 extends ASTNode implements I_table_ref {

    public _table_ref10(IToken leftIToken, IToken rightIToken) {
        super(leftIToken, rightIToken);
    }
}
