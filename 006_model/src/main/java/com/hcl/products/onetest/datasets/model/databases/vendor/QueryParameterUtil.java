package com.hcl.products.onetest.datasets.model.databases.vendor;

import static com.hcl.products.onetest.datasets.model.databases.vendor.DatabaseVendorConstants.SQL_PARAMS;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QueryParameterUtil {

    private QueryParameterUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Built once from SQL_PARAMS at class load, so the array must be initialized before this class
     * is first used.
     */
    private static final Pattern PARAM_PATTERN = buildPattern();

    private static Pattern buildPattern() {
        StringBuilder patternBuilder = new StringBuilder();

        // Build a combined pattern from SQL_PARAMS
        for (int i = 0; i < SQL_PARAMS.length; i++) {
            String param = SQL_PARAMS[i];
            // Quoting is needed because braces are regex metacharacters.
            patternBuilder.append(Pattern.quote(param)); // Ensure special characters are treated literally

            if (i < SQL_PARAMS.length - 1) {
                patternBuilder.append("|");
            }
        }

        // Compile the combined pattern
        return Pattern.compile(patternBuilder.toString());
    }

    /**
     * Processes a SQL query string and extracts the positions of named parameters.
     * <p>
     * Returns a map where each parameter name is associated with its position.
     * The positions are the order the parameter appears in the query, not the
     * index of the parameter. Indexing starts at 1.
     *
     * @param query The SQL query string to be processed.
     * @return A map of parameter names to their positions in the query.
     */
    public static Map<String, Integer> getParameterPositions(final String query) {
        Map<String, Integer> placeholders = new LinkedHashMap<>();
        Matcher matcher = PARAM_PATTERN.matcher(query);
        int position = 1; // starting at 1 for the position

        // Iterate over the matches and map each placeholder to its position
        while (matcher.find()) {
            // A parameter that appears twice keeps only its last position; in "{index} ...
            // {index}" it maps to 2.
            placeholders.put(matcher.group(), position++);
        }

        return placeholders;
    }

    /**
     * Replaces each named parameter in the query with a positional
     * <code>?</code> parameter.
     *
     * @param query The query to parameterize.
     * @return The parameterized query.
     */
    public static String parameterizeQuery(final String query) {
        Matcher matcher = PARAM_PATTERN.matcher(query);
        // StringBuffer is used because Matcher.appendReplacement accepts it on every Java version.
        StringBuffer newQuery = new StringBuffer();

        while (matcher.find()) {
            // The replacement "?" has no $ or \, so it is written literally.
            matcher.appendReplacement(newQuery, "?");
        }

        matcher.appendTail(newQuery);
        return newQuery.toString();
    }
}
