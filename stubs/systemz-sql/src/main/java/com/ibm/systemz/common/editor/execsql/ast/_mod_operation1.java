// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._mod_operation1): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _mod_operation1 extends ASTNode {
    private final ASTNode _opt_column_list;
    private final I_values_clause _values_clause;
    private final ASTNodeToken _INSERT;

    public _mod_operation1(IToken leftIToken, IToken rightIToken, ASTNode _opt_column_list, I_values_clause _values_clause, ASTNodeToken _INSERT) {
        super(leftIToken, rightIToken);
        this._opt_column_list = _opt_column_list;
        addChild(_opt_column_list);
        this._values_clause = _values_clause;
        addChild(_values_clause);
        this._INSERT = _INSERT;
        addChild(_INSERT);
    }

    public ASTNode get_opt_column_list() {
        return _opt_column_list;
    }

    public I_values_clause get_values_clause() {
        return _values_clause;
    }

    public ASTNodeToken getINSERT() {
        return _INSERT;
    }
}
