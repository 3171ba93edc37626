/*
 * Checked exception that carries the APIResponse for a failed profile-service call;
 * DTCNProfileManager reads getResponse to choose the notification level and to format the code and
 * message it reports.
 */
package com.hcl.products.test.it.dbgzagent.dtcn;

public class DTCNProfileException extends Exception {
    /**
     * Default serialVersionUID
     */
    private static final long serialVersionUID = 1L;
    private APIResponse response;

    public DTCNProfileException(String message, APIResponse response, Throwable cause)
    {
        super(message, cause);
        this.response = response;
    }

    public DTCNProfileException(String message, APIResponse response)
    {
    	this(message, response, null);
    }

    public APIResponse getResponse()
    {
        return response;
    }
    
}
