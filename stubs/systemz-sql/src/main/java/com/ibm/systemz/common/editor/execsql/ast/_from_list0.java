// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._from_list0): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _from_list0 extends ASTNode implements I_from_list {
    private final I_from_list _from_list;
    private final I_table_ref _table_ref;

    public _from_list0(IToken leftIToken, IToken rightIToken, I_from_list _from_list, I_table_ref _table_ref) {
        super(leftIToken, rightIToken);
        this._from_list = _from_list;
        addChild(_from_list);
        this._table_ref = _table_ref;
        addChild(_table_ref);
    }

    public I_from_list get_from_list() {
        return _from_list;
    }

    public I_table_ref get_table_ref() {
        return _table_ref;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
