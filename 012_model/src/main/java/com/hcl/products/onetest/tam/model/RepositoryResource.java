/*
 * Read model of a registered repository. It holds the id, URI, clone state, update times and
 * failure details, fetch progress, auth type, creator, default branch, base paths and commits with
 * their refs. It is built only through the nested Builder, either by code chaining setters or by
 * Jackson through the same @JsonProperty setters, followed by build(). The constructor sorts the
 * base paths and commits case-insensitively and stores them as unmodifiable copies, so their
 * output order does not depend on the order they were given in. Timestamps and failure fields are
 * left out of the JSON when they are empty.
 */
package com.hcl.products.onetest.tam.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonDeserialize(builder = RepositoryResource.Builder.class)
//TODO: we should remove last update failure from this class and pass it in separately.
public class RepositoryResource {

//TODO: We need to modify this
    public static final String URI_PROPERTY = "uri";

    private final String id;
    private final String uri;
    private final List<String> basepaths;
    private final CloneState state;
    /**
     * This timestamp and nextUpdate may be null; their getters then omit them from the JSON.
     */
    private final Instant lastUpdated;
    private final String lastUpdateFailure;
    private final String lastUpdateFailureCode;
    private final Instant nextUpdate;
    private final List<CommitWithRefs> commits;
    private final AuthenticationType authType;
    private final Instant createdAt;
    private final String createdBy;
    private final FetchProgress fetchProgress;
    private final String defaultBranch;

    private RepositoryResource(Builder builder) {
        this.id = builder.id;
        this.uri = builder.uri;
        this.state = builder.state;
        this.lastUpdated = builder.lastUpdated;
        this.lastUpdateFailure = builder.lastUpdateFailure;
        this.lastUpdateFailureCode = builder.lastUpdateFailureCode;
        this.nextUpdate = builder.nextUpdate;
        // Example: ["src", "Docs", "app"] becomes ["app", "Docs", "src"]; plain String order would
        // put "Docs" first because uppercase letters sort before lowercase ones.
        this.basepaths = sorted(builder.basepaths, String.CASE_INSENSITIVE_ORDER);
        // Commits are ordered by their first ref only, ignoring case, so each commit needs at
        // least one ref for get(0) to succeed. Commits that share a first ref keep their input
        // order because List.sort is stable.
        this.commits = sorted(builder.commits, (a, b) -> String.CASE_INSENSITIVE_ORDER.compare(a.getRefs().get(0), b.getRefs().get(0)));
        this.authType = builder.authType;
        this.createdAt = builder.createdAt;
        this.createdBy = builder.createdBy;
        this.fetchProgress = builder.fetchProgress;
        this.defaultBranch = builder.defaultBranch;
    }
    
    /**
     * Copies before sorting so that the builder's list is left untouched, then returns an
     * unmodifiable view of the copy so that callers cannot reorder or edit it.
     */
    private <T> List<T> sorted(Collection<T> src, Comparator<? super T> comparator) {
        ArrayList<T> toSort = new ArrayList<>(src);
        toSort.sort(comparator);
        return Collections.unmodifiableList(toSort);
    }

    @JsonGetter("id")
    public String getId() {
        return id;
    }

    @JsonGetter("uri")
    public String getUri() {
        return uri;
    }

    @JsonGetter("basepaths")
    public List<String> getBasepaths() {
        return basepaths;
    }

    @JsonGetter("state")
    public CloneState getState() {
        return state;
    }

    /**
     * With NON_EMPTY, a null timestamp leaves the last_updated key out of the JSON.
     */
    @JsonGetter("last_updated")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public Instant getLastUpdated() {
        return lastUpdated;
    }

