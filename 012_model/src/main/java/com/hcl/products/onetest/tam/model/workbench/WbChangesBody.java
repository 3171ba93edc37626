/*
 * Request body for publishing a workbench edit: the branch edited, an optional new branch to
 * publish to, the repository, and an optional commit message. The constructor is private, so it is
 * created only through Builder, and Jackson reads it with the same Builder. equals and hashCode
 * compare all four fields, so bodies with the same values act as the same key in sets and maps.
 */
package com.hcl.products.onetest.tam.model.workbench;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import javax.validation.constraints.NotBlank;

@Schema(description = "Input model to publish a workbench edit")
@JsonDeserialize(builder = WbChangesBody.Builder.class)
public class WbChangesBody {

  /**
   * NotBlank on this field and on repositoryId takes effect only when a Bean Validation validator
   * checks the object. build() itself accepts null or blank values.
   */
  @NotBlank(message = "Target branch cannot be blank")
  @Schema(description = "Target branch from which edits are made")
  private final String targetBranch;

  @Schema(description = "Optional - Name of the new branch to which changes will be published to remote repository")
  private final String newTargetBranch;

  @NotBlank(message = "Repository Id is a required field")
  @Schema(description = "Id of the repository in which edits are made")
  private final String repositoryId;

  @Schema(description = "Optional - Commit message for the publish")
  private final String message;

  private WbChangesBody(Builder builder) {
    this.targetBranch = builder.targetBranch;
    this.newTargetBranch = builder.newTargetBranch;
    this.repositoryId = builder.repositoryId;
    this.message = builder.message;
  }

  public static Builder builder() {
    return new Builder();
  }

  @JsonGetter("targetBranch")
  public String getTargetBranch() {
    return targetBranch;
  }

  @JsonGetter("newTargetBranch")
  public String getNewTargetBranch() {
    return newTargetBranch;
  }

  @JsonGetter("repositoryId")
  public String getRepositoryId() {
    return repositoryId;
  }

  @JsonGetter("message")
  public String getMessage() {
    return message;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The getClass comparison means an instance of a subclass never equals a WbChangesBody, even
    // when the fields match.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    WbChangesBody that = (WbChangesBody) o;
    // Objects.equals treats two nulls as equal. So two bodies that both leave out newTargetBranch
    // and message can still match.
    return Objects.equals(targetBranch, that.targetBranch) &&
        Objects.equals(newTargetBranch, that.newTargetBranch) &&
        Objects.equals(repositoryId, that.repositoryId) &&
        Objects.equals(message, that.message);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, so equal bodies always get equal hash
    // codes.
    return Objects.hash(targetBranch, newTargetBranch, repositoryId, message);
  }

  public static class Builder {

    private String targetBranch;
    private String newTargetBranch;
    private String repositoryId;
    private String message;

    @JsonProperty("repositoryId")
    public Builder repositoryId(String repositoryId) {
      this.repositoryId = repositoryId;
      return this;
    }

    @JsonProperty("targetBranch")
    public Builder targetBranch(String targetBranch) {
      this.targetBranch = targetBranch;
      return this;
    }

    @JsonProperty("newTargetBranch")
    public Builder newTargetBranch(String newTargetBranch) {
      this.newTargetBranch = newTargetBranch;
      return this;
    }

    @JsonProperty("message")
    public Builder message(String message) {
      this.message = message;
      return this;
    }

    public WbChangesBody build() {
      return new WbChangesBody(this);
    }
  }
}
