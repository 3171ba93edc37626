/*
 * Holds the string names for workbench update input and output; the private constructor blocks
 * instances.
 */
package com.hcl.products.onetest.tam.model;

public final class WorkbenchUpdateStreamsConstants {

    public static final String UPDATE_INPUT = "workbench-update-in";
    public static final String UPDATE_OUTPUT = "workbench-update-out";

    private WorkbenchUpdateStreamsConstants() {
    }
}
