/*
 * Carries what is needed to register a remote Git repository: its URI, auth scheme, SSH or HTTPS
 * credentials, base paths and an auto-refresh flag. Callers start with uri(...), chain the Builder
 * setters and call build(). Jackson fills the same Builder through its @JsonProperty setters and
 * then calls build(). The constructor copies the base paths into an unmodifiable list, wraps the
 * key and user name in Optional, and turns an unset auto-refresh into true. NON_EMPTY inclusion
 * leaves null, empty and absent values out of the JSON output.
 */
package com.hcl.products.onetest.tam.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * This class represents the data that will be used
 * to create a new Repository
 */

@JsonDeserialize(builder = RepositoryCreation.Builder.class)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@Schema(description="The details needed to access a remote Git Repository")
public class RepositoryCreation {
    private final String uri;
    private final AuthenticationType authType;
    /**
     * Empty when no key was given; the passphrase next to it is kept as a plain array that may be
     * null.
     */
    private final Optional<byte[]> sshKey;
    private final byte[] passphrase;
    private final Optional<String> userName;
    private final String password;
    private final List<String> basepaths;
    private final boolean autoRefresh;

    
    private RepositoryCreation(Builder builder) {
        uri = builder.uri;
        // Copied so that later changes to the builder's list do not reach this object, and wrapped
        // so that callers cannot change it.
        basepaths = Collections.unmodifiableList(new ArrayList<>(builder.basepaths));
        sshKey = Optional.ofNullable(builder.sshKey);
        passphrase = builder.passphrase;
        password = builder.password;
        userName = Optional.ofNullable(builder.userName);
        authType = builder.authType;
        // The builder holds a Boolean so that "not set" stays distinct from false. Null becomes
        // true, while an explicit false stays false.
        autoRefresh = Optional.ofNullable(builder.autoRefresh).orElse(Boolean.TRUE);
    }

    @Schema(description="The URI of a remote Git Repository")
    @JsonGetter("uri")
    public String getUri() {
        return uri;
    }

    @Schema(description="The authorization scheme that should be used when accessing the remote repository.")
    @JsonGetter("auth_type")
    public AuthenticationType getAuthType() {
        return authType;
    }

    
    /**
     * Described in the schema as a base64 string; Jackson writes byte arrays as base64 by default.
     */
    @Schema(description="When auth_type is SSH, specifies the SSH key used to access the repository.", type = "string", format="base64")
    @JsonGetter("ssh_key")
    public Optional<byte[]> getSSHKey() {
        return sshKey;
    }

    @Schema(description="When auth_type is SSH, an optional passphrase to be used in conjunction with the SSH key.", type = "string", format="base64")
    @JsonGetter("passphrase")
    public byte[] getPassphrase() {
        return passphrase;
    }

    @Schema(description="When auth_type is HTTPS, the password of the user to access the repository.")
    @JsonGetter("password")
    public String getPassword() {
        return password;
    }
    
    @Schema(description="When auth_type is HTTPS, the username used to access the repository.")
    @JsonGetter("user_name")
    public Optional<String> getUserName() {
        return userName;
    }

    @Schema(description="TODO: Remove this?")
    @JsonGetter("basepaths")
    public List<String> getBasepaths() {
        return basepaths;
    }

    @Schema(description="TODO: Remove this?", required = false)
    @JsonGetter("auto_refresh")
    public boolean isAutoRefreshEnabled() {
        return autoRefresh;
    }

    /**
     * Entry point for building in code: the URI is set first and the remaining setters are chained
     * after it.
     */
    public static Builder uri(String uri) {
        return new Builder().uri(uri);
    }
    
    public static class Builder {
        private String uri;
        /**
         * Starts empty and only grows. Each basepaths call appends to it, and a null collection is
         * ignored.
         */
        private final List<String> basepaths = new ArrayList<>();
        private byte[] sshKey;
        private byte[] passphrase;
        private String password;
        private String userName;
        private AuthenticationType authType;
        /**
         * Boxed so that an absent auto_refresh stays null until the constructor applies the
         * default.
         */
        private Boolean autoRefresh;

        @JsonProperty("uri")
        public Builder uri(String uri) {
            this.uri = uri;
            return this;
        }
        
        @JsonProperty("basepaths")
        public Builder basepaths(Collection<String> basepaths) {
            if(basepaths != null) {
                this.basepaths.addAll(basepaths);
            }
            return this;
        }

        @JsonProperty("ssh_key")
        public Builder sshKey(byte[] sshKey) {
            this.sshKey = sshKey;
            return this;
        }
        
        @JsonProperty("passphrase")
        public Builder passphrase(byte[] passphrase) {
            this.passphrase = passphrase;
            return this;
        }
        
        @JsonProperty("password")
        public Builder password(String password) {
            this.password = password;
            return this;
        }
        
        @JsonProperty("user_name")
        public Builder userName(String userName) {
            this.userName = userName;
            return this;
        }
        
        @JsonProperty("auth_type")
        public Builder authType(AuthenticationType authType) {
            this.authType = authType;
            return this;
        }

        @JsonProperty("auto_refresh")
        public Builder autoRefresh(Boolean autoRefresh) {
            this.autoRefresh = autoRefresh;
            return this;
        }
        
        public RepositoryCreation build() {
            return new RepositoryCreation(this);
        }
    }
}
