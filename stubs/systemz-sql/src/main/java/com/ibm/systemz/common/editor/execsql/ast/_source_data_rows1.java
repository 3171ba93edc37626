// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._source_data_rows1): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _source_data_rows1 extends ASTNode implements I_source_data_rows {
    private final I_values_clause _values_clause;
    private final _for_n_rows _for_n_rows;

    public _source_data_rows1(IToken leftIToken, IToken rightIToken, I_values_clause _values_clause, _for_n_rows _for_n_rows) {
        super(leftIToken, rightIToken);
        this._values_clause = _values_clause;
        addChild(_values_clause);
        this._for_n_rows = _for_n_rows;
        addChild(_for_n_rows);
    }

    public I_values_clause get_values_clause() {
        return _values_clause;
    }

    public _for_n_rows get_for_n_rows() {
        return _for_n_rows;
    }
}
