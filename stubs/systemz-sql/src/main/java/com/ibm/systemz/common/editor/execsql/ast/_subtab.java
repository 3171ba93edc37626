// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._subtab): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _subtab extends ASTNode implements I_receiver {
    private final I_table_name _table_name;
    private final I_field_nam_cl_update _field_nam_cl_update;

    public _subtab(IToken leftIToken, IToken rightIToken, I_table_name _table_name, I_field_nam_cl_update _field_nam_cl_update) {
        super(leftIToken, rightIToken);
        this._table_name = _table_name;
        addChild(_table_name);
        this._field_nam_cl_update = _field_nam_cl_update;
        addChild(_field_nam_cl_update);
    }

    public I_table_name get_table_name() {
        return _table_name;
    }

    public I_field_nam_cl_update get_field_nam_cl_update() {
        return _field_nam_cl_update;
    }
}
