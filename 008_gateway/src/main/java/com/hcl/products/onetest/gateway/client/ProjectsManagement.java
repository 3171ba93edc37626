/*
 * Spring Cloud OpenFeign client for the project service, covering create, list, read, update and
 * delete of projects under /rest/projects. Create and list have overloads that add a spaceId
 * header, so the same request can be scoped to a space. Single-project calls take the id as a
 * string path segment and send no header. Creation and patching exchange JSON in both directions.
 */
package com.hcl.products.onetest.gateway.client;

import com.hcl.products.onetest.gateway.web.api.model.MemberParameterType;
import com.hcl.products.onetest.gateway.web.api.model.Project;
import com.hcl.products.onetest.gateway.web.api.model.ProjectCreate;
import com.hcl.products.onetest.gateway.web.api.model.ProjectList;
import com.hcl.products.onetest.gateway.web.api.model.ProjectUpdate;

import java.util.UUID;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "project")
public interface ProjectsManagement {

    @PostMapping(
            value = "/rest/projects",
            produces = MediaType.APPLICATION_JSON_VALUE,
            consumes = MediaType.APPLICATION_JSON_VALUE)
    Project createProject(@RequestBody ProjectCreate projectCreate);

    /**
     * Sends the same POST as the plain createProject, with the space id added as a required
     * spaceId header.
     */
    @PostMapping(
            value = "/rest/projects",
            produces = MediaType.APPLICATION_JSON_VALUE,
            consumes = MediaType.APPLICATION_JSON_VALUE)
    Project createProject(@RequestBody ProjectCreate projectCreate, @RequestHeader("spaceId") UUID spaceId);

    /**
     * All filters and paging values are boxed types marked not required, so a caller can pass null
     * for any of them. Here member is a plain Boolean flag.
     */
    @GetMapping(
            value = "/rest/projects",
            produces = MediaType.APPLICATION_JSON_VALUE)
    ProjectList getAllProjects(
            @RequestParam(value = "archived", required = false) Boolean archived,
            @RequestParam(value = "name", required = false) String name,
            @RequestParam(value = "member", required = false) Boolean member,
            @RequestParam(value = "page", required = false) Integer page,
            @RequestParam(value = "size", required = false) Integer size);

    /**
     * Adds an optional spaceId header to the filtered listing. Its query parameters match the
     * first overload.
     */
    @GetMapping(
            value = "/rest/projects",
            produces = MediaType.APPLICATION_JSON_VALUE)
    ProjectList getAllProjects(
            @RequestHeader(value = "spaceId", required = false) UUID spaceId,
            @RequestParam(value = "archived", required = false) Boolean archived,
            @RequestParam(value = "name", required = false) String name,
            @RequestParam(value = "member", required = false) Boolean member,
            @RequestParam(value = "page", required = false) Integer page,
            @RequestParam(value = "size", required = false) Integer size);

    /**
     * Fills the member query parameter from a MemberParameterType instead of a Boolean and marks
     * it required. Java picks this overload by the type of the fourth argument, so a literal null
     * in that position is ambiguous against the Boolean overload and does not compile.
     */
    @GetMapping(
            value = "/rest/projects",
            produces = MediaType.APPLICATION_JSON_VALUE)
    ProjectList getAllProjects(
            @RequestHeader(value = "spaceId", required = false) UUID spaceId,
            @RequestParam(value = "archived", required = false) Boolean archived,
            @RequestParam(value = "name", required = false) String name,
            @RequestParam(value = "member", required = true) MemberParameterType memberType,
            @RequestParam(value = "page", required = false) Integer page,
            @RequestParam(value = "size", required = false) Integer size);

    @GetMapping(value = "/rest/projects/{id}")
    Project getProject(@PathVariable("id") String id);

    /**
     * Sends a PATCH with a ProjectUpdate body and returns the project decoded from the JSON reply.
     */
    @PatchMapping(
            value = "/rest/projects/{id}",
            produces = MediaType.APPLICATION_JSON_VALUE,
            consumes = MediaType.APPLICATION_JSON_VALUE)
    Project patchProject(@PathVariable("id") String id, @RequestBody ProjectUpdate projectUpdate);

    @DeleteMapping(value = "/rest/projects/{id}")
    void deleteProject(@PathVariable("id") String id);

}
