package com.hcl.products.onetest.datasets;

/**
 * The Dataset Exception class provides a dataset specific class to enable higher level code to determine dataset specific failures and
 * handle them appropriately.
 */

public class DataSetException extends Exception {

    /**
     * Short dataset-specific message kept apart from the exception's own message or cause.
     */
    public final String errorMessage;

    private static final long serialVersionUID = 1L;

    public DataSetException(String error, String details) {
        super(details);
        errorMessage = error;
    }

    /**
     * The Throwable becomes the cause, and errorMessage holds the short description.
     */
    public DataSetException(String error, Throwable details) {
        super(details);
        errorMessage = error;
    }

    public String getDataSetMessage() {
        return errorMessage;
    }
}
