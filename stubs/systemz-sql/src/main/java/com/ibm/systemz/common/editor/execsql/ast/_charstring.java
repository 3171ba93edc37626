// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._charstring): a rule of the grammar.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _charstring extends ASTNode implements I_expr, I_literal, I_pli_string, I_string_spec {

    public _charstring(IToken leftIToken, IToken rightIToken) {
        super(leftIToken, rightIToken);
    }
}
