package com.hcl.products.onetest.tam.client;

import com.hcl.products.onetest.tam.model.AssetResource;
import com.hcl.products.onetest.tam.model.FolderResource;

import java.util.List;

import javax.validation.constraints.NotBlank;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Feign Client for the storage resource.
 */
@FeignClient(name = "storage")
@Validated
public interface StorageManagementClient {

    /**
     * Get the desktop projects contained in the given branch.
     *
     * @param projectId the id of the target project
     * @param branch    the branch
     * @return the desktop projects
     */
    @GetMapping(value = "/rest/projects/{projectId}/volumes/",
            produces = "application/json")
    List<AssetResource> getDesktopProjects(@PathVariable("projectId") @NotBlank String projectId,
                                           @RequestParam(name = "branch") @NotBlank String branch);


    /**
     * Get All folders and assets for a desktop project
     *
     * @param projectId the id of the target project
     * @param assetId   the unique name of desktop project
     * @param branch    the branch
     * @return the folders of the desktop project
     */
    @GetMapping(value = "/rest/projects/{projectId}/volumes/{assetId}/",
            produces = "application/json")
    List<FolderResource> getFoldersOfDesktopProject(@PathVariable("projectId") @NotBlank String projectId,
                                                    @PathVariable("assetId") @NotBlank String assetId,
                                                    @RequestParam("branch") @NotBlank String branch);

}
