package com.hcl.products.onetest.tam.client;

import com.hcl.products.onetest.tam.model.Commit;

import io.swagger.v3.oas.annotations.Parameter;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;

/**
 * Feign Client for the commit resource.
 * <p>only getCommitDetails method exposed</p>
 */
@FeignClient(name = "commit")
@Validated
public interface CommitManagementClient {

    /**
     * Get the information about the commit.
     *
     * @param projectId   the project identification.
     * @param commitId     the commit id to fetch the information of a commit.
     * @return the matched commit.
     */
    @GetMapping(path = "/rest/projects/{projectId}/commits/{commitId}/", produces = "application/json")
    Commit getCommitDetails(@Parameter(description = "The id of the project / team space " +
            "that this action will affect.") @PathVariable("projectId") String projectId, @PathVariable("commitId") String commitId);
}
