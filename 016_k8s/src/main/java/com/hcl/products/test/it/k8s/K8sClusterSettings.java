/*
 * Holds one cluster's connection and credential settings and writes them to, or reads them from, a
 * config with one key per field. The server address, optional CA certificate reference and
 * TLS-verify switch describe how to reach the cluster. The auth type picks which credential the
 * client builder uses: the client key reference, the bearer token, or the username and password.
 * The namespace is stored alongside. saveState and restoreState use the same key constants, so
 * each field is read back from the key it was saved under.
 */
package com.hcl.products.test.it.k8s;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigSerializable;
import com.hcl.products.test.it.k8s.nls.GHMessages;

public class K8sClusterSettings implements ConfigSerializable {

    /**
     * Config keys used by both saveState and restoreState, so renaming one also changes which key
     * existing configs are read from.
     */
    private static final String NAME_PROP = "name"; //$NON-NLS-1$
    private static final String ADDRESS_PROP = "address"; //$NON-NLS-1$
    private static final String CA_IDENTITY_STORE_PROP = "caIdentityStoreId"; //$NON-NLS-1$
    private static final String CA_CERT_ALIAS_PROP = "caCertAlias"; //$NON-NLS-1$
    private static final String SKIP_TLS_VERIFY_PROP = "skipTlsVerify"; //$NON-NLS-1$
    private static final String AUTH_TYPE_PROP = "authType"; //$NON-NLS-1$
    private static final String CLIENT_IDENTITY_STORE_PROP = "clientIdentityStoreId"; //$NON-NLS-1$
    private static final String CLIENT_KEY_ALIAS_PROP = "clientKeyAlias"; //$NON-NLS-1$
    private static final String BEARER_TOKEN_PROP = "bearerToken"; //$NON-NLS-1$
    private static final String USERNAME_PROP = "username"; //$NON-NLS-1$
    private static final String PASSWORD_PROP = "password"; //$NON-NLS-1$
    private static final String NAMESPACE_PROP = "namespace"; //$NON-NLS-1$

    private String name;
    private String address;
    /**
     * Identity store ID and alias that together name the CA certificate the client builder trusts;
     * the builder looks them up only when the store ID is non-null.
     */
    private String caIdentityStoreId;
    private String caCertAlias;
    /**
     * When true, the built client has SSL verification switched off.
     */
    private boolean skipTlsVerify;

    /**
     * Null when unset or absent from the config; the client builder then adds no authentication.
     */
    private K8sAuthType authType;
    /**
     * Store ID and alias of the client key pair used for CERTS authentication.
     */
    private String clientIdentityStoreId;
    private String clientKeyAlias;
    private String bearerToken;
    private String username;
    /**
     * Kept as stored; the client builder passes it through GeneralUtils.getPlainTextPassword
     * before use.
     */
    private String password;

    /**
     * Saved and restored here, but not read by the client builder.
     */
    private String namespace;

    /**
     * Authentication modes the client builder switches on; each one carries a localized short
     * label.
     */
    public enum K8sAuthType {
        CERTS(GHMessages.K8sClusterSettings_certAuthTypeName),
        BASIC(GHMessages.K8sClusterSettings_basicAuthTypeName),
        TOKEN(GHMessages.K8sClusterSettings_tokenAuthTypeName);

        private final String shortDescription;

        private K8sAuthType(final String shortDescription) {
            this.shortDescription = shortDescription;
        }

        public String getShortDescription() {
            return shortDescription;
        }

    }

    public String getName() {
        return name;
    }
    public void setName(final String name) {
        this.name = name;
    }
    public String getAddress() {
        return address;
    }
    public void setAddress(final String address) {
        this.address = address;
    }
    public String getCaIdentityStoreId() {
        return caIdentityStoreId;
    }
    public void setCaIdentityStoreId(final String id) {
        this.caIdentityStoreId = id;
    }
    public String getCaCertAlias() {
        return caCertAlias;
    }
    public void setCaCertAlias(final String alias) {
        this.caCertAlias = alias;
    }
    public boolean isSkipTlsVerify() {
        return skipTlsVerify;
    }
    public void setSkipTlsVerify(final boolean skipTlsVerify) {
        this.skipTlsVerify = skipTlsVerify;
    }
    public K8sAuthType getAuthType() {
        return authType;
    }
    public void setAuthType(final K8sAuthType type) {
        this.authType = type;
    }
    /**
     * Reads clientIdentityStoreId; the accessor name is shorter than both the field and its config
     * key.
     */
    public String getClientIdStoreId() {
        return clientIdentityStoreId;
    }
    public void setClientIdStoreId(final String id) {
        this.clientIdentityStoreId = id;
    }
    public String getClientKeyAlias() {
        return clientKeyAlias;
    }
    public void setClientKeyAlias(final String clientKeyAlias) {
        this.clientKeyAlias = clientKeyAlias;
    }
    public String getBearerToken() {
        return bearerToken;
    }
    public void setBearerToken(final String token) {
        this.bearerToken = token;
    }
    public String getUsername() {
        return username;
    }
    public void setUsername(final String username) {
        this.username = username;
    }
    public String getPassword() {
        return password;
    }
    public void setPassword(final String password) {
        this.password = password;
    }
    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(final String namespace) {
        this.namespace = namespace;
    }

    @Override
    public void saveState(final Config config) {
        config.set(NAME_PROP, name);
        config.set(ADDRESS_PROP, address);
        config.set(CA_IDENTITY_STORE_PROP, caIdentityStoreId);
        config.set(CA_CERT_ALIAS_PROP, caCertAlias);
        config.set(SKIP_TLS_VERIFY_PROP, skipTlsVerify);
        // Stores the enum directly, possibly null; restoreState reads it back with getEnum.
        config.set(AUTH_TYPE_PROP, authType);
        config.set(CLIENT_IDENTITY_STORE_PROP, clientIdentityStoreId);
        config.set(CLIENT_KEY_ALIAS_PROP, clientKeyAlias);
        config.set(BEARER_TOKEN_PROP, bearerToken);
        config.set(USERNAME_PROP, username);
        config.set(PASSWORD_PROP, password);
        config.set(NAMESPACE_PROP, namespace);
    }

    @Override
    public void restoreState(final Config config) {
        // Every field is overwritten, so no value set before the restore survives it.
        name = config.getString(NAME_PROP);
        address = config.getString(ADDRESS_PROP);
        caIdentityStoreId = config.getString(CA_IDENTITY_STORE_PROP);
        caCertAlias = config.getString(CA_CERT_ALIAS_PROP);
        // A missing flag defaults to false, so verification stays on.
        skipTlsVerify = config.getBoolean(SKIP_TLS_VERIFY_PROP, false);
        authType = config.getEnum(K8sAuthType.class, AUTH_TYPE_PROP);
        clientIdentityStoreId = config.getString(CLIENT_IDENTITY_STORE_PROP);
        clientKeyAlias = config.getString(CLIENT_KEY_ALIAS_PROP);
        bearerToken = config.getString(BEARER_TOKEN_PROP);
        username = config.getString(USERNAME_PROP);
        password = config.getString(PASSWORD_PROP);
        namespace = config.getString(NAMESPACE_PROP);
    }

}
