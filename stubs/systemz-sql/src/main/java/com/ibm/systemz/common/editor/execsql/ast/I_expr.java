// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast.I_expr): a symbol of the grammar, which the rules deriving it implement.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IAst;

public interface I_expr extends I_rowexpr_item, I_upd_src_item, I_parg {
}
