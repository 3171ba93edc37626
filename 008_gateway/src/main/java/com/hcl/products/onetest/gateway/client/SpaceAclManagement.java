/*
 * Spring Cloud OpenFeign client for the spaces-acl service, which handles permissions and
 * membership of a space identified by a UUID under /rest/spaces/{id}. Permissions are granted or
 * revoked per user, or requested through a request sub-path whose entries can be listed. Member
 * lists come back as the generic SimplePage type nested in GatewayClientAutoConfiguration.
 */
package com.hcl.products.onetest.gateway.client;

import com.hcl.products.onetest.gateway.client.configuration.GatewayClientAutoConfiguration;
import com.hcl.products.onetest.gateway.web.api.model.RoleType;
import com.hcl.products.onetest.gateway.web.api.model.SpaceMember;
import com.hcl.products.onetest.gateway.web.api.model.space.SpacePermission;

import java.util.Set;
import java.util.UUID;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "spaces-acl")
public interface SpaceAclManagement {

    /**
     * One POST either grants or revokes: the grant flag picks which, for the given user and
     * permission. Only the reply's status and headers come back, since the body type is Void.
     */
    @PostMapping("/rest/spaces/{id}/permissions")
    ResponseEntity<Void> spacePermission(@RequestParam(value = "userId", required = true) String userId,
                                         @PathVariable("id") UUID id,
                                         @RequestParam(value = "permission", required = true) SpacePermission permission,
                                         @RequestParam(value = "grant", required = true) boolean grant);

    /**
     * Requests a permission for the space. Unlike spacePermission, it passes no userId.
     */
    @PostMapping("/rest/spaces/{id}/permissions/request")
    ResponseEntity<Void> requestPermission(@PathVariable("id") UUID id,
                                         @RequestParam(value = "permission", required = true) SpacePermission permission);

    @GetMapping("/rest/spaces/{id}/permissions/request")
    GatewayClientAutoConfiguration.SimplePage<SpaceMember> getMembersRequest(@PathVariable("id") UUID id);

    @GetMapping("/rest/spaces/{id}/permissions")
    Set<RoleType> getRole(@RequestParam(value = "userId", required = false) String userId,
                          @PathVariable("id") UUID id);

    /**
     * Two getMembers overloads hit the same path. This one adds an optional permission filter,
     * while the other sends none.
     */
    @GetMapping("/rest/spaces/{id}/members")
    GatewayClientAutoConfiguration.SimplePage<SpaceMember> getMembers(@PathVariable("id") UUID id,
                                                                      @RequestParam(value = "permission", required = false) SpacePermission permission);

    @GetMapping("/rest/spaces/{id}/members")
    GatewayClientAutoConfiguration.SimplePage<SpaceMember> getMembers(@PathVariable("id") UUID id);
}
