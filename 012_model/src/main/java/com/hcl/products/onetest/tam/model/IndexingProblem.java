/*
 * Immutable pair of a path and a message. Jackson builds it through the annotated constructor and
 * writes it back under the same two property names, so a problem survives a JSON round trip
 * unchanged. Equality covers both fields, so a set keeps one entry for each distinct pair, and two
 * problems for the same path with different messages stay separate.
 */
package com.hcl.products.onetest.tam.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A file of a commit that could not be indexed, and why; held in Commit's indexing_problems set.
 */
public class IndexingProblem {

    private final String path;
    private final String message;

    @JsonCreator
    public IndexingProblem(@JsonProperty("path") String path, @JsonProperty("message") String message) {
        this.path = path;
        this.message = message;
    }

    @JsonGetter("path")
    public String getPath() {
        return path;
    }

    @JsonGetter("message")
    public String getMessage() {
        return message;
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, message);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        IndexingProblem other = (IndexingProblem) obj;
        return Objects.equals(path, other.path) && Objects.equals(message, other.message);
    }
}
