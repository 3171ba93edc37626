/*
 * Immutable value for a user with unsaved dataset edits. Jackson builds it through the annotated
 * constructor and writes it back under the same three property names. Equality and hashing use all
 * three fields, so two instances with the same id but a different name or email are not equal.
 */
package com.hcl.products.onetest.datasets.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

/**
 * A user who has unsaved edits on a dataset.
 */
public final class EditorIdentity {
    private final String id;
    private final String name;
    private final String email;

    /**
     * Jackson passes null for any of the three properties missing from the JSON, and the
     * constructor keeps those nulls as given.
     */
    @JsonCreator
    public EditorIdentity(@JsonProperty("id") String id, @JsonProperty("name") String name,
                          @JsonProperty("email") String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    @Schema(description = "The user's id")
    @JsonProperty("id")
    public String getId() { return id; }

    @Schema(description = "The user's name")
    @JsonProperty("name")
    public String getName() { return name; }

    @Schema(description = "The user's e-mail address")
    @JsonProperty("email")
    public String getEmail() { return email; }

    @Override
    public boolean equals(Object o) {
        // A null argument fails the instanceof test and yields false. Because the class is final,
        // no subclass can break the symmetry of this check.
        if (!(o instanceof EditorIdentity)) return false;
        EditorIdentity other = (EditorIdentity) o;
        return Objects.equals(id, other.id) && Objects.equals(name, other.name) && Objects.equals(email, other.email);
    }

    @Override
    public int hashCode() { return Objects.hash(id, name, email); }
}
