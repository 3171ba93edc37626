/*
 * Describes one repository by id and url, plus the files changed in it. It is read from snake_case
 * JSON through its Builder, and the file list is fixed at build time.
 */
package com.hcl.products.onetest.tam.model.workbench;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

@JsonDeserialize(builder = WBRepositoryChanges.Builder.class)
public class WBRepositoryChanges {

  @Schema(description = "Id of this repository")
  private final String repositoryId;

  @Schema(description = "URL of this repository")
  private final String url;


  @Schema(description = "List of files that are changed in this repository")
  private final List<ChangedFile> changedFiles;

  public WBRepositoryChanges(Builder builder) {
    this.repositoryId = builder.repositoryId;
    this.url = builder.url;
    // List.copyOf makes an unmodifiable copy. Later changes to the builder's list don't reach this
    // object, and the list from getChangedFiles cannot be modified. It throws NullPointerException
    // if the list is null or holds a null entry.
    this.changedFiles = List.copyOf(builder.changedFiles);
  }

  @JsonProperty("repository_id")
  public String getRepositoryId() {
    return repositoryId;
  }

  @JsonProperty("url")
  public String getUrl() {
    return url;
  }

  @JsonProperty("changed_files")
  public List<ChangedFile> getChangedFiles() {
    return changedFiles;
  }

  public static class Builder {

    private String repositoryId;
    private String url;
    /**
     * Starts empty, so JSON without "changed_files" yields an empty list. Calling
     * changedFiles(null) makes build() fail.
     */
    private List<ChangedFile> changedFiles = new ArrayList<>();

    @JsonProperty("repository_id")
    public Builder repositoryId(String repositoryId) {
      this.repositoryId = repositoryId;
      return this;
    }

    @JsonProperty("url")
    public Builder url(String url) {
      this.url = url;
      return this;
    }

    @JsonProperty("changed_files")
    public Builder changedFiles(List<ChangedFile> changedFiles) {
      this.changedFiles = changedFiles;
      return this;
    }

    public WBRepositoryChanges build() {
      return new WBRepositoryChanges(this);
    }
  }
}
