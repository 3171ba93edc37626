// Stand-in for the embedded-SQL parser's entry point (com.ibm.systemz.common.editor.execsql.SqlParserUtils): parses
// the text of one EXEC SQL statement into its syntax tree.
package com.ibm.systemz.common.editor.execsql;

import com.ibm.systemz.common.editor.execsql.ast.SQLStatement;

public final class SqlParserUtils {

    private SqlParserUtils() {
    }

    /**
     * @throws UnsupportedOperationException always: this stand-in has no grammar yet
     */
    public static SQLStatement parse(String sql) {
        throw new UnsupportedOperationException("No SQL parser in this stand-in yet: " + sql);
    }
}
