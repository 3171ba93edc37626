// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast.I_joined_table): a symbol of the grammar, which the rules deriving it implement.
package com.ibm.systemz.common.editor.execsql.ast;

public interface I_joined_table extends I_from_list {
}
