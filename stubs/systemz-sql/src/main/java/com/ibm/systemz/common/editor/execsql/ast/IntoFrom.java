// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast.IntoFrom): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class IntoFrom extends ASTNode implements I_into_from {
    private final I_from_list _from_list;
    private final ASTNode _host_cl;

    public IntoFrom(IToken leftIToken, IToken rightIToken, I_from_list _from_list, ASTNode _host_cl) {
        super(leftIToken, rightIToken);
        this._from_list = _from_list;
        addChild(_from_list);
        this._host_cl = _host_cl;
        addChild(_host_cl);
    }

    public I_from_list get_from_list() {
        return _from_list;
    }

    public ASTNode get_host_cl() {
        return _host_cl;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
