// Stand-in for the embedded-SQL parser's entry point (com.ibm.systemz.common.editor.execsql.SqlParserUtils): parses
// the text of one EXEC SQL statement into its syntax tree.
package com.ibm.systemz.common.editor.execsql;

import com.ibm.systemz.common.editor.execsql.ast.SQLStatement;
import com.ibm.systemz.common.editor.execsql.ast.SqlParser;

public final class SqlParserUtils {

    private SqlParserUtils() {
    }

    /**
     * @throws IllegalArgumentException when the text is not a statement the grammar knows
     */
    public static SQLStatement parse(String sql) {
        return SqlParser.parse(sql);
    }
}
