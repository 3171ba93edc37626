// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._mod_operation0): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _mod_operation0 extends ASTNode {
    private final I_set_claus_cl _set_claus_cl;
    private final ASTNodeToken _UPDATE;
    private final ASTNode _set_kw;

    public _mod_operation0(IToken leftIToken, IToken rightIToken, I_set_claus_cl _set_claus_cl, ASTNodeToken _UPDATE, ASTNode _set_kw) {
        super(leftIToken, rightIToken);
        this._set_claus_cl = _set_claus_cl;
        addChild(_set_claus_cl);
        this._UPDATE = _UPDATE;
        addChild(_UPDATE);
        this._set_kw = _set_kw;
        addChild(_set_kw);
    }

    public I_set_claus_cl get_set_claus_cl() {
        return _set_claus_cl;
    }

    public ASTNodeToken getUPDATE() {
        return _UPDATE;
    }

    public ASTNode get_set_kw() {
        return _set_kw;
    }
}
