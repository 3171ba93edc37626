// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._identity_opt1): a rule of the grammar.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _identity_opt1 extends ASTNode implements I_identity_opt {

    public _identity_opt1(IToken leftIToken, IToken rightIToken) {
        super(leftIToken, rightIToken);
    }
}
