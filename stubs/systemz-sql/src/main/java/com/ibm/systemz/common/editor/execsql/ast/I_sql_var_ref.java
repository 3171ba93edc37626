// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast.I_sql_var_ref): a symbol of the grammar, which the rules deriving it implement.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IAst;

public interface I_sql_var_ref extends I_expr {
}
