package com.hcl.products.onetest.tam.client;

import com.hcl.onetest.common.diff.model.Patch;
import com.hcl.products.onetest.tam.model.AssetResource;
import com.hcl.products.onetest.tam.model.ChangesBody;
import com.hcl.products.onetest.tam.model.SaveResultResource;

import io.swagger.v3.oas.annotations.Parameter;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import org.apache.commons.io.FileUtils;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.multipart.MultipartFile;

/**
 * Feign Client for the changes resource (temporary working branch).
 */
@FeignClient(name = "changes")
@Validated
public interface ChangesManagementClient {

    /**
     * Get all the unsaved edit assets for the current branch.
     *
     * @param projectId the id of the project for which edits are required.
     * @param refs      the target edit refs
     * @return the list of all the edit assets.
     */
    @GetMapping(path = "/rest/projects/{id}/edits/",
            produces = "application/json",
            consumes = "application/json")
    List<AssetResource> getAll(@PathVariable("id") String projectId,
                               @RequestParam(name = "refs", required = false)
                                       Set<String> refs);

    /**
     * Get all the unsaved edit assets for the current branch.
     *
     * @param projectId the id of the project for which edits are required.
     * @return the list of all the edit assets.
     */
    default List<AssetResource> getAll(@NotNull String projectId) {
        // A null refs leaves the optional "refs" parameter off the request, so no ref filter is
        // sent.
        return getAll(projectId, null);
    }

    /**
     * Update multiple assets with list of patches in single transaction
     *
     * @param projectId     the id of the project
     * @param changesBody   List of patches and update assets resource
     * @return The updated list of assets along with the commit id.
     */
    @PatchMapping(path = "/rest/projects/{id}/edits/",
            produces = "application/json",
            consumes = "application/json")
    SaveResultResource publishChanges(@PathVariable("id") String projectId,
                                      @RequestBody ChangesBody changesBody);

    /**
     * Discard the edits of an asset on the backend
     */
    @DeleteMapping(path = "/rest/projects/{id}/edits/{assetId}/")
    ResponseEntity<String> discardEdits(@PathVariable("id") String projectId,
                                        @PathVariable("assetId") String assetId,
                                        @RequestParam(required = true, name = "targetBranch")
                                        @Parameter(description = "Target branch from which edits originated") @NotBlank String targetBranch);

    /**
     * Update content of an asset
     *
     * @param projectId      the id of the project
     * @param rootAssetId    the root asset to which to upload assets
     * @param branch         the branch defining the working branch where to upload assets
     * @param patch          to be send
     * @return The updated list of assets along with the commit id.
     */
    default String updateContent(String projectId, String rootAssetId, String branch, Patch patch) {
        // A null commit message makes the header fall back to its declared default on update.
        return updateContent(projectId, rootAssetId, branch, null, patch);
    }

    /**
     * Create an asset with the content provided in the request body.
     *
     * @param projectId      the id of the project
     * @param branch         the branch defining the working branch where to upload assets
     * @param path           the root path under which sub-assets will be created
     * @param repositoryId   the repository id representing the repository in which to store assets
     * @param commitMessage  the commitMessage
     * @param content        the asset content
     * @return The asset resource.
     */
    @PostMapping(value = "/rest/projects/{id}/edits/", params = {"branch", "path", "repositoryId"})
    AssetResource createContent(@PathVariable("id") @NotBlank String projectId,
                                @RequestParam("branch") @NotBlank String branch,
                                @RequestParam("path") @NotBlank String path,
                                @RequestParam("repositoryId") @NotBlank
                                        String repositoryId,
                                @RequestHeader(name = "X-Commit-Message",
                                        defaultValue = "Created an asset.") String commitMessage,
                                @RequestBody(required=false) byte[] content);

    /**
     * Write the content provided in the request body to an existing asset.
     *
     * @param projectId      the id of the project
     * @param assetId        the id of the asset to write
     * @param branch         the branch defining the working branch where to upload assets
     * @param content        the asset content
     * @param commitMessage  the commitMessage
     * @return The asset resource.
     */
    @PutMapping(value = "/rest/projects/{id}/edits/{assetId}/")
    AssetResource writeContent(@PathVariable("id") @NotBlank String projectId,
                               @PathVariable("assetId") @NotBlank String assetId,
                               @RequestParam( name="branch") @NotBlank String branch,
                               @RequestBody(required=false) byte[] content,
                                @RequestHeader(name = "X-Commit-Message",
                                        defaultValue = "Written content to an asset.") String commitMessage);



    /**
     * Update content of an asset
     *
     * @param projectId      the id of the project
     * @param rootAssetId    the root asset to which to upload assets
     * @param branch         the branch defining the working branch where to upload assets
     * @param commitMessage  the commit message
     * @param patch          to be send
     * @return The updated list of assets along with the commit id.
     */
    default String updateContent(String projectId,
                                 String rootAssetId,
                                 String branch,
                                 String commitMessage,
                                 Patch patch) {
        return updateContent(projectId, rootAssetId, branch, commitMessage, Collections.singletonList(patch));
    }

