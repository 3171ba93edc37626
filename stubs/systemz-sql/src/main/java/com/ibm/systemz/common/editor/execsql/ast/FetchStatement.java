// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast.FetchStatement): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class FetchStatement extends ASTNode implements I_sql_stmt {
    private final I_fetch_opt _fetch_opt;
    private final I_sensitive_opt _sensitive_opt;
    private final ASTNode _cursor_name;
    private final ASTNode _host_cl;

    public FetchStatement(IToken leftIToken, IToken rightIToken, I_fetch_opt _fetch_opt, I_sensitive_opt _sensitive_opt, ASTNode _cursor_name, ASTNode _host_cl) {
        super(leftIToken, rightIToken);
        this._fetch_opt = _fetch_opt;
        addChild(_fetch_opt);
        this._sensitive_opt = _sensitive_opt;
        addChild(_sensitive_opt);
        this._cursor_name = _cursor_name;
        addChild(_cursor_name);
        this._host_cl = _host_cl;
        addChild(_host_cl);
    }

    public I_fetch_opt get_fetch_opt() {
        return _fetch_opt;
    }

    public I_sensitive_opt get_sensitive_opt() {
        return _sensitive_opt;
    }

    public ASTNode get_cursor_name() {
        return _cursor_name;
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
