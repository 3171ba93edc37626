/*
 * Describes a branch found in one or more repositories: its name, the head commit for each
 * repository that has it, how many repositories lack it, and the assets edited on it with their
 * count and edit kind. The builder accumulates repositories and edits across calls and is also
 * Jackson's deserialization entry point. Its build method hands that state to the private
 * constructor, which takes read-only copies, so later builder changes do not reach the built
 * Branch.
 */
package com.hcl.products.onetest.tam.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@JsonDeserialize(builder = Branch.Builder.class)
@Schema(description = "Branch that is present in at-least one repository added to the server project")
public class Branch {

    @Schema(description = "Name of the branch")
    private final String name;

    @Schema(description = "Repositories in which this branch exists with format <repositoryId, Branch head commit>")
    private final Map<String, Commit> repositories;

    @Schema(description = "Count of repositories in which this branch is absent")
    private final int absentCount;
    @Schema(description = "Edited assets in the branch")
    private final List<AssetResource> edits;
    @Schema(description = "Count of edits in the branch")
    private final int editBranchCount;

    @Schema(description = "If there are edited assets "
        + "then whether it were from datasets-editing or workbench editing")
    private final EditBranchType editBranchType;
    

    private Branch(Builder builder) {
        name = builder.name;
        // Copying into a HashMap detaches the result from the builder but drops the LinkedHashMap
        // insertion order, so getRepositories does not iterate in the order repositories were
        // added.
        repositories = Collections.unmodifiableMap(new HashMap<>(builder.repositories));
        absentCount = builder.absentCount;
        edits = Collections.unmodifiableList(new ArrayList<>(builder.edits));
        editBranchCount = builder.editBranchCount;
        editBranchType = builder.editBranchType;
    }

    /**
     * The name of the branch
     *
     * @return the name of the branch
     */
    @JsonGetter("name")
    public String getName() {
        return name;
    }

    /**
     * The present of the branch in the repositories.
     *
     * @return the present of the branch in the repositories.
     */
    @JsonGetter("repositories")
    public Map<String, Commit> getRepositories() {
        return repositories;
    }

    /**
     * The number of repositories that are configured but this branch is absent
     *
     * @return the number of repositories that are configured
     */
    @JsonGetter("absent")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public int getAbsentCount() {
        // With NON_DEFAULT, the absent property is left out of the JSON when the count is 0.
        return absentCount;
    }

    /**
     * The list of edits performed on assets in this branch
     *
     * @return the list of edits performed on assets in this branch
     */
    @JsonGetter("edits")
    public List<AssetResource> getEdits() {
        return edits;
    }

    /**
     * @return number of edited assets in the branch
     */
    @JsonGetter("edit_branch_count")
    public int getEditBranchCount() {
        // Set separately from edits; nothing here ties this count to the size of the edits list.
        return editBranchCount;
    }

    /**
     * @return the type of edit operations on the branch
     */
    @JsonGetter("edit_branch_type")
    public EditBranchType getEditBranchType() {
        return editBranchType;
    }

    @Override
    public int hashCode() {
        // editBranchType takes no part in hashing or equality, so two branches that differ only in
        // edit kind compare equal; both methods use the same fields, which keeps them consistent.
        return Objects.hash(absentCount, edits, name, repositories, editBranchCount);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        Branch other = (Branch) obj;
        return absentCount == other.absentCount && Objects.equals(edits, other.edits) && Objects.equals(name, other.name)
                && Objects.equals(repositories, other.repositories)
                && editBranchCount == other.editBranchCount;
    }

    public static Builder builder(String name) {
        // Sets only the name; every other field keeps the builder default: no repositories, no
        // edits, counts of 0 and edit kind NONE.
        return new Builder().name(name);
    }

    public static class Builder {
        private String name;
        private final Map<String, Commit> repositories = new LinkedHashMap<>();
        private int absentCount;
        private final List<AssetResource> edits = new ArrayList<>();
        private int editBranchCount;
        /**
         * Defaults to NONE, so a branch built without an edit kind still carries one.
         */
        private EditBranchType editBranchType = EditBranchType.NONE;
        
        @JsonProperty("name")
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        @JsonProperty("repositories")
        public Builder repositories(Map<? extends String, ? extends Commit> repositories) {
            // Merges into what is already held instead of replacing it; a repository id given
            // twice keeps the commit from the later call.
            this.repositories.putAll(repositories);
            return this;
        }

        /**
         * Adds or replaces the head commit of a single repository; this overload has no JSON
         * mapping.
         */
        public Builder repositories(String repositoryId, Commit commit) {
            repositories.put(repositoryId, commit);
            return this;
        }

        @JsonProperty("absent")
        public Builder absentCount(int absentCount) {
            this.absentCount = absentCount;
            return this;
        }

        @JsonProperty("edits")
        public Builder edits(List<AssetResource> edits) {
            // Appends, so repeated calls concatenate the lists in call order, duplicates included.
            this.edits.addAll(edits);
            return this;
        }

        @JsonProperty("edit_branch_count")
        public Builder editBranchCount(int editBranchCount) {
            this.editBranchCount = editBranchCount;
            return this;
        }

        @JsonProperty("edit_branch_type")
        public Builder editBranchType(EditBranchType editBranchType) {
            this.editBranchType = editBranchType;
            return this;
        }
        
        public Branch build() {
            return new Branch(this);
        }
    }
}
