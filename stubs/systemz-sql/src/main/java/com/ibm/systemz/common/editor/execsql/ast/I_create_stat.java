// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast.I_create_stat): a symbol of the grammar, which the rules deriving it implement.
package com.ibm.systemz.common.editor.execsql.ast;

public interface I_create_stat extends I_sql_stmt {
}
