// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._seq_attrlist0): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _seq_attrlist0 extends ASTNode implements I_seq_attrlist {
    private final I_seq_attrlist _seq_attrlist;
    private final I_seq_opts _seq_opts;

    public _seq_attrlist0(IToken leftIToken, IToken rightIToken, I_seq_attrlist _seq_attrlist, I_seq_opts _seq_opts) {
        super(leftIToken, rightIToken);
        this._seq_attrlist = _seq_attrlist;
        addChild(_seq_attrlist);
        this._seq_opts = _seq_opts;
        addChild(_seq_opts);
    }

    public I_seq_attrlist get_seq_attrlist() {
        return _seq_attrlist;
    }

    public I_seq_opts get_seq_opts() {
        return _seq_opts;
    }
}
