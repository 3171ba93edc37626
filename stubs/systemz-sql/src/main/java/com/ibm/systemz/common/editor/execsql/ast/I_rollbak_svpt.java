// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast.I_rollbak_svpt): a symbol of the grammar, which the rules deriving it implement.
package com.ibm.systemz.common.editor.execsql.ast;

import lpg.runtime.IAst;

public interface I_rollbak_svpt extends I_sql_stmt {
}
