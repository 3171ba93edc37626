/*
 * Carries a request to push edits: the root ids of the edited assets, the target branch and a
 * commit message. The builder, which Jackson uses for deserialization, strips empty and null ids
 * from the given set. The private constructor then exposes that set read-only, or substitutes an
 * empty set when none was given, so rootAssetIds never returns null.
 */
package com.hcl.products.onetest.tam.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;

@JsonDeserialize(builder = ChangesBody.Builder.class)
public class ChangesBody {

    private final Set<String> rootAssetIds;
    private final String targetBranch;
    private final String message;

    private ChangesBody(Builder builder) {
        if(builder.rootAssetIds != null) {
            // Wraps the set instead of copying it, so the view reflects the same set object the
            // builder was handed.
            this.rootAssetIds = Collections.unmodifiableSet(builder.rootAssetIds);
        }
        else {
            this.rootAssetIds = Collections.emptySet();
        }
        this.targetBranch = builder.targetBranch;
        this.message = builder.message;
    }

    @JsonGetter("rootAssetIds")
    @Schema(description = "Root asset Ids of edited assets")
    public Set<String> rootAssetIds() {
        return rootAssetIds;
    }

    @JsonGetter("targetBranch")
    @Schema(description = "Target branch onto which edits need to be pushed")
    public String targetBranch() {
        return targetBranch;
    }

    @JsonGetter("message")
    @Schema(description = "Commit message to push changes to remote branch")
    public String message() {
        return message;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        ChangesBody that = (ChangesBody) o;
        // rootAssetIds can be called on directly because the constructor never leaves it null.
        return rootAssetIds.equals(that.rootAssetIds)
                && Objects.equals(targetBranch, that.targetBranch)
                && Objects.equals(message, that.message);
    }

    @Override
    public int hashCode() {
        return Objects.hash(rootAssetIds, targetBranch, message);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private Set<String> rootAssetIds;
        private String targetBranch;
        private String message;

        @JsonProperty("rootAssetIds")
        public Builder rootAssetIds(Set<String> rootAssetIds) {
            if (rootAssetIds != null) {
                this.rootAssetIds = rootAssetIds;
                // Changes the caller's set in place by removing empty-string and null entries; for
                // example {"a", "", null} becomes {"a"}. The set passed in must therefore allow
                // removal.
                this.rootAssetIds.removeAll(Arrays.asList("", null));
            }
            else{
                // Clears any ids set earlier, so build then falls back to the empty set.
                this.rootAssetIds = null;
            }
            return this;
        }

        @JsonProperty("targetBranch")
        public Builder targetBranch(String targetBranch) {
            this.targetBranch = targetBranch;
            return this;
        }

        @JsonProperty("message")
        public Builder message(String message) {
            this.message = message;
            return this;
        }


        public ChangesBody build() {
            return new ChangesBody(this);
        }
    }
}
