// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._values_clause2): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _values_clause2 extends ASTNode implements I_values_clause {
    private final ASTNodeToken _NULL;

    public _values_clause2(IToken leftIToken, IToken rightIToken, ASTNodeToken _NULL) {
        super(leftIToken, rightIToken);
        this._NULL = _NULL;
        addChild(_NULL);
    }

    public ASTNodeToken getNULL() {
        return _NULL;
    }
}
