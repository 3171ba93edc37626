// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._svpt_cl1): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _svpt_cl1 extends ASTNode implements I_svpt_cl {
    private final ASTNode _svptname;

    public _svpt_cl1(IToken leftIToken, IToken rightIToken, ASTNode _svptname) {
        super(leftIToken, rightIToken);
        this._svptname = _svptname;
        addChild(_svptname);
    }

    public ASTNode get_svptname() {
        return _svptname;
    }
}
