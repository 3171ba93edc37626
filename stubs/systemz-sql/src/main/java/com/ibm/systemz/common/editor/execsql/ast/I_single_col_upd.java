// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast.I_single_col_upd): a symbol of the grammar, which the rules deriving it implement.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IAst;

public interface I_single_col_upd extends I_set_clause {
}
