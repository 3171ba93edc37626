/*
 * Spring Cloud OpenFeign client for the service named about. Calling about() sends GET /rest/about
 * and decodes the JSON reply into an AboutType.
 */
package com.hcl.products.onetest.gateway.client;

import com.hcl.products.onetest.gateway.web.api.model.AboutType;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.MediaType;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;

@FeignClient(name = "about")
@Validated
public interface AboutServer {
    @GetMapping(path = "/rest/about", produces = MediaType.APPLICATION_JSON_VALUE)
    AboutType about();
}
