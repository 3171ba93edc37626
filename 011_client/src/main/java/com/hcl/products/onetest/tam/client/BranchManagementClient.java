package com.hcl.products.onetest.tam.client;

import com.hcl.products.onetest.tam.model.AssetStatistics;
import com.hcl.products.onetest.tam.model.Branch;
import com.hcl.products.onetest.tam.model.Composition;
import com.hcl.products.onetest.tam.model.IntervalType;
import com.hcl.products.onetest.tam.model.Page;

import java.time.Instant;

import javax.validation.constraints.NotNull;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Feign Client for the branch resource.
 */
@FeignClient(name = "branch")
@Validated
public interface BranchManagementClient {

    /**
     * Find the branches of the project
     *
     * @param projectId the id of the project
     * @return the page of branches
     */
    @GetMapping(path = "/rest/projects/{projectId}/branches/", produces = "application/json")
    Page<Branch> find(@PathVariable("projectId") String projectId);


    /**
     * Read a particular branch
     *
     * @param projectId the id of the project
     * @param ref       the branch to read
     * @return the particular branch
     */
    @GetMapping(path = "/rest/projects/{projectId}/branches/{branch}/", produces = "application/json")
    Branch read(@PathVariable("projectId") String projectId, @PathVariable("branch") String ref);

    /**
     * Read statistics of assets.
     *
     * @param projectId    identification of the target project
     * @param branch       the current branch
     * @param intervalType the interval type
     * @param startTime    the start time of the report
     * @param endTime      the end time of the report
     * @param composition  composition of chart data for each restype or not
     * @return the fetched asset statistics
     */
    @GetMapping(path = "/rest/projects/{projectId}/branches/{branch}/statistics/", produces = "application/json")
    AssetStatistics getAssetStatistics(@PathVariable("projectId") String projectId,
                                       @PathVariable("branch") String branch,
                                       @RequestParam(required = true, name = "by") @NotNull IntervalType intervalType,
                                       @RequestParam(required = false, name = "startTime") Instant startTime,
                                       @RequestParam(required = false, name = "endTime") Instant endTime,
                                       @RequestParam(required = false, name = "composition") Composition composition);

    /**
     * Read statistics of assets.
     *
     * @param projectId    identification of the target project
     * @param branch       the current branch
     * @param intervalType the interval type
     * @return the fetched asset statistics
     */
    default AssetStatistics getAssetStatistics(@NotNull String projectId,
                                               @NotNull String branch, @NotNull IntervalType intervalType) {
        // Leaves startTime and endTime null, which are optional on the endpoint. It routes through
        // the five-argument overload, so composition also ends up null.
        return getAssetStatistics(projectId, branch, intervalType, null, null);
    }

    /**
     * Read statistics of assets.
     *
     * @param projectId    identification of the target project
     * @param branch       the current branch
     * @param intervalType the interval type
     * @param startTime    the start time of the report
     * @param endTime      the end time of the report
     * @return the fetched asset statistics
     */
    default AssetStatistics getAssetStatistics(@NotNull String projectId,
                                               @NotNull String branch, @NotNull IntervalType intervalType,
                                               Instant startTime, Instant endTime) {
        // A null composition means the request carries no composition parameter, since that
        // parameter is declared required = false.
        return getAssetStatistics(projectId, branch, intervalType, startTime, endTime, null);
    }
}
