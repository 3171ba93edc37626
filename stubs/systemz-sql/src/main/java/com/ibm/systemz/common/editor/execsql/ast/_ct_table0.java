// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._ct_table0): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _ct_table0 extends ASTNode implements I_create_stat {
    private final ASTNode _tabopt_list;

    public _ct_table0(IToken leftIToken, IToken rightIToken, ASTNode _tabopt_list) {
        super(leftIToken, rightIToken);
        this._tabopt_list = _tabopt_list;
        addChild(_tabopt_list);
    }

    public ASTNode get_tabopt_list() {
        return _tabopt_list;
    }
}
