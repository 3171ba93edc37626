// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._ctseq_attrlist1): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _ctseq_attrlist1 extends ASTNode implements I_seq_attr {
    private final I_seq_attr _ctseq_attrlist;
    private final I_ctseq_opt _ctseq_opt;

    public _ctseq_attrlist1(IToken leftIToken, IToken rightIToken, I_seq_attr _ctseq_attrlist, I_ctseq_opt _ctseq_opt) {
        super(leftIToken, rightIToken);
        this._ctseq_attrlist = _ctseq_attrlist;
        addChild(_ctseq_attrlist);
        this._ctseq_opt = _ctseq_opt;
        addChild(_ctseq_opt);
    }

    public I_seq_attr get_ctseq_attrlist() {
        return _ctseq_attrlist;
    }

    public I_ctseq_opt get_ctseq_opt() {
        return _ctseq_opt;
    }
}
