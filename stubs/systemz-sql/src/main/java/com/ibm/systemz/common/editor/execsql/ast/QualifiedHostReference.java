// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast.QualifiedHostReference): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class QualifiedHostReference extends ASTNode implements I_n_rows, I_cvar_ref, I_sql_var_ref, I_iref, I_oref, I_string_spec {
    private final I_identifier _identifier;

    public QualifiedHostReference(IToken leftIToken, IToken rightIToken, I_identifier _identifier) {
        super(leftIToken, rightIToken);
        this._identifier = _identifier;
        addChild(_identifier);
    }

    public I_identifier get_identifier() {
        return _identifier;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
