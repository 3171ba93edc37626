// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._scroll_qual2): a rule of the grammar.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _scroll_qual2 extends ASTNode implements I_scroll_qual {

    public _scroll_qual2(IToken leftIToken, IToken rightIToken) {
        super(leftIToken, rightIToken);
    }
}
