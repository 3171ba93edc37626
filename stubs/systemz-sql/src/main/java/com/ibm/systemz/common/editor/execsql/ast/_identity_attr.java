// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._identity_attr): a rule of the grammar.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _identity_attr extends ASTNode {

    public _identity_attr(IToken leftIToken, IToken rightIToken) {
        super(leftIToken, rightIToken);
    }
}
