package com.hcl.products.test.it;

/**
 * Represents a scope of a single runTest.exe invocation key/value.
 */
public enum SessionScope {

    /**
     * Represents key/value pairs preserved for the scope of a single test invocation.
     */
    TESTS("tests"),

    /**
     * Represents key/value pairs preserved for the scope of a lifetime of the stubs invoked under this session scope.
     */
    STUBS("stubs");

    /**
     * Lower-case name of the scope, kept apart from the constant name so the enum can be renamed
     * without changing it.
     */
    private final String value;

    private SessionScope(String value) {
        this.value = value;
    }


    public String getValue() {
        return value;
    }
}
