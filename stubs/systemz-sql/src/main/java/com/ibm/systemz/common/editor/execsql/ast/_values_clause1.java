// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._values_clause1): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _values_clause1 extends ASTNode implements I_values_clause {
    private final ASTNodeToken _DEFAULT;

    public _values_clause1(IToken leftIToken, IToken rightIToken, ASTNodeToken _DEFAULT) {
        super(leftIToken, rightIToken);
        this._DEFAULT = _DEFAULT;
        addChild(_DEFAULT);
    }

    public ASTNodeToken getDEFAULT() {
        return _DEFAULT;
    }
}
