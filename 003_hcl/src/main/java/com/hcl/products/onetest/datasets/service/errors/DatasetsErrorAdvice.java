package com.hcl.products.onetest.datasets.service.errors;

import org.springframework.context.annotation.Profile;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.zalando.problem.spring.web.advice.ProblemHandling;

/**
 * Turns what the controllers throw into problem responses: zalando's {@link ProblemHandling} joined
 * with the datasets error trait of the mode, {@link DatasetsErrorAdviceTraitWB} under the "wb"
 * profile and {@link DatasetsErrorAdviceTrait} otherwise.
 */
public final class DatasetsErrorAdvice {

    /**
     * No instances are made; only the nested advice classes are used.
     */
    private DatasetsErrorAdvice() {
    }

    /**
     * The profiles are "!wb" and "wb", so exactly one of these two advices is active whatever
     * profiles are set.
     */
    @Profile("!wb")
    @RestControllerAdvice
    static class Server implements ProblemHandling, DatasetsErrorAdviceTrait {
    }

    @Profile("wb")
    @RestControllerAdvice
    static class Workbench implements ProblemHandling, DatasetsErrorAdviceTraitWB {
    }
}
