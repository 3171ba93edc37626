// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._as_source_tbl): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _as_source_tbl extends ASTNode implements I_as_source_tbl {
    private final I_identifier _identifier;

    public _as_source_tbl(IToken leftIToken, IToken rightIToken, I_identifier _identifier) {
        super(leftIToken, rightIToken);
        this._identifier = _identifier;
        addChild(_identifier);
    }

    public I_identifier get_identifier() {
        return _identifier;
    }
}
