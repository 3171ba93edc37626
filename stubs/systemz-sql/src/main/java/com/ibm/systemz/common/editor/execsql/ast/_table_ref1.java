// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._table_ref1): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _table_ref1 extends ASTNode implements I_table_ref {
    private final I_cref _cref;

    public _table_ref1(IToken leftIToken, IToken rightIToken, I_cref _cref) {
        super(leftIToken, rightIToken);
        this._cref = _cref;
        addChild(_cref);
    }

    public I_cref get_cref() {
        return _cref;
    }
}
