// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._alt_sequence): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _alt_sequence extends ASTNode implements I_alter_stat {
    private final I_seq_name _seq_name;
    private final ASTNodeToken _SEQUENCE;
    private final ASTNode _altseq_attrlist;

    public _alt_sequence(IToken leftIToken, IToken rightIToken, I_seq_name _seq_name, ASTNodeToken _SEQUENCE, ASTNode _altseq_attrlist) {
        super(leftIToken, rightIToken);
        this._seq_name = _seq_name;
        addChild(_seq_name);
        this._SEQUENCE = _SEQUENCE;
        addChild(_SEQUENCE);
        this._altseq_attrlist = _altseq_attrlist;
        addChild(_altseq_attrlist);
    }

    public I_seq_name get_seq_name() {
        return _seq_name;
    }

    public ASTNodeToken getSEQUENCE() {
        return _SEQUENCE;
    }

    public ASTNode get_altseq_attrlist() {
        return _altseq_attrlist;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
