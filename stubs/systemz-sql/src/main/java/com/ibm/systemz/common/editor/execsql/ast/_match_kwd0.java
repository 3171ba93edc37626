// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._match_kwd0): a rule of the grammar.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _match_kwd0 extends ASTNode implements I_match_kwd {

    public _match_kwd0(IToken leftIToken, IToken rightIToken) {
        super(leftIToken, rightIToken);
    }
}
