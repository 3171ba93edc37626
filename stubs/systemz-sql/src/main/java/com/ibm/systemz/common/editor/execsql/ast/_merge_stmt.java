// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast._merge_stmt): a rule of the grammar, with the parts its callers read.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IToken;

public class _merge_stmt extends ASTNode implements I_sql_stmt {
    private final I_as_source_tbl _as_source_tbl;
    private final I_corl_nm _corl_nm;
    private final I_table_name _table_name;
    private final I_source_data_rows _source_data_rows;
    private final I_col_name_list _col_name_list;
    private final I_boolean _boolean;
    private final I_match_cond_list _match_cond_list;

    public _merge_stmt(IToken leftIToken, IToken rightIToken, I_as_source_tbl _as_source_tbl, I_corl_nm _corl_nm, I_table_name _table_name, I_source_data_rows _source_data_rows, I_col_name_list _col_name_list, I_boolean _boolean, I_match_cond_list _match_cond_list) {
        super(leftIToken, rightIToken);
        this._as_source_tbl = _as_source_tbl;
        addChild(_as_source_tbl);
        this._corl_nm = _corl_nm;
        addChild(_corl_nm);
        this._table_name = _table_name;
        addChild(_table_name);
        this._source_data_rows = _source_data_rows;
        addChild(_source_data_rows);
        this._col_name_list = _col_name_list;
        addChild(_col_name_list);
        this._boolean = _boolean;
        addChild(_boolean);
        this._match_cond_list = _match_cond_list;
        addChild(_match_cond_list);
    }

    public I_as_source_tbl get_as_source_tbl() {
        return _as_source_tbl;
    }

    public I_corl_nm get_corl_nm() {
        return _corl_nm;
    }

    public I_table_name get_table_name() {
        return _table_name;
    }

    public I_source_data_rows get_source_data_rows() {
        return _source_data_rows;
    }

    public I_col_name_list get_col_name_list() {
        return _col_name_list;
    }

    public I_boolean get_boolean() {
        return _boolean;
    }

    public I_match_cond_list get_match_cond_list() {
        return _match_cond_list;
    }

    @Override
    void enter(AbstractVisitor v) {
        if (v.visit(this)) {
            acceptChildren(v);
        }
        v.endVisit(this);
    }
}
