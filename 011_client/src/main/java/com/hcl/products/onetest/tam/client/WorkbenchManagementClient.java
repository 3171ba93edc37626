/*
 * Declarative HTTP client for the workbench service, built by Spring Cloud OpenFeign from the
 * service name workbench and FeignConfiguration. All three methods hit the same per-project
 * changes path; only the HTTP verb picks listing, publishing or discarding.
 */
package com.hcl.products.onetest.tam.client;

import com.hcl.products.onetest.tam.model.workbench.WBRepositoryChanges;
import com.hcl.products.onetest.tam.model.workbench.WbChangesBody;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/*
 * Connect to tam using the other microservice
 * **/
@FeignClient(name = "workbench", configuration = FeignConfiguration.class)
@Validated
public interface WorkbenchManagementClient {

	/**
	 * The project id fills {id} and branch goes in the query string; a blank branch, such as "" or
	 * spaces, fails validation with this message.
	 */
	@GetMapping(value = { "/rest/projects/{id}/workbench/changes" }, produces = { "application/json" }, consumes = {
			"application/json" })
	public List<WBRepositoryChanges> getChanges(@PathVariable("id") String project_id,
			@RequestParam(name = "branch") @NotBlank(message = "Parameter 'branch' can not be empty") String branch);

	/**
	 * The request body is validated as a WbChangesBody before it is sent.
	 */
	@PatchMapping(value = { "/rest/projects/{id}/workbench/changes" }, produces = { "application/json" }, consumes = {
			"application/json" })
	public ResponseEntity<String> publishChanges(@PathVariable("id") String projectId, @Valid @RequestBody WbChangesBody changesBody);

	/**
	 * Both query parameters must be present and non-blank; the branchName argument is sent as
	 * targetBranch.
	 */
	@DeleteMapping(value = { "/rest/projects/{id}/workbench/changes" },
			consumes = { "application/json" })
	public ResponseEntity<String> discardChanges(@PathVariable("id") String projectId,
			@RequestParam(required = true, name = "repositoryId") @NotBlank String repositoryId,
			@RequestParam(required = true, name = "targetBranch") @NotBlank String branchName);

}
