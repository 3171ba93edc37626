package com.hcl.products.onetest.datasets.service;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.zalando.problem.jackson.ProblemModule;
import org.zalando.problem.violations.ConstraintViolationProblemModule;

/**
 * The datasets service: REST controllers over the data set library, metadata in PostgreSQL, and
 * Feign clients for the asset-management (TAM) and gateway servers. Cursor cleanup is scheduled.
 */
@SpringBootApplication
@EnableScheduling
@EnableFeignClients(basePackages = {"com.hcl.products.onetest.tam.client", "com.hcl.products.onetest.gateway.client"})
public class DatasetsServiceApplication {

    public static void main(String[] args) {
        SpringApplication.run(DatasetsServiceApplication.class, args);
    }

    /** Problem responses are written as RFC 7807 JSON. */
    @Bean
    ProblemModule problemModule() {
        // Registering this module lets Jackson write Problem exceptions as problem JSON.
        return new ProblemModule();
    }

    // Bean validation failures are written as problem responses that list their constraint
    // violations.
    @Bean
    ConstraintViolationProblemModule constraintViolationProblemModule() {
        return new ConstraintViolationProblemModule();
    }
}
