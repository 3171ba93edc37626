/*
 * Describes one repository as reported by a git hosting API: id, names, clone URL, owner, size,
 * last update time and visibility. Jackson fills it through the Builder's snake_case @JsonProperty
 * setters and build(), and writes it back with the same keys through the getters. Only id and url
 * decide identity: equals and hashCode ignore the other six fields. Two listings of the same
 * repository with different sizes or timestamps therefore count as equal, and toString shows only
 * id, url and visibility.
 */
package com.hcl.products.onetest.tam.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;
import java.util.Objects;

@JsonDeserialize(builder = GitAPIRepository.Builder.class)
@Schema(description = "Represents a repository from git API")
public class GitAPIRepository {

    @Schema(description = "ID of the repository as given by the git API")
    private final String id;

    @Schema(description = "Name of the repository")
    private final String name;

    @Schema(description = "Name of the repository along with namespace")
    private final String fullName;

    @Schema(description = "HTTP URL (clone url) of the repository")
    private final String url;

    @Schema(description = "Name of the person/group who owns the repository")
    private final String owner;

    /**
     * Stored as a primitive long, so an absent size_in_bytes reads as 0 rather than null.
     */
    @Schema(description = "Size of the repository in bytes")
    private final long sizeInBytes;

    /**
     * How last_updated looks in JSON depends on the ObjectMapper's date settings.
     */
    @Schema(description = "Last updated timestamp")
    private final Date lastUpdated;

    @Schema(description = "Visibility of repository as private, public, internal...")
    private final String visibility;

    /**
     * Copies each Builder field. No field is required, so any string that was never set stays
     * null.
     */
    protected GitAPIRepository(Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.fullName = builder.fullName;
        this.url = builder.url;
        this.owner = builder.owner;
        this.sizeInBytes = builder.sizeInBytes;
        this.lastUpdated = builder.lastUpdated;
        this.visibility = builder.visibility;
    }

    @JsonGetter("id")
    public String getId() {
        return id;
    }

    @JsonGetter("name")
    public String getName() {
        return name;
    }

    @JsonGetter("full_name")
    public String getFullName() {
        return fullName;
    }

    @JsonGetter("url")
    public String getUrl() {
        return url;
    }

    @JsonGetter("owner")
    public String getOwner() {
        return owner;
    }

    @JsonGetter("size_in_bytes")
    public long getSizeInBytes() {
        return sizeInBytes;
    }

    @JsonGetter("last_updated")
    public Date getLastUpdated() {
        return lastUpdated;
    }

    @JsonGetter("visibility")
    public String getVisibility() {
        return visibility;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GitAPIRepository that = (GitAPIRepository) o;
        // Compares only id and url. For example, two instances with id "42" and the same url but
        // different visibility are equal.
        return id.equals(that.id) && url.equals(that.url);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal repositories share a hash and collapse to
        // one entry in a HashSet.
        return Objects.hash(id, url);
    }

    @Override
    public String toString() {
        return "GitAPIRepository{" +
                "id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", visibility='" + visibility + '\'' +
                '}';
    }

    /**
     * Each setter overwrites its field and returns this for chaining, and sizeInBytes stays 0
     * until it is set.
     */
    public static class Builder {
        private String id;
        private String name;
        private String fullName;
        private String url;
        private String owner;
        private long sizeInBytes;
        private Date lastUpdated;
        private String visibility;

        @JsonProperty("id")
        public Builder id(String id) {
            this.id = id;
            return this;
        }

        @JsonProperty("name")
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        @JsonProperty("full_name")
        public Builder fullName(String fullName) {
            this.fullName = fullName;
            return this;
        }

        @JsonProperty("url")
        public Builder url(String url) {
            this.url = url;
            return this;
        }

        @JsonProperty("owner")
        public Builder owner(String owner) {
            this.owner = owner;
            return this;
        }

        @JsonProperty("size_in_bytes")
        public Builder sizeInBytes(long sizeInBytes) {
            this.sizeInBytes = sizeInBytes;
            return this;
        }

        @JsonProperty("last_updated")
        public Builder lastUpdated(Date lastUpdated) {
            this.lastUpdated = lastUpdated;
            return this;
        }

        @JsonProperty("visibility")
        public Builder visibility(String visibility) {
            this.visibility = visibility;
            return this;
        }

        public GitAPIRepository build() {
            return new GitAPIRepository(this);
        }
    }
}
