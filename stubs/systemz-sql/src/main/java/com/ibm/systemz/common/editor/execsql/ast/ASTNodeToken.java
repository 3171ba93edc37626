// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast.ASTNodeToken):
// a node for one token.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class ASTNodeToken extends ASTNode {

    public ASTNodeToken(IToken token) {
        super(token, token);
    }

    @Override
    public String toString() {
        return getLeftIToken().toString();
    }
}
