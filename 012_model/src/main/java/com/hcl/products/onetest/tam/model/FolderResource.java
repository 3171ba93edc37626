/*
 * Forms a tree of folders. Each node holds a label, a relative path and its child FolderResource
 * nodes, and equals, hashCode and toString recurse through the children. Jackson builds nodes
 * through the Builder, whose folders setter appends to a list it creates on first use. A node
 * without children therefore has a null list rather than an empty one.
 */
package com.hcl.products.onetest.tam.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@Schema(description = "Recursive representation of folder in a Git Repository.")
@JsonDeserialize(builder = FolderResource.Builder.class)
public class FolderResource {

    @Schema(description = "Name of the folder")
    private final String label;

    @Schema(description = "Relative path of the folder")
    private final String path;

    @Schema(description = "List of folders under the given folder")
    private final List<FolderResource> folders;

    /**
     * Takes the Builder's current field values as they are, including nulls.
     */
    public FolderResource(Builder builder) {
        this.label = builder.label;
        this.path = builder.path;
        this.folders = builder.folders;
    }

    @JsonGetter("label")
    public String getLabel() {
        return label;
    }

    @JsonGetter("path")
    public String getPath() {
        return path;
    }

    @JsonGetter("folders")
    public List<FolderResource> getFolders() {
        return folders;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FolderResource that = (FolderResource) o;
        // The children are compared with List.equals, which calls this equals on each pair in
        // order. Two trees are equal only if every level matches.
        return Objects.equals(label, that.label) && Objects.equals(path, that.path) && Objects.equals(folders, that.folders);
    }

    @Override
    public int hashCode() {
        // Also hashes the child list, so hashing a deep tree visits every node.
        return Objects.hash(label, path, folders);
    }

    @Override
    public String toString() {
        return "FolderResource{" +
                "label='" + label + '\'' +
                ", path='" + path + '\'' +
                ", folders=" + folders +
                '}';
    }

    public static class Builder {
        private String label;
        private String path;
        private List<FolderResource> folders;

        @JsonProperty("label")
        public Builder label(String label) {
            this.label = label;
            return this;
        }

        @JsonProperty("path")
        public Builder path(String path) {
            this.path = path;
            return this;
        }

        /**
         * Calls add to any existing list instead of replacing it, so repeated calls accumulate
         * folders; a null argument adds none.
         */
        @JsonProperty("folders")
        public Builder folders(List<FolderResource> folderList) {
            if (folderList == null) {
                return this;
            }
            // The list is created only when a non-null argument arrives. For example, folders([a])
            // followed by folders([b, c]) leaves [a, b, c].
            if (this.folders == null) {
                this.folders = new ArrayList<>();
            }
            this.folders.addAll(folderList);
            return this;
        }

        public FolderResource build() {
            return new FolderResource(this);
        }
    }
}
