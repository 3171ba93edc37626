/*
 * Spring Cloud OpenFeign client for the project-settings service, which stores a string value per
 * project and key at /rest/projects/{projectId}/settings/{key}. Single values move as plain text
 * in both directions, while the listing and the bulk delete return JSON string lists. The project
 * id is a primitive long marked @Min(0), so it is always present in the path even though required
 * is false.
 */
package com.hcl.products.onetest.gateway.client;

import java.util.List;

import javax.validation.constraints.Min;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * The Client part
 */
@FeignClient(name = "project-settings")
public interface ProjectSettingsManagement {

    /**
     * Returns the stored value as raw text rather than JSON, for one project and key.
     */
    @GetMapping(path = "/rest/projects/{projectId}/settings/{key}",
            produces = MediaType.TEXT_PLAIN_VALUE)
    String getUserSettings(
            @PathVariable(value = "projectId", required = false) @Min(0) long projectId,
            @PathVariable(value = "key", required = true) String key);

    /**
     * Create uses POST and update uses PUT on the same URL. Both send the value as a plain-text
     * body.
     */
    @PostMapping(value = "/rest/projects/{projectId}/settings/{key}",
            consumes = MediaType.TEXT_PLAIN_VALUE)
    void createUserSettings(@PathVariable(value = "projectId", required = false) @Min(0) long projectId,
                            @PathVariable(value = "key", required = true) String key,
                            @RequestBody String value);

    @PutMapping(value = "/rest/projects/{projectId}/settings/{key}",
            consumes = MediaType.TEXT_PLAIN_VALUE)
    void updateUserSettings(@PathVariable(value = "projectId", required = false) @Min(0) long projectId,
                            @PathVariable(value = "key", required = true) String key,
                            @RequestBody String value);

    @DeleteMapping(path = "/rest/projects/{projectId}/settings/{key}")
    void deleteUserSettings(
            @PathVariable(value = "projectId", required = false) @Min(0) long projectId,
            @PathVariable(value = "key", required = true) String key);

    @GetMapping(path = "/rest/projects/{projectId}/settings",
            produces = MediaType.APPLICATION_JSON_VALUE)
    List<String> getAllUserSettings(
            @PathVariable(value = "projectId", required = false) @Min(0) long projectId);

    /**
     * Deletes every setting of the project in one call and returns a JSON list of strings from the
     * service.
     */
    @DeleteMapping(path = "/rest/projects/{projectId}/settings")
    List<String> deleteAllUserSettings(
            @PathVariable(value = "projectId", required = false) @Min(0) long projectId);
}