    /**
     * Update content of list of asset in single transaction
     *
     * @param projectId      the id of the project
     * @param rootAssetId    the root asset to which to upload assets
     * @param branch         the branch defining the working branch where to upload assets
     * @param commitMessage  the commit message
     * @param patches        the list of patches to send
     * @return The updated list of assets along with the commit id.
     */
    default String updateContent(String projectId,
                                 String rootAssetId,
                                 String branch,
                                 String commitMessage,
                                 List<Patch> patches) {
        // Each patch becomes one part named "files", which matches @RequestPart("files") on
        // update. TamFormEncoder groups parts by that name, so all patches go out under a single
        // field. An empty list yields an empty array.
        MultipartFile[] files = patches.stream()
                .map(patch -> new MultipartPatchFile("files", patch))
                .toArray(MultipartPatchFile[]::new);

        // Every patch is sent in one multipart request against the root asset.
        return update(projectId, rootAssetId, branch, commitMessage, files);
    }

    /**
     * Partial update content of list of asset in single transaction
     *
     * @param projectId      the id of the project
     * @param rootAssetId    the root asset to which to upload assets
     * @param branch         the branch defining the working branch where to upload assets
     * @param commitMessage  the commit message
     * @param files        the list of dependencies assets to which commitId are to be mapped with the assets present in the set edits
     * @return The updated list of assets along with the commit id.
     */
    @PatchMapping(path = "/rest/projects/{id}/edits/{assetId}/content/", consumes="multipart/form-data")
    String update(@PathVariable("id") @NotBlank String projectId,
                  @PathVariable(name="assetId") @NotBlank String rootAssetId,
                  @RequestParam( "branch" ) @NotBlank String branch,
                  @RequestHeader(name="X-Commit-Message", defaultValue = "Update the content of an asset") String commitMessage,
                  @RequestPart("files") MultipartFile[] files);


    /**
     * PartialCreate content of list of asset in single transaction
     *
     * @param projectId         the id of the project
     * @param branch            the branch defining the working branch where to upload assets
     * @param repositoryId      the repoistories in which to store assets
     * @param rootAssetPath     the path to root asset
     * @param files             the list of dependencies assets to which commitId are to be mapped with the assets present in the set edits
     * @param commitMessage     the commit message
     * @return The updated list of assets along with the commit id.
     */
    @PostMapping(path = "/rest/projects/{id}/edits/", consumes = "multipart/form-data")
    List<AssetResource> create(@PathVariable("id") @NotBlank String projectId,
                               @RequestParam("branch") @NotBlank String branch,
                               @RequestParam("repositoryId") @NotBlank String repositoryId,
                               @RequestHeader("rootAssetPath") @NotBlank String rootAssetPath,
                               @RequestPart("files") @NotEmpty MultipartFile[] files,
                               @RequestHeader(name="X-Commit-Message", required = false) String commitMessage);

    /**
     * PartialCreate content of list of asset in single transaction
     *
     * @param projectId the id of the project
     * @param branch    the branch defining the working branch where to upload assets
     * @param repositoryId the repoistories in which to store assets
     * @param rootAssetPath the path to root asset
     * @param fileDetailsMap the list of dependencies assets to which commitId are to be mapped with the assets present in the set edits
     * @param commitMessage the commit message
     * @return The updated list of assets along with the commit id.
     */
    default List<AssetResource> create(String projectId,
                                       String branch, String repositoryId, String rootAssetPath,
                                       Map<String, File> fileDetailsMap, String commitMessage) {
        // Map keys become the part's original filename, which is the full path of the asset.
        // Values are read fully into memory, so large files cost heap. An empty key makes
        // ByteArrayMultipartFile throw IllegalArgumentException.
        var files = fileDetailsMap.entrySet()
                .stream()
                .map(fd -> {
                    ByteArrayMultipartFile multipartFile;
                    try {
                        multipartFile = new ByteArrayMultipartFile("files", fd.getKey(), FileUtils.readFileToByteArray(fd.getValue()));
                    } catch (IOException e) {
                        // IOException is checked and cannot escape the lambda, so it is wrapped.
                        // The first unreadable file aborts the whole call before any request is
                        // sent.
                        throw new UncheckedIOException("Error reading content of the file", e);
                    }
                    return multipartFile;
                }).toArray(ByteArrayMultipartFile[]::new);

        // Calls the annotated create, whose @NotEmpty on files rejects an empty map once
        // validation applies.
        return create(projectId, branch, repositoryId, rootAssetPath, files, commitMessage);
    }

    /**
     * Delete multiple assets in Edits
     *
     * @param projectId     the id of the project
     * @param assetId       the id of the root asset
     * @param branch        the branch defining the working branch where to upload assets
     * @param assetIds      the ids of the assets to delete
     * @param commitMessage the commit message
     * @return The updated list of assets along with the commit id.
     */
    @DeleteMapping(path = "/rest/projects/{id}/edits/{assetId}/content/")
    String deleteAsset(@PathVariable("id") String projectId,
                       @PathVariable("assetId") String assetId,
                       @RequestParam(name = "branch") @NotBlank String branch,
                       @RequestParam(name = "assetIdList") @NotEmpty Set<String> assetIds,
                       @RequestHeader(name = "X-Commit-Message", required = false)
                               String commitMessage);
}
