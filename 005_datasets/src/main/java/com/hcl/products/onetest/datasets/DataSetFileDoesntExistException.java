/*
 * Dataset exception subtype that passes its message and details to DataSetException's string
 * constructor.
 */
package com.hcl.products.onetest.datasets;

public class DataSetFileDoesntExistException extends DataSetException {

    private static final long serialVersionUID = 1L;

    public DataSetFileDoesntExistException(String message, String details) {
        super(message, details);
    }


}
