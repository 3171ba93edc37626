/*
 * Exception-handling mixin for Zalando Problem controller advice that turns a thrown DatasetsError
 * into a Problem response. The error is passed to create as both the throwable and the problem
 * body.
 */
package com.hcl.products.onetest.datasets.service.errors;

import com.hcl.products.onetest.datasets.model.errors.DatasetsError;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.context.request.NativeWebRequest;
import org.zalando.problem.Problem;
import org.zalando.problem.spring.web.advice.general.GeneralAdviceTrait;

public interface DatasetsErrorAdviceTraitWB extends GeneralAdviceTrait {

  @ExceptionHandler
  default ResponseEntity<Problem> handleDatasetsError(DatasetsError error, NativeWebRequest request) {
    return create(error, error, request);
  }

}
