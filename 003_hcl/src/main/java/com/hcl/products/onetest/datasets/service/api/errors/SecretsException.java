/*
 * Reports a failure from the secrets service as an internal-server-error problem of the datasets
 * API, worded through the secrets message pattern.
 */
package com.hcl.products.onetest.datasets.service.api.errors;

import com.hcl.products.onetest.datasets.service.errors.DatasetsApiProblem;
import com.hcl.products.onetest.datasets.service.errors.ErrorConstants;

import java.text.MessageFormat;

import org.zalando.problem.Status;

public class SecretsException extends DatasetsApiProblem {
    private static final Status status = Status.INTERNAL_SERVER_ERROR;
    private static final String TRANSLATABLE_MSG = ErrorConstants.ERROR_SECRETS_GENERIC;
    private static final long serialVersionUID = 1L;

    /**
     * The first text fills the pattern with the message plus the URI and error text, and the
     * second fills it with the message alone, so only the first carries those details.
     */
    public SecretsException(String uri, String errMsg, String message) {
        super(ErrorConstants.DEFAULT_TYPE, status,
            MessageFormat.format(TRANSLATABLE_MSG,
                message + " - URI: " + uri + " - Error: " + errMsg),
            MessageFormat.format(TRANSLATABLE_MSG, message));
    }
}
