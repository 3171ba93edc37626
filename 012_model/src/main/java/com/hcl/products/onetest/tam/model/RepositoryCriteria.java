/*
 * Describes a repository query made of a project id, a set of refs and optional search text. It is
 * built through the nested Builder, either in code with forProject(id) and chained calls or by
 * Jackson. Refs keep their insertion order and drop duplicates, and the built set cannot be
 * changed. Search text that is null or empty ends up as an empty Optional, so consumers only need
 * to check isPresent.
 */
package com.hcl.products.onetest.tam.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

@JsonDeserialize(builder = RepositoryCriteria.Builder.class)
public class RepositoryCriteria {
    private final String projectId;
    private final Set<String> refs;
    private final Optional<String> searchText;
    
    private RepositoryCriteria(Builder builder) {
        this.projectId = builder.projectId;
        this.refs = Collections.unmodifiableSet(new LinkedHashSet<>(builder.refs));
        // Example: "" and null both give Optional.empty(), while " " is kept because only
        // zero-length text is filtered out.
        this.searchText = Optional.ofNullable(builder.searchText).filter(txt -> !txt.isEmpty());
    }

    @JsonGetter("project_id")
    public String projectId() {
        return projectId;
    }

    @JsonGetter("refs")
    public Set<String> refs() {
        return refs;
    }

    @JsonGetter("search_text")
    public Optional<String> searchText() {
        return searchText;
    }
    
    public static Builder forProject(String projectId) {
        return new Builder().projectId(projectId);
    }
    
    public static class Builder {
        private String projectId;
        /**
         * A LinkedHashSet, so adding "main" twice keeps a single entry in first-seen order.
         */
        private final Collection<String> refs = new LinkedHashSet<>();
        private String searchText;

        @JsonProperty("project_id")
        public Builder projectId(String projectId) {
            this.projectId = projectId;
            return this;
        }
        
        @JsonProperty("refs")
        public Builder refs(Collection<String> refs) {
            // Replaces any refs set earlier, whereas the single-ref overload below adds to them.
            this.refs.clear();
            this.refs.addAll(refs);
            return this;
        }
        
        @JsonProperty("refs")
        public Builder refs(String ref) {
            this.refs.add(ref);
            return this;
        }
        
        @JsonProperty("searchText")
        public Builder searchText(String searchText) {
            this.searchText = searchText;
            return this;
        }
        
        public RepositoryCriteria build() {
            return new RepositoryCriteria(this);
        }
    }
}
