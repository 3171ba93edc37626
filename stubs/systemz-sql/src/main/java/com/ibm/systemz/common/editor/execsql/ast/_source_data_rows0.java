// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._source_data_rows0): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _source_data_rows0 extends ASTNode implements I_source_data_rows {
    private final I_values_clause _values_clause;

    public _source_data_rows0(IToken leftIToken, IToken rightIToken, I_values_clause _values_clause) {
        super(leftIToken, rightIToken);
        this._values_clause = _values_clause;
        addChild(_values_clause);
    }

    public I_values_clause get_values_clause() {
        return _values_clause;
    }
}
