// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._unique_cl): a rule of the grammar.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _unique_cl extends ASTNode {

    public _unique_cl(IToken leftIToken, IToken rightIToken) {
        super(leftIToken, rightIToken);
    }
}
