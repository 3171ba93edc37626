package com.hcl.products.onetest.tam.client;

import com.hcl.products.onetest.tam.model.AssetResource;
import com.hcl.products.onetest.tam.model.AssetType;
import com.hcl.products.onetest.tam.model.CommitWithRefs;
import com.hcl.products.onetest.tam.model.Page;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.validation.constraints.NotBlank;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.core.io.Resource;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Feign Client for the asset resource. It provides all the methods that the tam services exposes to perform crud
 * operation for the assets.
 */
@FeignClient(name = "asset", configuration = FeignConfiguration.class)
@Validated
public interface AssetManagementClient {

    /**
     * The method to retrieve assets from tam with filters applied.
     *
     * @param projectId        the identifier of the project.
     * @param revision         the revision ref.
     * @param assetTypes       the asset types.
     * @param desktopProjectId the desktop project instance.
     * @param name             the name of the asset.
     * @param externalTypes    the external types.
     * @param deployable       the deployable status of asset.
     * @param editable         the editable status of asset.
     * @param assetIds         the list of identities of assets.
     * @return the matched assets page.
     */
    @GetMapping(path = "/rest/projects/{projectId}/assets/", produces = "application/json")
    Page<AssetResource> find(@PathVariable("projectId") String projectId,
                             @RequestParam("revision") String revision,
                             @RequestParam(name = "assetTypes", defaultValue = "") Set<AssetType> assetTypes,
                             @RequestParam(name = "desktopProjectId", required = false) String desktopProjectId,
                             @RequestParam(name = "name") String name,
                             @RequestParam(name = "externalTypes", required = false, defaultValue = "") Set<String> externalTypes,
                             @RequestParam(name = "deployable", required = false) Boolean deployable,
                             @RequestParam(name = "editable", required = false) Boolean editable,
                             @RequestParam(name = "assetIds", required = false, defaultValue = "") Set<String> assetIds);

    /**
     * Find all asset resources matching the simplified search criteria.
     *
     * @param projectId        the id of the target project
     * @param revision         the target revision
     * @param assetTypes       the asset types to match
     * @param desktopProjectId the volume id to match
     * @param name             the name to match
     * @param externalTypes    the external types to match
     * @param deployable       the deployable status to match
     * @return the matched asset resources
     */
    default Page<AssetResource> find(String projectId, String revision, Set<AssetType> assetTypes,
                                     String desktopProjectId, String name, Set<String> externalTypes, Boolean deployable) {
        // Passes null for editable, so no editable filter is applied. Passes an empty set for
        // assetIds rather than null, so the id filter is sent as empty and every id matches.
        return find(projectId, revision, assetTypes, desktopProjectId, name, externalTypes, deployable, null, new HashSet<>());
    }

    /**
     * Find all asset resources matching the simplified search criteria.
     *
     * @param projectId  the id of the target project
     * @param revision   the target revision
     * @param assetTypes the asset types to match
     * @return the matched asset resources
     */
    default Page<AssetResource> find(String projectId, String revision, AssetType... assetTypes) {
        // The varargs array becomes a set, so duplicate types collapse. Calling with no types
        // gives an empty set, which the annotated method sends as its empty default. A null
        // varargs array would make Arrays.asList throw.
        return find(projectId, revision, new HashSet<>(Arrays.asList(assetTypes)), null, null,
                new HashSet<>(), null);
    }

    /**
     * Find all asset resources matching the simplified search criteria.
     *
     * @param projectId        the id of the target project
     * @param revision         the target revision
     * @param assetTypes       the asset types to match
     * @param desktopProjectId the volume id to match
     * @param name             the name to match
     * @return the matched asset resources
     */
    default Page<AssetResource> find(String projectId, String revision, Set<AssetType> assetTypes,
                                     String desktopProjectId, String name) {
        // Delegates through the seven-argument overload with no external types and no deployable
        // filter. That overload in turn leaves editable null and assetIds empty.
        return find(projectId, revision, assetTypes, desktopProjectId, name, new HashSet<>(), null);
    }

    /**
     * Reads single asset resources using its ID and revision.
     *
     * @param projectId the asset's origin repository
     * @param assetId   the asset ID
     * @param revision  the asset's revision
     * @return the single asset resource
     */
    @GetMapping(path = "/rest/projects/{projectId}/assets/{assetId}/{revision}/", produces = "application/json")
    AssetResource readOne(@PathVariable("projectId") String projectId,
                          @PathVariable("assetId") String assetId,
                          @PathVariable("revision") String revision);

