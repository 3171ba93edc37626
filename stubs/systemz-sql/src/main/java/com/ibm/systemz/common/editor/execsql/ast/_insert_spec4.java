// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._insert_spec4): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _insert_spec4 extends ASTNode implements I_insert_spec {
    private final I_values_clause _values_clause;

    public _insert_spec4(IToken leftIToken, IToken rightIToken, I_values_clause _values_clause) {
        super(leftIToken, rightIToken);
        this._values_clause = _values_clause;
        addChild(_values_clause);
    }

    public I_values_clause get_values_clause() {
        return _values_clause;
    }
}
