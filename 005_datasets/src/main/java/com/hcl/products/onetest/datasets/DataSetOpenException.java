package com.hcl.products.onetest.datasets;

/**
 * The Dataset Open Exception class provides a dataset specific class to enable higher level code to determine the dataset specific failures
 * that occur when opening a dataset and handle them appropriately.
 */

public class DataSetOpenException extends DataSetException {

    /**
     * Thrown for failures that occur while opening a dataset.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     *
     * @param message
     * @param details
     */
    public DataSetOpenException(String message, String details) {
        super(message, details);
    }
}
