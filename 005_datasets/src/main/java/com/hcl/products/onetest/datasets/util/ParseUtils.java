package com.hcl.products.onetest.datasets.util;

import com.hcl.products.onetest.datasets.DataSetMetadata;

import java.util.ArrayList;
import java.util.List;

public class ParseUtils {

    private static final String DEFAULT_COL_HDR_PREFIX = "Column";

    private static final char ESCAPE_CHAR = '"';

    static final String TAB = "\t";

    private ParseUtils() {
        // empty constructor
    }

    public static void parseHeaders(String readLine,
                                    DataSetMetadata md,
                                    String separator) {

        // Headers are always reset first, so an empty or null line leaves the metadata with no
        // headers and no index entries.
        if (md.getColHdrs() == null) {
            md.setColHdrs(new ArrayList<String>());
        } else {
            md.getColHdrs().clear();
            md.getColHdrsIndexed().clear();
        }
        // encountered an empty file for the first data set that had headers, but no data.  Return and do nothing in this case.
        if (readLine == null || readLine.isEmpty())
            return;

        // Don't strip quotes around column headers.  Keep those for now.
        parseString(readLine, md.getColHdrs(), separator);
        indexHeaders(md);
    }

    public static void indexHeaders(DataSetMetadata md) {
        int i = 0;
        for (String hdr : md.getColHdrs()) {
            // Build list of index values
            if (hdr.isEmpty()) {
                // Empty headers get a generated name, 1 based, mapped to their 0 based position.
                // For example, an empty third header becomes "Column3" mapped to 2.
                md.getColHdrsIndexed().put(DEFAULT_COL_HDR_PREFIX + Integer.toString(++i), Integer.valueOf(i - 1));
            } else {
                md.getColHdrsIndexed().put(hdr,Integer.valueOf(i++));
            }
        }
    }


    /**
     * Parses Strings split by the specified separator character into the given list.
     * @param values Parsed values are added to this list.
     * @param separator   CSV separator character.
     */
    public static void parseString(String readLine,
                                                     List<String> values,
                                                     String separator) {
        int offset = 0;
        int beginOffset = 0;

        // Handle the empty string. Add a single empty String value and return.
        if (readLine.isEmpty()) {
            values.add("");
            return;
        }

        // An escaped tab separator becomes a real tab. A doubly escaped tab separator is reduced to
        // the two character text backslash t, not a real tab.
        if (separator.equals("\\t")) {
            separator = TAB;
        } else if (separator.equals("\\\\t")) {
            separator = "\\t";
        }
        // Stops when no further separator is found or the offset passes the end of the line. After
        // a quoted value, offset points just past the closing quote, so the next separator is
        // assumed to follow immediately.
        while (offset != -1 && beginOffset < readLine.length()) {

            StringBuilder value = null;
            // Parse the next value.
            if (readLine.charAt(beginOffset) == ESCAPE_CHAR) {
                // Parse out the next escaped value.
                value = new StringBuilder();
                offset = getNextValue(readLine, beginOffset, value);
            } else { // *** Non-escaped value
                offset = readLine.indexOf(separator, beginOffset);
            }

            setValue(readLine, values, separator, offset, beginOffset, value);

            beginOffset = offset + separator.length();
        }

    }

    private static int getNextValue(String readLine, int beginOffset, StringBuilder value) {
        boolean done = false;
        char c;

        // *** Escaped value
        // Attempt to parse out an escaped value. Must watch for escaped
        // escape characters.
        int endOffset = beginOffset + 1;
        while (!done && endOffset < readLine.length()) {
            c = readLine.charAt(endOffset++);
            if (c == ESCAPE_CHAR) {
                // Two adjacent quotes inside a quoted value produce one literal quote. For
                // example, "a""b" parses to a"b.
                if (endOffset < readLine.length() && readLine.charAt(endOffset) == ESCAPE_CHAR) {
                    // *** When we are inside an escaped value, escape characters
                    // are "escaped" with two escape characters.
                    // *** Escape character is found, append it and skip over it.
                    value.append(c);
                    ++endOffset;
                } else {
                    // *** Value is terminated
                    done = true;
                }
            } else {
                value.append(c);
            }
        }
        // Returns the index just past the closing quote, or the line length when the value is
        // unterminated.
        return endOffset;
    }

    private static void setValue(String readLine, List<String> values, String separator, int endOffset, int beginOffset, StringBuilder value) {
        // When an escaped value is being parsed, value.toString() is non-null.
        if (value != null) {
            values.add(value.toString());
        } else {
            if (endOffset != -1 && endOffset < readLine.length()) {
                values.add(readLine.substring(beginOffset, endOffset));
            } else { // *** End of line, or last field
                values.add(readLine.substring(beginOffset));
            }
        }
        // Without this, a line ending in a separator would lose its final empty field. For
        // example, "a,b," would give two values instead of three.
        if (endOffset == readLine.length() - separator.length() && readLine.endsWith(separator)) {
            // Edge case where the last field is empty and delineated with a
            // separator.
            values.add("");
        }
    }

    public static String createString(List<String> values, String separator) {
        StringBuilder newRow = new StringBuilder();
        boolean first = true;
        boolean needQuoted = false;

        if (separator.equals("\\t")) {
            separator = TAB;
        } else if(separator.equals("\\\\t")) {
            separator = "\\t";
        }

        for (String value : values) {
            needQuoted = false;
            int index = newRow.length();
            if(!first) {
                newRow.append(separator);
            }


            // A value containing the separator, a quote or a line break is wrapped in quotes.
            // Quotes inside it are doubled.
            if (value.indexOf(separator) != -1) {
                needQuoted = true;
            }

            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                switch (c) {
                case ESCAPE_CHAR:
                    newRow.append("\"\"");
                    needQuoted = true;
                    break;
                case '\n':
                case '\r':
                    newRow.append(c);
                    needQuoted = true;
                    break;
                default:
                    newRow.append(c);
                    break;
                }
            }

            if (needQuoted) {
                // The opening quote goes after the separator just written for every value except
                // the first.
                newRow.insert((!first ? (index + separator.length()) : index), '"');
                newRow.append('"');
            }

            first = false;
        }
        return newRow.toString();
    }

    /**
     * Returns whether the line ends still inside a quoted field, given the state at its start.
     * Callers use this to join a record split across physical lines.
     */
    public static boolean processLine(String line, boolean inQuote) {

        int index = line.indexOf('"');
        // If it doesn't contain a quote at all and not in a quoted field, just return
        if (index == -1 && ! inQuote) {
            return false;
        }
        // If the first quote is the last character and we were in a quoted field, it closes that field
        if( index+1 == line.length() && inQuote ) {
            return false;
        }

        // Loop through the line from the current state of inQuote
        while ( index != -1 && index+1 < line.length() ) {
            index++;
            // Found an escaped quote:  Skip it
            if (line.charAt(index) == '"' ) {
                index++;

            } else {
                inQuote = !inQuote;
            }
            index = line.indexOf('"', index);

        }

        // Handle boundary case
        if ( index != -1 && index+1 == line.length() ) {
            inQuote = !inQuote;
        }

        return inQuote;
    }

    public static String buildStringFromInts(final List<Integer> row, String separator) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;

        // Only an escaped tab is translated here; the doubly escaped form used by createString is
        // not.
        if (separator.equals("\\t")) {
            separator = TAB;
        }

        for (Integer index : row) {
            if (!first) {
                sb.append(separator);
            } else {
                first = false;
            }

            sb.append(index);
        }

        return sb.toString();
    }
}
