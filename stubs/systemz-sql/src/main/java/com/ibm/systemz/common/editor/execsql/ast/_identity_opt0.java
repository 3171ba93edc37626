// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._identity_opt0): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _identity_opt0 extends ASTNode implements I_identity_opt {
    private final _identity_attr _identity_attr;

    public _identity_opt0(IToken leftIToken, IToken rightIToken, _identity_attr _identity_attr) {
        super(leftIToken, rightIToken);
        this._identity_attr = _identity_attr;
        addChild(_identity_attr);
    }

    public _identity_attr get_identity_attr() {
        return _identity_attr;
    }
}
