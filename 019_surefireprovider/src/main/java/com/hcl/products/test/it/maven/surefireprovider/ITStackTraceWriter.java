/*
 * Describes a failed integration test to Surefire without a real exception. The stored class name,
 * case name and message form a one-line summary and a synthetic throwable, while both full trace
 * forms stay empty.
 */
package com.hcl.products.test.it.maven.surefireprovider;

import org.apache.maven.surefire.report.SafeThrowable;
import org.apache.maven.surefire.report.StackTraceWriter;

public class ITStackTraceWriter implements StackTraceWriter {

    private final String testPathName;
    private final String testCaseName;
    private final String message;


    ITStackTraceWriter(String testClassName, String testCaseName, String message) {
        this.testPathName = testClassName;
        this.testCaseName = testCaseName;
        this.message = message;
    }

    @Override
    public String writeTraceToString() {
        return "";
    }

    @Override
    public String writeTrimmedTraceToString() {
        return "";
    }

    /**
     * For class "com.x.MyIT", case "login" and message "timeout", this yields "com.x.MyIT#login
     * timeout"; a null message appends "null".
     */
    @Override
    public String smartTrimmedStackTrace() {
        final StringBuilder result = new StringBuilder();
        result.append(testPathName);
        result.append("#");
        result.append(testCaseName);
        result.append(" ");
        result.append(message);
        return result.toString();
    }

    @Override
    public SafeThrowable getThrowable() {
        // The new exception's stack trace points here, not at the failing test.
        return new SafeThrowable(new RuntimeException(message));
    }
}
