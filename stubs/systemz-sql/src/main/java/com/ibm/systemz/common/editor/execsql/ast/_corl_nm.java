// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._corl_nm): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _corl_nm extends ASTNode implements I_corl_nm {
    private final I_identifier _identifier;

    public _corl_nm(IToken leftIToken, IToken rightIToken, I_identifier _identifier) {
        super(leftIToken, rightIToken);
        this._identifier = _identifier;
        addChild(_identifier);
    }

    public I_identifier get_identifier() {
        return _identifier;
    }
}
