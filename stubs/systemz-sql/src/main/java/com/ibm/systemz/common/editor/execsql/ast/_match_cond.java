// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._match_cond): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _match_cond extends ASTNode implements I_match_cond, I_match_cond_list {
    private final I_match_kwd _match_kwd;
    private final ASTNode _mod_operation;

    public _match_cond(IToken leftIToken, IToken rightIToken, I_match_kwd _match_kwd, ASTNode _mod_operation) {
        super(leftIToken, rightIToken);
        this._match_kwd = _match_kwd;
        addChild(_match_kwd);
        this._mod_operation = _mod_operation;
        addChild(_mod_operation);
    }

    public I_match_kwd get_match_kwd() {
        return _match_kwd;
    }

    public ASTNode get_mod_operation() {
        return _mod_operation;
    }
}
