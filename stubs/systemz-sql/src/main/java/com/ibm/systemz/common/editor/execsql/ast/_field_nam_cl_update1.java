// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._field_nam_cl_update1): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _field_nam_cl_update1 extends ASTNode implements I_field_nam_cl_update {
    private final I_field_nam_item_update _field_nam_item_update;
    private final I_field_nam_cl_update _field_nam_cl_update;

    public _field_nam_cl_update1(IToken leftIToken, IToken rightIToken, I_field_nam_item_update _field_nam_item_update, I_field_nam_cl_update _field_nam_cl_update) {
        super(leftIToken, rightIToken);
        this._field_nam_item_update = _field_nam_item_update;
        addChild(_field_nam_item_update);
        this._field_nam_cl_update = _field_nam_cl_update;
        addChild(_field_nam_cl_update);
    }

    public I_field_nam_item_update get_field_nam_item_update() {
        return _field_nam_item_update;
    }

    public I_field_nam_cl_update get_field_nam_cl_update() {
        return _field_nam_cl_update;
    }
}