    /**
     * Content computed for the actual revision of requested asset.
     *
     * @param projectId the asset's origin repository
     * @param assetId   the asset ID
     * @param revision  the revision of assets
     * @return the single asset resource with content
     */
    @GetMapping(path = "/rest/projects/{projectId}/assets/{assetId}/{revision}/content/", produces = "application/json")
    Resource readContent(@PathVariable("projectId") String projectId,
                         @PathVariable("assetId") String assetId,
                         @PathVariable("revision") String revision);

    /**
     * This method retrieves the dependencies of the required asset, including all transitive dependencies, represented by a sorted array of assets,
     * in which the dependency order is check by a reverse topological sort (an asset cannot appear before its dependencies).
     *
     * @param projectId              the asset's origin repository
     * linked with the actual revision of root asset
     * @param assetId                the asset identifier
     * @param revision               the revision
     * @param includesExternalAssets the list of extra assets that we want to include into asset dependencies
     * @return the page of asset dependencies
     */
    @GetMapping(path = "/rest/projects/{projectId}/assets/{assetId}/{revision}/dependencies/", produces = "application/json")
    Page<AssetResource> getDependencies(@PathVariable("projectId") String projectId,
                                        @PathVariable("assetId") String assetId,
                                        @PathVariable("revision") String revision,
                                        @RequestParam(name = "include", defaultValue = "") Set<String> includesExternalAssets);

    /**
     * This method retrieves the dependencies of the required assets, including transitive dependencies, represented in a tar file.
     *
     * @param projectId              the asset's origin repository
     * @param assetId                the asset identifier linked with the actual revision of this asset
     * @param revision               the revision
     * @param includesExternalAssets the list of extra assets that we want to include into asset dependencies
     * @return the archive of asset dependencies
     */
    @GetMapping(path = "/rest/projects/{projectId}/assets/{assetId}/{revision}/dependencies/", produces = "application/tar,application/json")
    Resource getDependenciesAsTar(@PathVariable("projectId") String projectId,
                                  @PathVariable("assetId") String assetId,
                                  @PathVariable("revision") String revision,
                                  @RequestParam(name = "include", defaultValue = "") Set<String> includesExternalAssets);


    /**
     * Get the desktop project tar resources matching the simplified search criteria.
     *
     * @param projectId          the project id
     * @param revision           the target revision
     * @param repositoryId       the repository id
     * @param desktopProjectName the desktop project name
     * @return the matched folder resource
     */
    @GetMapping(path = "/rest/projects/{projectId}/assets/", produces = "application/tar")
    Resource findAsTar(@PathVariable("projectId") String projectId,
                       @RequestParam("revision") String revision,
                       @RequestParam("repositoryId") String repositoryId,
                       @RequestParam("desktopProjectId") String desktopProjectName);

    /**
     * Get all commits of a single asset
     *
     * @param projectId the project identity
     * @param assetId   the asset identity
     * @param revision  the revision id of branch
     * @return the list of commit with the refs
     */
    @GetMapping("/rest/projects/{projectId}/assets/{assetId}/commits/")
    List<CommitWithRefs> getAssetHistory(@NotBlank @PathVariable("projectId") String projectId,
                                                 @NotBlank @PathVariable("assetId") String assetId,
                                                 @RequestParam("branch") String revision);

    /**
     * This method retrieves the dependencies of the request assets, including all transitive dependencies, represented in a tar file.
     *
     * @param projectId            the asset's origin repository
     * @param assetId              the asset identifier linked with the actual revision of this asset
     * @param revision             the revision
     * @param additionalAssetsId the list of extra assets that we want to include into asset dependencies
     * @return the archive of asset dependencies
     */
    default Resource getDependenciesAsTar(String projectId, String assetId, String revision, String... additionalAssetsId) {
        // Extra ids are de-duplicated into a set before being sent as the "include" parameter.
        // When none are given, the set is empty and the endpoint's empty default applies.
        return getDependenciesAsTar(projectId, assetId, revision, new HashSet<>(Arrays.asList(additionalAssetsId)));
    }

    /**
     * This method retrieves the dependencies of the required assets, including transitive dependencies, represented by a sorted array of assets,
     * in which the dependency order is check by a reverse topological sort (an asset cannot appear before its dependencies).
     *
     * @param projectId            the asset's origin repository
     * @param assetId              the asset identifier linked with the actual revision of this asset
     * @param revision             the revision
     * @param additionalAssetsId the list of extra assets that we want to include into asset dependencies
     * @return the page of asset dependencies
     */
    default Page<AssetResource> getDependencies(String projectId, String assetId, String revision, String... additionalAssetsId) {
        // This is the same conversion as the tar variant. Both overloads hit the same path and
        // differ only in the produces media type, which selects JSON or tar.
        return getDependencies(projectId, assetId, revision, new HashSet<>(Arrays.asList(additionalAssetsId)));
    }

}
