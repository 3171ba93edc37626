/*
 * Reads and writes the current caller's settings, each stored as a plain-text value under a key,
 * through the "global-settings" service. Single-key calls use /rest/settings/{key} with text/plain
 * bodies. The collection path lists or deletes all settings and returns a list of strings.
 */
package com.hcl.products.onetest.gateway.client;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import java.util.List;

import javax.validation.Valid;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "global-settings")
public interface UserGlobalSettingsManagement {

    /**
     * The response is text/plain, so the setting's value arrives as the raw body string with no
     * JSON decoding.
     */
    @GetMapping(path = "/rest/settings/{key}", produces = MediaType.TEXT_PLAIN_VALUE)
    String getUserSettings(@Valid @PathVariable(value = "key", required = true) String key);

    @GetMapping(path = "/rest/settings", produces = APPLICATION_JSON_VALUE)
    List<String> getAllUserSettings();

    /**
     * Sends no produces header, but the response body is still decoded into a list of strings.
     */
    @DeleteMapping(path = "/rest/settings")
    List<String> deleteAllUserSettings();

    /**
     * The value is sent as the raw text/plain body. createUserSettings and updateUserSettings
     * differ on the client side only in using POST versus PUT.
     */
    @PostMapping(value = "/rest/settings/{key}", consumes = MediaType.TEXT_PLAIN_VALUE)
    void createUserSettings(@PathVariable(value = "key", required = true) String key, @RequestBody String value);

    @PutMapping(value = "/rest/settings/{key}", consumes = MediaType.TEXT_PLAIN_VALUE)
    void updateUserSettings(@PathVariable(value = "key", required = true) String key, @RequestBody String value);

    /**
     * Removes one key. It returns nothing, unlike the delete-all call, which returns a list.
     */
    @DeleteMapping(value = "/rest/settings/{key}")
    void deleteUserSettings(@PathVariable(value = "key", required = true) String key);
}
