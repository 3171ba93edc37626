// Stand-in for com.talnoro.ghTester.applicationmodel.compare.MatcherUtils of the desktop tester's API
// (a host program, not served): compares a search criterion with a resource's value. Written from
// its callers (017_kafka).
package com.talnoro.ghTester.applicationmodel.compare;

import com.talnoro.a3.a3core.MessageField;

public final class MatcherUtils {

    private MatcherUtils() {
    }

    /**
     * True when no criterion is given, or when the value (a field's value for a MessageField) is
     * equal to it as text.
     */
    public static boolean matches(String criterion, Object value) {
        if (criterion == null) {
            return true;
        }
        Object actual = value instanceof MessageField ? ((MessageField) value).getValue() : value;
        return actual != null && criterion.equals(actual.toString());
    }
}
