// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._ct_sequence): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _ct_sequence extends ASTNode implements I_create_stat {
    private final I_seq_attr _seq_attr;

    public _ct_sequence(IToken leftIToken, IToken rightIToken, I_seq_attr _seq_attr) {
        super(leftIToken, rightIToken);
        this._seq_attr = _seq_attr;
        addChild(_seq_attr);
    }

    public I_seq_attr get_seq_attr() {
        return _seq_attr;
    }
}
