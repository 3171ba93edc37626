// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._match_cond_list): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _match_cond_list extends ASTNode implements I_match_cond_list {
    private final _match_cond _match_cond;
    private final I_match_cond_list _match_cond_list;

    public _match_cond_list(IToken leftIToken, IToken rightIToken, _match_cond _match_cond, I_match_cond_list _match_cond_list) {
        super(leftIToken, rightIToken);
        this._match_cond = _match_cond;
        addChild(_match_cond);
        this._match_cond_list = _match_cond_list;
        addChild(_match_cond_list);
    }

    public _match_cond get_match_cond() {
        return _match_cond;
    }

    public I_match_cond_list get_match_cond_list() {
        return _match_cond_list;
    }
}
