// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._scroll_opt): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _scroll_opt extends ASTNode {
    private final I_scroll_qual _scroll_qual;

    public _scroll_opt(IToken leftIToken, IToken rightIToken, I_scroll_qual _scroll_qual) {
        super(leftIToken, rightIToken);
        this._scroll_qual = _scroll_qual;
        addChild(_scroll_qual);
    }

    public I_scroll_qual get_scroll_qual() {
        return _scroll_qual;
    }
}
