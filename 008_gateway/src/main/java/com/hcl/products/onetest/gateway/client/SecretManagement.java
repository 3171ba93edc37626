/*
 * Spring Cloud OpenFeign client for the secret service, addressing the secrets of one project
 * under /rest/projects/{projectId}/secrets/, with every path ending in a slash. A secrets resource
 * is created by POST on the collection, then addressed by its secretsId for metadata reads,
 * metadata patches and delete. Values are fetched one key at a time from its value/ path, and its
 * access list is read and patched under acl/. Every call takes the project id first.
 */
package com.hcl.products.onetest.gateway.client;

import com.hcl.products.onetest.gateway.web.api.model.CreateSecretsResource;
import com.hcl.products.onetest.gateway.web.api.model.Secret;
import com.hcl.products.onetest.gateway.web.api.model.SecretsACLPage;
import com.hcl.products.onetest.gateway.web.api.model.SecretsPageResource;
import com.hcl.products.onetest.gateway.web.api.model.SecretsResource;
import com.hcl.products.onetest.gateway.web.api.model.SecretsType;
import com.hcl.products.onetest.gateway.web.api.model.UpdateSecretsACL;
import com.hcl.products.onetest.gateway.web.api.model.UpdateSecretsResource;

import javax.validation.constraints.NotNull;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The FeignClient to Secret Management.
 */
@FeignClient(name = "secret")
public interface SecretManagement {

    /**
     * Creates a secrets resource in the project from the JSON body and returns a SecretsResource
     * decoded from the JSON reply.
     */
    @PostMapping(
            value = "/rest/projects/{projectId}/secrets/",
            produces = MediaType.APPLICATION_JSON_VALUE,
            consumes = MediaType.APPLICATION_JSON_VALUE)
    SecretsResource createSecrets(
            @PathVariable("projectId") String projectId,
            @RequestBody CreateSecretsResource createSecretsResource);

    /**
     * Delete also returns a SecretsResource, decoded from the JSON body of the reply.
     */
    @DeleteMapping(
            value = "/rest/projects/{projectId}/secrets/{secretsId}/",
            produces = MediaType.APPLICATION_JSON_VALUE)
    SecretsResource deleteSecrets(
            @PathVariable("projectId") String projectId,
            @PathVariable("secretsId") String secretsId);

    @GetMapping(
            value = "/rest/projects/{projectId}/secrets/{secretsId}/value/",
            produces = MediaType.APPLICATION_JSON_VALUE)
    Secret getSecretValue(
            @PathVariable("projectId") String projectId,
            @PathVariable("secretsId") String secretsId,
            @NotNull @RequestParam(value = "key", required = true) String key);

    /**
     * Lists the project's secrets of one required SecretsType and returns them as a page resource.
     * The member parameter is optional, with a named default of false.
     */
    @GetMapping(
            value = "/rest/projects/{projectId}/secrets/",
            produces = MediaType.APPLICATION_JSON_VALUE)
    SecretsPageResource getSecrets(
            @PathVariable("projectId") String projectId,
            @RequestParam(value = "type", required = true) SecretsType type,
            @RequestParam(value = "member", required=false, defaultValue = "false") Boolean member);

    /**
     * Reads the access-control page of one resource. updateSecretsACL patches the same path.
     */
    @GetMapping(
            value = "/rest/projects/{projectId}/secrets/{secretsId}/acl/",
            produces = MediaType.APPLICATION_JSON_VALUE)
    SecretsACLPage getSecretsACL(
            @PathVariable("projectId") String projectId,
            @PathVariable("secretsId") String secretsId);

    @GetMapping(
            value = "/rest/projects/{projectId}/secrets/{secretsId}/",
            produces = MediaType.APPLICATION_JSON_VALUE)
    SecretsResource getSecretsMetadata(
            @PathVariable("projectId") String projectId,
            @PathVariable("secretsId") String secretsId);

    /**
     * PATCHes the access list with an UpdateSecretsACL body and expects no response body.
     */
    @PatchMapping(
            value = "/rest/projects/{projectId}/secrets/{secretsId}/acl/",
            consumes = MediaType.APPLICATION_JSON_VALUE)
    void updateSecretsACL(
            @PathVariable("projectId") String projectId,
            @PathVariable("secretsId") String secretsId,
            @RequestBody UpdateSecretsACL updateSecretsACL);

    /**
     * Patches the resource's metadata path with an UpdateSecretsResource body and returns the
     * resulting SecretsResource.
     */
    @PatchMapping(
            value = "/rest/projects/{projectId}/secrets/{secretsId}/",
            produces = MediaType.APPLICATION_JSON_VALUE,
            consumes = MediaType.APPLICATION_JSON_VALUE)
    SecretsResource updateSecretsMetadata(
            @PathVariable("projectId") String projectId,
            @PathVariable("secretsId") String secretsId,
            @RequestBody UpdateSecretsResource updateSecretsResource);
}
