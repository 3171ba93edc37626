package com.hcl.products.onetest.tam.client;

import com.hcl.products.onetest.tam.model.Page;
import com.hcl.products.onetest.tam.model.RepositoryCreation;
import com.hcl.products.onetest.tam.model.RepositoryResource;
import com.hcl.products.onetest.tam.model.RepositoryUpdateBody;

import java.util.List;
import java.util.Optional;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Feign Client for the repository resource.
 */
@FeignClient(name = "repository")
public interface RepositoryManagementClient {

    /**
     * Create a new Repository
     *
     * @param projectId the id of the project that will contain the repository
     * @param uri       the uri of the repository
     * @return the created repository resource
     */
    default RepositoryResource create(String projectId, String uri) {
        // Builds a creation body that carries only the uri.
        return create(projectId, RepositoryCreation.uri(uri).build());
    }

    /**
     * Create a new Repository
     *
     * @param projectId           the id of the project that will contain the repository
     * @param repositoryCreation the object containing the location of the repository
     * @return the created repository resource
     */
    @PostMapping(path = "/rest/projects/{id}/repositories/",
            produces = "application/json",
            consumes = "application/json")
    RepositoryResource create(@PathVariable("id") String projectId, @RequestBody RepositoryCreation repositoryCreation);

    /**
     * Find all repositories in the given project.
     *
     * @param projectId the id of the project
     * @return the repository resources filtered on the criteria
     */
    default Page<RepositoryResource> find(String projectId) {
        // All paging and filter arguments are null, which leaves the matching parameters off the
        // request. The server then applies its own defaults.
        return find(projectId, null, null, null, null);
    }

    /**
     * Find all repositories in the given project.
     *
     * @param projectId the id of the project
     * @param page      The Page number
     * @param pageSize  The page size
     * @return the target repositories
     */
    default Page<RepositoryResource> find(String projectId,
                                          Integer page,
                                          Integer pageSize) {
        // Applies paging without any refs or search text filter.
        return find(projectId, page, pageSize, null, null);
    }

    /**
     * Find all repositories in the given project.
     *
     * @param projectId the id of the project
     * @param page      The Page number
     * @param pageSize  The page size
     * @param refs      the repository refs filtered on the criteria
     * @param searchText the repository names filtered on the criteria
     * @return the repository resources filtered on the criteria
     */
    @GetMapping(path = "/rest/projects/{id}/repositories/",
            produces = "application/json",
            consumes = "application/json")
    Page<RepositoryResource> find(@PathVariable("id") String projectId,
                                  @RequestParam("page") Integer page,
                                  @RequestParam("size") Integer pageSize,
                                  @RequestParam("refs") List<String> refs,
                                  @RequestParam("searchText") String searchText);

    /**
     * Update an existing repository
     *
     * @param projectId           the id of the project that will contain the repository
     * @param repoId              the id of the repository
     * @param repositoryUpdateBody the object containing the updated url of the repository
     * @return the updated repository resource
     */
    @PutMapping(path = "/rest/projects/{id}/repositories/{repoId}/",
            produces = "application/json",
            consumes = "application/json")
    RepositoryResource update(@PathVariable("id") String projectId, @PathVariable("repoId") String repoId,
                              @RequestBody RepositoryUpdateBody repositoryUpdateBody);

    /**
     * Retrieve a target repository by its id
     *
     * @param projectId the id of the project containing the repository
     * @param repoId    the id of the repository
     * @return the target repository
     */
    @GetMapping(path = "/rest/projects/{id}/repositories/{repoId}/",
            produces = "application/json")
    Optional<RepositoryResource> getById(@PathVariable("id") String projectId,
                                         @PathVariable("repoId") String repoId);

    /**
     * Refresh a target repository with its latest commit
     *
     * @param projectId the id of the project containing the repository
     * @param repoId    the id of the target repository
     * @return the refreshed repository
     */
    @PostMapping(path = "/rest/projects/{id}/repositories/{repoId}/refresh/")
    RepositoryResource refresh(@PathVariable("id") String projectId, @PathVariable("repoId") String repoId);

    /**
     * Delete a target repository
     *
     * @param projectId the id of the project containing the repository
     * @param repoId    the id of the target repository
     * @return delete status
     */
    @DeleteMapping(path = "/rest/projects/{id}/repositories/{repoId}/")
    ResponseEntity<HttpStatus> delete(@PathVariable("id") String projectId,
                                      @PathVariable("repoId") String repoId);

}
