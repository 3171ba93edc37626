/*
 * Queries the "users" service: the current user, a user by id, a free-text user search, the
 * members of a project, and a batch lookup of user details. Every call returns JSON-mapped models
 * such as User, Users and ProjectMembers. The methods are independent and share no state.
 */
package com.hcl.products.onetest.gateway.client;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.hcl.products.onetest.gateway.web.api.model.ProjectMembers;
import com.hcl.products.onetest.gateway.web.api.model.RoleType;
import com.hcl.products.onetest.gateway.web.api.model.User;
import com.hcl.products.onetest.gateway.web.api.model.Users;

import java.util.List;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "users")
public interface UsersManagement {

    /**
     * Read the current user details
     */
    @GetMapping(value = "/rest/currentuser/",produces= APPLICATION_JSON_VALUE)
    User getCurrentUser();

    /**
     * All filters are optional wrapper types, so a caller can pass null for any of role, page,
     * size, pending and searchString. projectId is a String path segment rather than a UUID.
     */
    @GetMapping(value = "/rest/projects/{projectId}/members/",produces= APPLICATION_JSON_VALUE)
    ProjectMembers getProjectMembers(@PathVariable("projectId") String projectId, @RequestParam(value = "role",required = false)RoleType role, @RequestParam(value = "page",required = false) Integer page, @RequestParam(value = "size",required = false) Integer size, @RequestParam(value = "pending",required = false) Boolean pending, @RequestParam(value = "searchString",required = false) String searchString);

    /**
     * The id is passed as a String, so any UUID check is left to the remote service.
     */
    @GetMapping(value = "/rest/users/{id}",produces= APPLICATION_JSON_VALUE)
    User getUserById(@PathVariable("id") String id);

    @GetMapping(value = "/rest/users",produces= APPLICATION_JSON_VALUE)
    Users searchUsers(@NotNull @RequestParam(value = "searchString",required = true) String searchString, @RequestParam(value = "spaceId",required = false) UUID spaceId, @RequestParam(value = "first",required = false) Integer first, @RequestParam(value = "max",required = false) Integer max);

    /**
     * Uses POST so that the list of ids travels as a JSON array body instead of a long query
     * string. For example, ["a","b"] yields the matching User objects.
     */
    @PostMapping(value = "/rest/users-details",consumes= APPLICATION_JSON_VALUE,produces = APPLICATION_JSON_VALUE)
    List<User> getUsers(@RequestBody List<String> ids);
}
