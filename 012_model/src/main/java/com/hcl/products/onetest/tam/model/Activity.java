/*
 * Records an activity as an identity plus an offset timestamp, built through a builder that
 * Jackson also uses for deserialization. When no identity is set explicitly, the builder assembles
 * one at build time from the flat user_id, user_name and user_email properties, so JSON can carry
 * either form.
 */
package com.hcl.products.onetest.tam.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.OffsetDateTime;
import java.util.Objects;

/**
 * An asset activity
 *
 */
@JsonDeserialize(builder = Activity.Builder.class)
public class Activity {
    private final Identity who;
    private final OffsetDateTime when;

    /**
     * Copies the builder's fields as they stand; calling this directly skips the identity
     * derivation in Builder.build, so who stays null unless it was set with who().
     */
    public Activity(Builder builder) {
        who = builder.who;
        when = builder.when;
    }

    /**
     * Who performed the activity
     *
     * @return who performed the activity.
     */
    @JsonUnwrapped
    @Schema(description = "Who performed the activity")
    public Identity getWho() {
        // Serialized unwrapped, so the identity's own properties appear at the same JSON level as
        // when instead of being nested.
        return who;
    }

    /**
     * When was the activity performed
     *
     * @return when was the activity performed
     */
    @JsonProperty("when")
    @Schema(description = "When the activity was performed")
    public OffsetDateTime getWhen() {
        return when;
    }

    @Override
    public int hashCode() {
        return Objects.hash(who, when);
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

        Activity other = (Activity) obj;
        // Equal only when both the identity and the timestamp match; either one may be null on
        // both sides.
        return Objects.equals(who, other.who) && Objects.equals(when, other.when);
    }

    @Override
    public String toString() {
        return String.format("Activity [%s on %s]", who, when);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Identity who;
        private OffsetDateTime when;
        /**
         * The flat user fields are held only until build and are not kept on the built Activity.
         */
        private String userId;
        private String userName;
        private String userEmail;

        public Builder who(Identity who) {
            this.who = who;
            return this;
        }

        @JsonProperty("user_id")
        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        @JsonProperty("user_name")
        public Builder userName(String userName) {
            this.userName = userName;
            return this;
        }

        @JsonProperty("user_email")
        public Builder userEmail(String userEmail) {
            this.userEmail = userEmail;
            return this;
        }

        @JsonProperty("when")
        public Builder when(OffsetDateTime when) {
            this.when = when;
            return this;
        }

        public Activity build() {
            // Process only those name details if we receive user_name and no explicit editor
            // details. Allows convenience in JSON deserialization where user details can be
            // overriden directly or using editor details.
            if (who == null && userName != null) {
                // For example, user_id u1, user_name n1 and no user_email give Identity(u1, n1,
                // null); if user_name is absent, user_id and user_email are discarded and who
                // stays null.
                who = new Identity(userId, userName, userEmail);
            }
            return new Activity(this);
        }
    }
}
