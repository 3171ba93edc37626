/*
 * Spring Cloud OpenFeign client for the role service, which manages the roles users hold in a
 * project under /rest/projects/{id}/roles. On a single user's path, requestRole uses POST,
 * authoriseRole uses PATCH and deleteRole uses DELETE. The trailing-slash collection path serves
 * the bulk call and the paged member listing. The project id is always the first argument and
 * fills the {id} segment.
 */
package com.hcl.products.onetest.gateway.client;

import com.hcl.products.onetest.gateway.web.api.model.ProjectMembers;
import com.hcl.products.onetest.gateway.web.api.model.RoleByUser;
import com.hcl.products.onetest.gateway.web.api.model.RoleRequestResponseByUser;
import com.hcl.products.onetest.gateway.web.api.model.RoleType;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "role")
public interface RoleManagement {

    @PatchMapping(
            value = "/rest/projects/{id}/roles/{userId}",
            consumes = MediaType.APPLICATION_JSON_VALUE)
    void authoriseRole(
            @PathVariable("id") String projectId,
            @PathVariable("userId") String userId,
            @RequestBody RoleType roleType);

    /**
     * Sends a list of RoleByUser entries in one PATCH on the collection path and returns a JSON
     * list of RoleRequestResponseByUser.
     */
    @PatchMapping(
            value = "/rest/projects/{id}/roles/",
            produces = MediaType.APPLICATION_JSON_VALUE,
            consumes = MediaType.APPLICATION_JSON_VALUE)
    List<RoleRequestResponseByUser> bulkRequestRole(
            @PathVariable("id") String projectId,
            @RequestBody List<RoleByUser> usersRoleTypes);

    /**
     * The role query parameter is optional, so a call may name a role or pass null for it.
     */
    @DeleteMapping(value = "/rest/projects/{id}/roles/{userId}")
    void deleteRole(
            @PathVariable("id") String projectId,
            @PathVariable("userId") String userId,
            @RequestParam(value = "role", required = false) RoleType roleType);

    /**
     * Lists project members in pages. Role, page, size, pending and searchString are all optional,
     * and the result is one ProjectMembers object rather than a list.
     */
    @GetMapping(
            value = "/rest/projects/{id}/roles/",
            produces = MediaType.APPLICATION_JSON_VALUE)
    ProjectMembers getRolesByUsers(
            @PathVariable("id") String projectId,
            @RequestParam(value = "role", required = false) RoleType roleType,
            @RequestParam(value = "page", required = false) Integer page,
            @RequestParam(value = "size", required = false) Integer size,
            @RequestParam(value = "pending", required = false) Boolean pending,
            @RequestParam(value = "searchString", required = false) String searchUserString);

    @PostMapping(
            value = "/rest/projects/{id}/roles/{userId}",
            consumes = MediaType.APPLICATION_JSON_VALUE)
    void requestRole(
            @PathVariable("id") String projectId,
            @PathVariable("userId") String userId,
            @RequestBody RoleType roleType);

    /**
     * Returns the roles a user holds in the project. The optional pending flag is passed through
     * as a query parameter.
     */
    @GetMapping(
            value = "/rest/projects/{id}/roles/{userId}",
            produces = MediaType.APPLICATION_JSON_VALUE)
    List<RoleType> userRoles(
            @PathVariable("id") String projectId,
            @PathVariable("userId") String userId,
            @RequestParam(value = "pending", required = false) Boolean pending);
}
