// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast.CursorDeclaration): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class CursorDeclaration extends ASTNode implements I_dclation {
    private final ASTNode _cursor_dclid;
    private final SelectStatement _select_stmt;
    private final SQLIdentifier _stmt_name;
    private final _scroll_opt _scroll_opt;

    public CursorDeclaration(IToken leftIToken, IToken rightIToken, ASTNode _cursor_dclid, SelectStatement _select_stmt, SQLIdentifier _stmt_name, _scroll_opt _scroll_opt) {
        super(leftIToken, rightIToken);
        this._cursor_dclid = _cursor_dclid;
        addChild(_cursor_dclid);
        this._select_stmt = _select_stmt;
        addChild(_select_stmt);
        this._stmt_name = _stmt_name;
        addChild(_stmt_name);
        this._scroll_opt = _scroll_opt;
        addChild(_scroll_opt);
    }

    public ASTNode get_cursor_dclid() {
        return _cursor_dclid;
    }

    public SelectStatement get_select_stmt() {
        return _select_stmt;
    }

    public SQLIdentifier get_stmt_name() {
        return _stmt_name;
    }

    public _scroll_opt get_scroll_opt() {
        return _scroll_opt;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
