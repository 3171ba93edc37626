package com.hcl.products.onetest.datasets.service.errors;

import com.hcl.products.onetest.datasets.model.errors.DatasetsError;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.context.request.NativeWebRequest;
import org.zalando.problem.Problem;
import org.zalando.problem.spring.web.advice.general.GeneralAdviceTrait;

/**
 * The Datasets Service error presentation trait. Presents a {@link DatasetsError} as a problem response.
 */
public interface DatasetsErrorAdviceTrait extends GeneralAdviceTrait {

    /**
     * Handles a provided {@link DatasetsError} and returns it as a problem response.
     * @param ex the error to handle
     * @param request the native web request from which the error arose
     * @return the error response
     */
    @ExceptionHandler
    default ResponseEntity<Problem> handleDatasetsError(final DatasetsError ex, final NativeWebRequest request) {
        // The error itself serves as both the problem body and the throwable passed to create, so
        // its status and details drive the response.
        return create(ex, ex, request);
    }

}
