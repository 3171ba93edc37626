// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._dstat16): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _dstat16 extends ASTNode implements I_dstat {
    private final ASTNode _with_restrict;

    public _dstat16(IToken leftIToken, IToken rightIToken, ASTNode _with_restrict) {
        super(leftIToken, rightIToken);
        this._with_restrict = _with_restrict;
        addChild(_with_restrict);
    }

    public ASTNode get_with_restrict() {
        return _with_restrict;
    }
}