    /**
     * Omitted from the JSON when it is null or an empty string.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonGetter("last_update_failure")
    public String getLastUpdateFailure() {
        return lastUpdateFailure;
    }

    /**
     * Written under the camelCase key lastUpdateFailureCode, the same key the builder setter
     * reads.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonGetter("lastUpdateFailureCode")
    public String getLastUpdateFailureCode() {
        return lastUpdateFailureCode;
    }

    @JsonGetter("next_update")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public Instant getNextUpdate() {
        return nextUpdate;
    }

    @JsonGetter("auth_type")
    public AuthenticationType getAuthType() {
        return authType;
    }

    @JsonGetter("created_at")
    public Instant getCreatedAt() {
        return createdAt;
    }

    @JsonGetter("created_by")
    public String createdBy() {
        return createdBy;
    }

    @JsonGetter("fetch_progress")
    public FetchProgress getFetchProgress() {
        return fetchProgress;
    }

    @JsonGetter("commits")
    public List<CommitWithRefs> getCommitRefs() {
        return commits;
    }

    @JsonGetter("defaultBranch")
    public String defaultBranch() {
        return defaultBranch;
    }

    @Override
    public int hashCode() {
        // Uses a subset of the fields that equals compares, which keeps equal objects hashing
        // alike.
        return Objects.hash(commits, id, state, uri);
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        } if(obj == null) {
            return false;
        } if(getClass() != obj.getClass()) {
            return false;
        }
        RepositoryResource other = (RepositoryResource) obj;
        // Compares base paths, commits, id, failure text and code, last and next update, state and
        // URI. Auth type, creation details, fetch progress and default branch play no part in
        // equality.
        return Objects.equals(basepaths, other.basepaths) && Objects.equals(commits, other.commits) &&
                Objects.equals(id, other.id) && Objects.equals(lastUpdateFailure, other.lastUpdateFailure) &&
                Objects.equals(lastUpdateFailureCode, other.lastUpdateFailureCode) && Objects.equals(lastUpdated, other.lastUpdated)
                && Objects.equals(nextUpdate, other.nextUpdate) && state == other.state && Objects.equals(uri, other.uri);
    }

    @Override
    public String toString() {
        // Prints the identity, URI, paths, state, update and failure fields and commits; auth
        // type, creation details, fetch progress and default branch do not appear.
        return new ToStringBuilder(this)
            .append("id", id)
            .append(URI_PROPERTY, uri)
            .append("basepaths", basepaths)
            .append("state", state)
            .append("lastUpdated", lastUpdated)
            .append("lastUpdateFailure", lastUpdateFailure)
            .append("lastUpdateFailureCode", lastUpdateFailureCode)
            .append("nextUpdate", nextUpdate)
            .append("commits", commits)
            .toString();
    }

    public static class Builder {
        private String id;
        private String uri;
        /**
         * Base paths and commits accumulate across calls; they are sorted only when the
         * constructor runs.
         */
        private final List<String> basepaths = new ArrayList<>();
        private CloneState state;
        private Instant lastUpdated;
        private Instant nextUpdate;
        private String lastUpdateFailure;
        private String lastUpdateFailureCode;
        private final List<CommitWithRefs> commits = new ArrayList<>();
        private AuthenticationType authType;
        private Instant createdAt;
        private String createdBy;
        private FetchProgress fetchProgress;
        private String defaultBranch;

        @JsonProperty("id")
        public Builder id(String id) {
            this.id = id;
            return this;
        }

        @JsonProperty(URI_PROPERTY)
        public Builder uri(String uri) {
            this.uri = uri;
            return this;
        }

        @JsonProperty("basepaths")
        public Builder basepaths(Collection<String> basepaths) {
            // Appends to the existing list, so two calls with [a] and [b] give [a, b] before
            // sorting.
            this.basepaths.addAll(basepaths);
            return this;
        }

        @JsonProperty("state")
        public Builder state(CloneState state) {
            this.state = state;
            return this;
        }

        @JsonProperty("last_updated")
        public Builder lastUpdated(Instant lastUpdated) {
            this.lastUpdated = lastUpdated;
            return this;
        }

        @JsonProperty("last_update_failure")
        public Builder lastUpdateFailure(String lastUpdateFailure) {
            this.lastUpdateFailure = lastUpdateFailure;
            return this;
        }

        @JsonProperty("lastUpdateFailureCode")
        public Builder lastUpdateFailureCode(String lastUpdateFailureCode) {
            this.lastUpdateFailureCode = lastUpdateFailureCode;
            return this;
        }

        @JsonProperty("next_update")
        public Builder nextUpdate(Instant nextUpdate) {
            this.nextUpdate = nextUpdate;
            return this;
        }

        @JsonProperty("commits")
        public Builder commits(Collection<CommitWithRefs> commits) {
            this.commits.addAll(commits);
            return this;
        }

        @JsonProperty("auth_type")
        public Builder authType(AuthenticationType authType) {
            this.authType = authType;
            return this;
        }
        
        @JsonProperty("created_at")
        public Builder createdAt(Instant createdAt) {
            this.createdAt = createdAt;
            return this;
        }

        @JsonProperty("created_by")
        public Builder createdBy(String createdBy) {
            this.createdBy = createdBy;
            return this;
        }

        @JsonProperty("fetch_progress")
        public Builder fetchProgress(FetchProgress fetchProgress) {
            this.fetchProgress = fetchProgress;
            return this;
        }

        @JsonProperty("defaultBranch")
        public Builder defaultBranch(String defaultBranch) {
            this.defaultBranch = defaultBranch;
            return this;
        }

        /**
         * Varargs convenience for code: the array is viewed as a list and appended exactly as the
         * collection form does.
         */
        public Builder commits(CommitWithRefs... commits) {
            return commits(Arrays.asList(commits));
        }

        /**
         * Each build makes fresh sorted copies, so a builder can be reused and later changes to it
         * do not affect objects already built.
         */
        public RepositoryResource build() {
            return new RepositoryResource(this);
        }
    }
}
