/*
 * Immutable value holding a user's id, name and email; equals and hashCode compare all three
 * fields, and two null fields count as equal.
 */
package com.hcl.products.onetest.tam.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * The user behind an activity; written unwrapped into the activity as the flat user_id,
 * user_name and user_email fields that Activity.Builder reads back.
 */
public class Identity {

    private final String id;
    private final String name;
    private final String email;

    public Identity(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    @JsonProperty("user_id")
    public String getId() {
        return id;
    }

    @JsonProperty("user_name")
    public String getName() {
        return name;
    }

    @JsonProperty("user_email")
    public String getEmail() {
        return email;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, email);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact class check means an instance of a subclass never equals an Identity, even
        // when its three fields match.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Identity other = (Identity) obj;
        return Objects.equals(id, other.id) && Objects.equals(name, other.name) && Objects.equals(email, other.email);
    }

    @Override
    public String toString() {
        // The id is left out, and a null name or email prints as "null"; for example, a null name
        // and a null email give "null <null>".
        return String.format("%s <%s>", name, email);
    }
}
