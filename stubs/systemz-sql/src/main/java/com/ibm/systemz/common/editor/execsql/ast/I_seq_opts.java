// Stand-in for the embedded-SQL parser's syntax tree (com.ibm.systemz.common.editor.execsql.ast.I_seq_opts): a symbol of the grammar, which the rules deriving it implement.
package com.ibm.systemz.common.editor.execsql.ast;

public interface I_seq_opts extends I_ctseq_opt, I_seq_attr, I_seq_attrlist, I_seq_optlist {
}
