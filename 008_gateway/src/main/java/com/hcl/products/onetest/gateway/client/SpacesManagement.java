/*
 * Declares a declarative HTTP client for the service registered as "spaces". Spring Cloud
 * OpenFeign generates the implementation, and each method becomes one call under /rest/spaces that
 * sends or receives the Space model types as JSON. The methods share no state and need no call
 * order.
 */
package com.hcl.products.onetest.gateway.client;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.hcl.products.onetest.gateway.web.api.model.space.Space;
import com.hcl.products.onetest.gateway.web.api.model.space.SpaceCreate;
import com.hcl.products.onetest.gateway.web.api.model.space.SpacePatch;

import java.util.Collection;
import java.util.UUID;

import javax.validation.Valid;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The name is the service id used to locate the target, and it is also the name under which the
 * generated client's settings are grouped.
 */
@FeignClient(name = "spaces")
public interface SpacesManagement {

    @PostMapping(value = "/rest/spaces" ,produces= APPLICATION_JSON_VALUE,consumes= APPLICATION_JSON_VALUE)
    Space createSpace(@Valid @RequestBody SpaceCreate spaceCreate);

    /**
     * The path segment is a plain String, so the caller may pass either an id or a slug. The other
     * single-space methods in this client take a UUID id only.
     */
    @GetMapping(value = "/rest/spaces/{id}",produces= APPLICATION_JSON_VALUE)
    Space getSpaceByIDorSlug(@PathVariable("id") String idOrSlug);

    /**
     * isDirectChild is a primitive boolean, so every call supplies a value even though it is
     * marked optional. initial and member are Boolean, so a caller can pass null for them.
     */
    @GetMapping(value = "/rest/spaces",produces= APPLICATION_JSON_VALUE)
    Collection<Space> getSpaces(@RequestParam(value = "isDirectChild",required = false) boolean isDirectChild, @Valid @RequestParam(value = "initial",required = false) Boolean initial, @Valid @RequestParam(value = "member",required = false) Boolean member, @RequestParam(value = "parent",defaultValue = "00000000-0000-0000-0000-000000000000") UUID parent);

    /**
     * Sends a partial update as a SpacePatch JSON body and returns the resulting Space. Unlike
     * getSpaceByIDorSlug, the target here must be a UUID.
     */
    @PatchMapping(value = "/rest/spaces/{id}",consumes= APPLICATION_JSON_VALUE,produces = APPLICATION_JSON_VALUE)
    Space updateSpace(@RequestBody @Valid SpacePatch spacePatch, @PathVariable("id") UUID id);

    /**
     * Expects no response body, and any non-success status surfaces as a Feign exception from the
     * generated client.
     */
    @DeleteMapping(value = "/rest/spaces/{id}")
    void deleteSpace(@PathVariable("id") UUID id);
}
