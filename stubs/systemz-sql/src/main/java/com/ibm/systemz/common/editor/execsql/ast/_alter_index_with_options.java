// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._alter_index_with_options): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _alter_index_with_options extends ASTNode implements I_alter_stat {
    private final ASTNode _index_name;
    private final _alter_index_option_list _alter_index_option_list;

    public _alter_index_with_options(IToken leftIToken, IToken rightIToken, ASTNode _index_name, _alter_index_option_list _alter_index_option_list) {
        super(leftIToken, rightIToken);
        this._index_name = _index_name;
        addChild(_index_name);
        this._alter_index_option_list = _alter_index_option_list;
        addChild(_alter_index_option_list);
    }

    public ASTNode get_index_name() {
        return _index_name;
    }

    public _alter_index_option_list get_alter_index_option_list() {
        return _alter_index_option_list;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
