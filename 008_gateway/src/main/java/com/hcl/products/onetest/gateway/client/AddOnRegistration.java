/*
 * Spring Cloud OpenFeign client for the add-on service, which registers, updates, removes and
 * reads add-on descriptions and their status under /rest/add-on. Only the three calls that write a
 * description (register, unregister, updateRegister) send a key in the AddOn-Registration-APIKey
 * header. The reads and the status calls send no such header. Each method maps to one HTTP
 * request, with the URL built from the path template and the id argument.
 */
package com.hcl.products.onetest.gateway.client;

import com.hcl.products.onetest.gateway.web.api.model.extension.ExtensionDescription;
import com.hcl.products.onetest.gateway.web.api.model.extension.ExtensionStatus;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;

@FeignClient(name = "add-on")
public interface AddOnRegistration {

    /**
     * Sends the description as a JSON body. Unlike the update and delete calls, no id goes in the
     * path.
     */
    @PostMapping(path="/rest/add-on", consumes = MediaType.APPLICATION_JSON_VALUE)
    void register(@RequestHeader("AddOn-Registration-APIKey") String token, @RequestBody ExtensionDescription description);

    @DeleteMapping(path="/rest/add-on/{id}")
    void unregister(@RequestHeader("AddOn-Registration-APIKey") String token, @PathVariable("id") String id);

    /**
     * Replaces the description stored under the given id with a PUT. It needs the same
     * registration key header as register.
     */
    @PutMapping(path="/rest/add-on/{id}", consumes = MediaType.APPLICATION_JSON_VALUE)
    void updateRegister(@RequestHeader("AddOn-Registration-APIKey") String token, @PathVariable("id") String id, @RequestBody ExtensionDescription description);

    /**
     * Returns every registered description as a JSON list. No key header is sent for this read.
     */
    @GetMapping(value = "/rest/add-on", produces = MediaType.APPLICATION_JSON_VALUE)
    List<ExtensionDescription> getAddons();

    @GetMapping(value = "/rest/add-on/{id}", produces = MediaType.APPLICATION_JSON_VALUE)
    ExtensionDescription getAddon(@PathVariable("id") String id);

    /**
     * Get the actual status of an Add-On
     * @param id of add on
     * @return status of add-on
     */
    @GetMapping(value = "/rest/add-on/{id}/status", produces = MediaType.APPLICATION_JSON_VALUE)
    ExtensionStatus getStatus(@PathVariable("id") String id);

    /**
     * Update the status of an Add-On
     * @param id of add-on
     * @param extensionStatus status of add-on
     */
    @PutMapping(value = "/rest/add-on/{id}/status", consumes = MediaType.APPLICATION_JSON_VALUE)
    void updateStatus(@PathVariable("id") String id, @RequestBody ExtensionStatus extensionStatus);

    /**
     * Update the status of all Add-Ons
     *
     * @param extensionStatus status of add-on
     */
    @PutMapping(value = "/rest/add-on/status", consumes = MediaType.APPLICATION_JSON_VALUE)
    void updateAllStatus(@RequestBody ExtensionStatus extensionStatus);

}
