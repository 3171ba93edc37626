// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast.I_rowexpr_item): a symbol of the grammar, which the rules deriving it implement.
package com.ibm.systemz.common.editor.execsql.ast;

public interface I_rowexpr_item extends I_row_expr, I_rowexpr_item_cl {
}
