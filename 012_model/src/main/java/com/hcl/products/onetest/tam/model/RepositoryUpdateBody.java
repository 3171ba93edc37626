/*
 * Carries a partial update for a repository: each field the request leaves out becomes an empty
 * Optional, so only the supplied values need to be applied. It is built through the nested
 * Builder, either by Jackson from the snake_case keys or by code, followed by build(). Base paths
 * are cleaned of blank and null entries on the way in and stored as an unmodifiable copy. Auth
 * type is kept as a plain value that may be null.
 */
package com.hcl.products.onetest.tam.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

@JsonDeserialize(builder = RepositoryUpdateBody.Builder.class)
public class RepositoryUpdateBody  {
    private final Optional<String> uri;
    private final Optional<List<String>> basepaths;
    private final Optional<byte[]> sshKey;
    private final Optional<byte[]> passphrase;
    private final Optional<String> userName;
    private final Optional<String> password;
    private final AuthenticationType authType;
    
    private RepositoryUpdateBody(Builder builder) {
        this.uri = Optional.ofNullable(builder.uri);
        // Keeps absent and empty apart: a missing basepaths gives Optional.empty(), while [] gives
        // Optional.of([]), so an explicit empty list still arrives as present.
        this.basepaths = 
                builder.basepaths != null 
                ? Optional.of(Collections.unmodifiableList(new ArrayList<>(builder.basepaths)))
                : Optional.empty();
        this.sshKey = Optional.ofNullable(builder.sshKey);
        this.passphrase = Optional.ofNullable(builder.passphrase);
        this.userName = Optional.ofNullable(builder.userName);
        this.password = Optional.ofNullable(builder.password);
        // Not wrapped, so an absent auth_type arrives as null rather than as an empty Optional.
        this.authType = builder.authType;
    }
    
    @JsonGetter("uri")
    public Optional<String> uri() {
        return uri;
    }
    
    @JsonGetter("basepaths")
    public Optional<List<String>> basePaths() {
        return basepaths;
    }
    
    @JsonGetter("ssh_key")
    public Optional<byte[]> sshKey() {
        return sshKey;
    }
    
    @JsonGetter("passphrase")
    public Optional<byte[]> passphrase() {
        return passphrase;
    }
    
    @JsonGetter("user_name")
    public Optional<String> userName() {
        return userName;
    }
    
    @JsonGetter("password")
    public Optional<String> password() {
        return password;
    }

    @JsonGetter("auth_type")
    public AuthenticationType authType() {
        return authType;
    }
    
    /**
     * There is no static factory, so code creates the builder with new, and Jackson uses its
     * default constructor.
     */
    public static class Builder {
        private String uri;
        private List<String> basepaths;
        private byte[] sshKey;
        private byte[] passphrase;
        private String userName;
        private String password;
        private AuthenticationType authType;
        
        @JsonProperty("ssh_key")
        public Builder sshKey(byte[] sshKey) {
            this.sshKey = sshKey;
            return this;
        }

        @JsonProperty("uri")
        public Builder uri(String uri) {
            this.uri = uri;
            return this;
        }

        @JsonProperty("basepaths")
        public Builder basepaths(Collection<String> basepaths) {
            // Works on a copy, so the caller's collection is not altered by the removal below.
            if(basepaths != null) {
                this.basepaths = new ArrayList<>(basepaths);
                // Example: ["a", "", null, "b"] becomes ["a", "b"]; removeAll drops every
                // occurrence of "" and null, not just the first.
                this.basepaths.removeAll(Arrays.asList("", null));
            } else {
                // A null argument clears any value set earlier, so the field reads as absent after
                // build().
                this.basepaths = null;
            }
            return this;
        }
        
        @JsonProperty("passphrase")
        public Builder passphrase(byte[] passphrase) {
            this.passphrase = passphrase;
            return this;
        }

        @JsonProperty("user_name")
        public Builder userName(String userName) {
            this.userName = userName;
            return this;
        }
        
        @JsonProperty("password")
        public Builder password(String password) {
            this.password = password;
            return this;
        }
        
        @JsonProperty("auth_type")
        public Builder authType(AuthenticationType authType) {
            this.authType = authType;
            return this;
        }
        
        public RepositoryUpdateBody build() {
            return new RepositoryUpdateBody(this);
        }
    }
}
